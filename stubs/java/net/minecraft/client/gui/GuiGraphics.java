// Stand-in for the game's drawing context: it draws nothing; text goes to the font, which
// records it with its position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {

    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public GuiGraphics(Minecraft minecraft) {
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Draws nothing here, unlike the game, which fills the rectangle with the color, so hLine and
     * vLine leave no trace either.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void hLine(int x1, int x2, int y, int color) {
        fill(x1, y, x2 + 1, y + 1, color);
    }

    public void vLine(int x, int y1, int y2, int color) {
        fill(x, y1 + 1, x + 1, y2, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, Component.literal(text).getVisualOrderText(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    /**
     * The shadow flag is passed on, but the font ignores it, so shadowed and plain text are
     * recorded alike.
     */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return font.drawInBatch(text, x, y, color, shadow, pose.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
    }
}
