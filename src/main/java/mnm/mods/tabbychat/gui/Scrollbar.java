package mnm.mods.tabbychat.gui;

import java.awt.Dimension;

import javax.annotation.Nonnull;

import mnm.mods.tabbychat.core.ChatComponentTC;
import mnm.mods.util.ILocation;
import mnm.mods.util.gui.GuiComponent;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The chat area's scrollbar, at the box's right edge. Its thumb shows the scroll position and
 * dragging it scrolls the chat. Positions are relative to the chat box.
 */
public class Scrollbar extends GuiComponent {

    private static final int WIDTH = 4;

    private final ChatArea chatArea;
    private boolean dragging;
    private int dragStartY, dragStartScroll;

    Scrollbar(ChatArea chatArea) {
        this.chatArea = chatArea;
    }

    /**
     * Lines past one page, or 0 when the chat fits. With 120 lines and 20 per page, that is 100.
     */
    private int maxScroll() {
        int page = ChatComponentTC.getInstance().getLinesPerPage();
        return Math.max(0, chatArea.getChat().size() - page);
    }

    /** The thumb's height, or 0 when everything fits. */
    private int thumbHeight() {
        int total = chatArea.getChat().size();
        int page = ChatComponentTC.getInstance().getLinesPerPage();
        // The thumb is the visible fraction of the area's height, at least 8px. With height 180,
        // 20 per page and 120 lines, it is 30px.
        return total <= page ? 0 : Math.max(8, chatArea.getLocation().getHeight() * page / total);
    }

    /** The thumb's top; scroll position 0 puts it at the bottom. */
    private int thumbTop() {
        ILocation area = chatArea.getLocation();
        int travel = area.getHeight() - thumbHeight();
        // The thumb moves over the height left beside it, and position 0 is the bottom of that
        // travel. The max(1, …) keeps a chat with nothing to scroll from dividing by zero.
        return area.getYPos() + travel - travel * chatArea.getScrollPos() / Math.max(1, maxScroll());
    }

    @Override
    public void drawComponent(GuiGraphics g, int mouseX, int mouseY) {
        int h = thumbHeight();
        if (h > 0) {
            ILocation area = chatArea.getLocation();
            int x = area.getXPos() + area.getWidth() - WIDTH;
            g.fill(x, area.getYPos(), x + WIDTH, area.getYPos() + area.getHeight(), 0x40000000);
            int top = thumbTop();
            g.fill(x, top, x + WIDTH, top + h, dragging ? 0xFFFFFFFF : 0xC0CCCCCC);
        }
    }

    /** Starts a drag when the press is on the thumb. */
    public boolean tryStartDrag(int mouseX, int mouseY) {
        ILocation area = chatArea.getLocation();
        int x = area.getXPos() + area.getWidth() - WIDTH;
        int h = thumbHeight();
        int top = thumbTop();
        if (h > 0 && mouseX >= x && mouseX < x + WIDTH && mouseY >= top && mouseY < top + h) {
            dragging = true;
            dragStartY = mouseY;
            dragStartScroll = chatArea.getScrollPos();
        }
        // This is also true when a drag was already underway.
        return dragging;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** Scrolls by as many lines as the thumb moved, up being older lines. */
    public void updateDrag(int mouseY) {
        int travel = chatArea.getLocation().getHeight() - thumbHeight();
        if (dragging && travel > 0) {
            // Moving up makes mouseY smaller, which raises the scroll position. With 150px travel
            // and maxScroll 100, a 30px move up adds 20 lines.
            chatArea.setScrollPos(dragStartScroll + (dragStartY - mouseY) * maxScroll() / travel);
        }
    }

    public void onMouseRelease() {
        dragging = false;
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(WIDTH, 0);
    }
}
