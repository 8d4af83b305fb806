// Stand-in for the game's scrolling list of selectable rows.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics g, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }

        public abstract Component getNarration();
    }

    private final List<E> entries = new ArrayList<>();
    private final int itemHeight;
    private E selected;
    private int scroll;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return entries;
    }

    protected void clearEntries() {
        entries.clear();
        selected = null;
        scroll = 0;
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    private int maxScroll() {
        return Math.max(0, entries.size() * itemHeight - getHeight());
    }

    private E entryAt(double mouseX, double mouseY) {
        int i = ((int) mouseY - getY() + scroll) / itemHeight;
        return isMouseOver(mouseX, mouseY) && i >= 0 && i < entries.size() ? entries.get(i) : null;
    }

    /**
     * Draws only the visible rows, with no background, selection highlight or scrollbar, as the
     * game's list draws them.
     */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < entries.size(); i++) {
            int top = getY() + i * itemHeight - scroll;
            if (top + itemHeight > getY() && top < getY() + getHeight()) {
                E e = entries.get(i);
                e.render(g, i, top, getX(), getWidth(), itemHeight, mouseX, mouseY,
                        e == entryAt(mouseX, mouseY), partialTick);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        E e = entryAt(mouseX, mouseY);
        return e != null && e.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves a whole row per wheel notch, where the game's list moves half a row; for example,
        // with itemHeight 20 and scrollY 1, scroll drops by 20, clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (scrollY * itemHeight)));
        return true;
    }
}
