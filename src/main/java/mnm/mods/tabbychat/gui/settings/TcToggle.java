package mnm.mods.tabbychat.gui.settings;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * An on/off row: a click flips the switch and reports the new state.
 */
public class TcToggle extends TcWidget {

    private boolean value;
    private final Consumer<Boolean> onChange;

    public TcToggle(int x, int y, int w, int h, Component label, boolean value, Consumer<Boolean> onChange) {
        super(x, y, w, h, label);
        this.value = value;
        this.onChange = onChange;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The state flips before the callback, so the consumer gets the new value, not the old
        // one.
        value = !value;
        onChange.accept(value);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawRow(g);
        drawLabel(g);
        // A 20x10 switch at the right; the knob sits right and the track is lit when on.
        int sx = getX() + width - 28, sy = getY() + (height - 10) / 2;
        // The switch starts 28px from the right edge, so the 20px track leaves the same 8px margin
        // that drawRight uses.
        g.fill(sx, sy, sx + 20, sy + 10, value ? TcTheme.ACCENT : TcTheme.BORDER);
        // The knob is 8px wide: off spans sx+1 to sx+9, on spans sx+11 to sx+19, leaving a 1px
        // track edge on each side.
        int kx = value ? sx + 11 : sx + 1;
        g.fill(kx, sy + 1, kx + 8, sy + 9, TcTheme.TEXT);
    }
}
