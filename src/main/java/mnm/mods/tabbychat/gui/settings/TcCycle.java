/*
 * A settings row whose value steps through a fixed list. Each accepted click moves one place,
 * wrapping at either end, stores the new value and reports the row and value to the callback. The
 * current value's name is drawn at the right in the accent colour.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A row that steps through a list of values: left click forward, right click back, wrapping.
 */
public class TcCycle<T> extends TcWidget {

    private final List<T> values;
    private T current;
    private final Function<T, Component> names;
    private final BiConsumer<TcCycle<T>, T> onChange;

    public TcCycle(int x, int y, int w, int h, Component label, List<T> values, T current,
                   Function<T, Component> names, BiConsumer<TcCycle<T>, T> onChange) {
        super(x, y, w, h, label);
        this.values = values;
        this.current = current;
        this.names = names;
        this.onChange = onChange;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Inactive or hidden rows, presses outside the row and any button other than left (0) and
        // right (1) are refused.
        if (!active || !visible || button > 1 || !isMouseOver(mouseX, mouseY)) return false;
        int n = values.size();
        // Adding n keeps the index non-negative: with three values at index 0, a right click gives
        // (0 - 1 + 3) % 3 = 2. A current value missing from the list (indexOf -1) goes to index 0
        // on a left click. The list must not be empty, because n is the divisor.
        current = values.get((values.indexOf(current) + (button == 0 ? 1 : -1) + n) % n);
        onChange.accept(this, current);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawRow(g);
        drawLabel(g);
        drawRight(g, names.apply(current), TcTheme.ACCENT);
    }
}
