package mnm.mods.util.gui.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A panel of setting rows laid out top to bottom. The screen showing it calls build, then places
 * the kept widgets and draws the section headers; widget y values are layout positions.
 */
public abstract class SettingPanel<T> {

    /**
     * This gap follows every row, including the last, and is counted in getContentHeight.
     */
    private static final int ROW_GAP = 6;

    protected final T value;
    protected int x, width;
    private int top, y;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();

    /** A section header and the layout y it sits at. */
    public record Section(Component title, int y) {}

    protected SettingPanel(T value) {
        this.value = value;
    }

    /** Drops the previous rows and lays the panel out again from y. */
    public void build(int x, int y, int width) {
        this.x = x;
        this.width = width;
        // top is kept so getContentHeight can measure from the start after y advances.
        this.top = this.y = y;
        // Clearing before buildWidgets makes a rebuild replace the previous rows instead of
        // appending to them.
        widgets.clear();
        sections.clear();
        buildWidgets();
    }

    protected abstract void buildWidgets();

    /** The y of the next row; it does not advance by itself. */
    protected int nextRowY() {
        return y;
    }

    protected void section(Component title) {
        sections.add(new Section(title, y));
        // A header takes one font line plus 6px; for example, a 9px font gives 15px.
        y += Minecraft.getInstance().font.lineHeight + 6;
    }

    protected void addRow(AbstractWidget w) {
        widgets.add(w);
        // Build widgets at nextRowY() before calling this, because y moves past them here.
        y += w.getHeight() + ROW_GAP;
    }

    /** Two widgets built at the same nextRowY(), side by side. */
    protected void addColumns(AbstractWidget a, AbstractWidget b) {
        widgets.add(a);
        widgets.add(b);
        // The taller widget sets the advance, so neither column overlaps the next row.
        y += Math.max(a.getHeight(), b.getHeight()) + ROW_GAP;
    }

    /** Width of one of n columns with gap pixels between them. */
    protected int columnW(int n, int gap) {
        // For example, width 200, n 3 and gap 4 give (200 - 8) / 3 = 64; integer division leaves
        // the remainder unused at the right. n must not be 0.
        return (width - gap * (n - 1)) / n;
    }

    protected int columnX(int i, int n, int gap) {
        // Column i starts after i columns and i gaps; with the example above, column 2 is at x +
        // 136.
        return x + i * (columnW(n, gap) + gap);
    }

    public List<AbstractWidget> getWidgets() {
        return widgets;
    }

    public List<Section> getSections() {
        return sections;
    }

    /** Height of the rows laid out so far, with the trailing gap. */
    public int getContentHeight() {
        // This includes the trailing ROW_GAP of the last row.
        return y - top;
    }
}
