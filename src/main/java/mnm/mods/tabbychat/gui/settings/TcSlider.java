/*
 * A setting row holding a double kept within [min, max], with a percent readout and a track in the
 * right half. Clicks map the x position linearly onto the range, and the arrow keys step by a
 * twentieth of the span. Every change goes through set, which clamps and then reports the value.
 * Drawing turns the value into a fraction of the range for both the readout and the knob.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.function.Consumer;
import java.util.function.IntFunction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A value between min and max on a track in the right half of the row. A click sets it from
 * the x position; the arrow keys step it by 5% while it has focus. It is shown as a percent.
 */
public class TcSlider extends TcWidget {

    private final double min, max;
    private double value;
    private final IntFunction<Component> percentLabel;
    private final Consumer<Double> onChange;

    public TcSlider(int x, int y, int w, int h, Component label, double min, double max, Double value,
                    IntFunction<Component> percentLabel, Consumer<Double> onChange) {
        super(x, y, w, h, label);
        this.min = min;
        this.max = max;
        // A null starting value begins at min.
        this.value = value == null ? min : value;
        this.percentLabel = percentLabel;
        this.onChange = onChange;
    }

    private int trackX() { return getX() + width / 2; }
    /**
     * The track starts at mid-row and stops 8px short of the right edge: a 200px row gives 100 to
     * 192.
     */
    private int trackW() { return width / 2 - 8; }

    private void set(double v) {
        value = Math.max(min, Math.min(max, v));
        onChange.accept(value);
    }

    /**
     * With min 0, max 1 and a 92px track, a click 46px into the track sets 0.5. Clicks outside the
     * track fall below min or above max and are clamped.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        set(min + (max - min) * (mouseX - trackX()) / trackW());
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Keys other than the arrows return false, so the screen can still handle them.
        if (key != GLFW.GLFW_KEY_LEFT && key != GLFW.GLFW_KEY_RIGHT) return false;
        set(value + (key == GLFW.GLFW_KEY_RIGHT ? 0.05 : -0.05) * (max - min));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawRow(g);
        drawLabel(g);
        // The readout is the rounded fraction of the range: min 0, max 2 and value 1.5 give 75.
        Component pct = percentLabel.apply((int) Math.round((value - min) / (max - min) * 100));
        g.drawString(font(), pct, trackX() - 6 - font().width(pct), getY() + (height - 8) / 2, TcTheme.ACCENT, true);
        int ty = getY() + height / 2;
        // The knob's x is truncated toward the track start, so it can sit up to a pixel left of
        // the exact spot.
        int knob = trackX() + (int) ((value - min) / (max - min) * trackW());
        g.fill(trackX(), ty - 1, trackX() + trackW(), ty + 1, TcTheme.BORDER);
        g.fill(trackX(), ty - 1, knob, ty + 1, TcTheme.ACCENT);
        // The knob is 4px wide and 10px tall, centred on the track, and accent while focused.
        g.fill(knob - 2, ty - 5, knob + 2, ty + 5, isFocused() ? TcTheme.ACCENT : TcTheme.TEXT);
    }
}
