package mnm.mods.tabbychat.api.gui;

import net.minecraft.network.chat.Component;

/**
 * The received chat view; scroll amounts count in lines.
 */
public interface ReceivedChat {

    void scroll(int lines);

    void setScrollPos(int pos);

    int getScrollPos();

    void resetScroll();

    /** The line under a point on screen, or null. */
    Component getChatComponent(double x, double y);
}
