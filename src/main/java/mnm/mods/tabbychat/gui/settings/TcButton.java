/*
 * A clickable settings button that passes itself to its consumer when pressed. The primary style
 * is a rounded fill that lightens on hover, with black unshadowed text. The secondary style draws
 * the base row with a border that turns accent on hover, and shadowed theme text.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.function.Consumer;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A push button; the primary style is filled with the accent colour.
 */
public class TcButton extends TcWidget {

    public enum Style { PRIMARY, SECONDARY }

    private final Style style;
    private final Consumer<TcButton> onPress;

    public TcButton(int x, int y, int w, int h, Component label, Style style, Consumer<TcButton> onPress) {
        super(x, y, w, h, label);
        this.style = style;
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Passing the button lets one handler reach the widget that fired it.
        onPress.accept(this);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean primary = style == Style.PRIMARY;
        if (primary) {
            GuiUtils.fillRounded(g, getX(), getY(), getX() + width, getY() + height, isHovered ? 0xFFFFDD88 : TcTheme.ACCENT);
        } else {
            drawRow(g);
            TcTheme.drawBorder(g, getX(), getY(), width, height, isHovered ? TcTheme.ACCENT : TcTheme.BORDER);
        }
        // The label is centred by its measured width and by an assumed 8px glyph height. For
        // example, a 64×20 button with a 40px label gets offsets of 12 and 6.
        g.drawString(font(), getMessage(), getX() + (width - font().width(getMessage())) / 2,
                getY() + (height - 8) / 2, primary ? 0xFF000000 : TcTheme.TEXT, !primary);
    }
}
