package mnm.mods.tabbychat.gui.settings;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Base of the settings widgets: a description the settings screen shows while the row is
 * hovered, and the shared row drawing.
 */
public abstract class TcWidget extends AbstractWidget {

    /**
     * This is null until setDescription is called, so getDescription can return null.
     */
    private Component description;

    protected TcWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setDescription(Component description) {
        this.description = description;
    }

    public Component getDescription() {
        return description;
    }

    protected Font font() {
        return Minecraft.getInstance().font;
    }

    /** Row background, lighter while hovered. */
    protected void drawRow(GuiGraphics g) {
        GuiUtils.fillRounded(g, getX(), getY(), getX() + width, getY() + height, isHovered ? TcTheme.ROW_HOVER : TcTheme.ROW);
    }

    /** The label at the left, vertically centred. */
    protected void drawLabel(GuiGraphics g) {
        // (height - 8) / 2 centres an 8px text line; for example, a 20px row puts the text 6px
        // down.
        g.drawString(font(), getMessage(), getX() + 8, getY() + (height - 8) / 2, TcTheme.TEXT, true);
    }

    /** Text ending 8px from the right edge, vertically centred. */
    protected void drawRight(GuiGraphics g, Component text, int color) {
        // The start is measured back from the right edge by the text width, so longer text grows
        // leftward; for example, width 200 and text 30 wide start at getX() + 162.
        g.drawString(font(), text, getX() + width - 8 - font().width(text), getY() + (height - 8) / 2, color, true);
    }
}
