/*
 * Lays out the channel tabs left to right from a scroll offset, each sized to its label, and walks
 * them the same way to draw them and to find the tab under the mouse. Two fixed buttons sit at the
 * right end, and clicks there never hit a tab. A press calls startTabDrag, moves call
 * updateTabDrag, and endTabDrag reorders through ChatManager.moveChannel only if the press became
 * a drag; plain clicks go to handleClick.
 */
package mnm.mods.tabbychat.gui;

import java.awt.Dimension;
import java.util.List;

import javax.annotation.Nonnull;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.tabbychat.gui.settings.AddChannelScreen;
import mnm.mods.tabbychat.gui.settings.GuiSettingsScreen;
import mnm.mods.tabbychat.settings.GeneralSettings;
import mnm.mods.util.gui.GuiComponent;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The tabs along the top of the chat box, in the channels' order, with a button that adds a
 * channel and one that opens the settings. Positions are relative to the chat box.
 */
public class ChatTray extends GuiComponent {

    private static final int HEIGHT = 14;
    private static final int PAD = 4;
    private static final int BUTTON_W = 14;
    private static final int DRAG_THRESHOLD = 4;

    private final ChatManager chat;
    /**
     * Pixels the tabs are shifted left, kept between 0 and how far they overflow.
     */
    private int tabScroll;
    /**
     * Index of the pressed tab, or -1; the press becomes a drag only after moving more than
     * DRAG_THRESHOLD pixels.
     */
    private int dragIndex = -1;
    private int dragStartX, dragX;
    private boolean draggingTab;

    ChatTray(ChatManager chat) {
        this.chat = chat;
    }

    public static int getTrayHeight() {
        return HEIGHT;
    }

    private int width() {
        return chat.getChatBox().getLocation().getWidth();
    }

    /** Where the tabs end and the two buttons begin. */
    private int tabsRight() {
        // Each button is BUTTON_W wide: a 178-wide box ends the tabs at 150, puts the add button
        // at 150 to 163 and settings from 164.
        return width() - 2 * BUTTON_W;
    }

    private String label(ChatChannel ch) {
        GeneralSettings general = TabbyChat.getInstance().settings.general;
        String text = ch.getDisplayName();
        // With the counter on, a channel with 3 unread reads "name (3)", which also widens its
        // tab.
        if (general.unreadCounter.get() && ch.getUnread() > 0) {
            text += " (" + ch.getUnread() + ")";
        }
        return text;
    }

    private int tabWidth(ChatChannel ch) {
        return mc.font.width(label(ch)) + 2 * PAD;
    }

    /** The tab under x, or -1. */
    private int tabAt(int x) {
        int left = -tabScroll;
        List<ChatChannel> channels = chat.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            int right = left + tabWidth(channels.get(i));
            if (x >= left && x < right && x < tabsRight()) {
                return i;
            }
            left = right;
        }
        return -1;
    }

    private int tabsWidth() {
        return chat.getChannels().stream().mapToInt(this::tabWidth).sum();
    }

    @Override
    public void drawComponent(GuiGraphics g, int mouseX, int mouseY) {
        g.fill(0, 0, width(), HEIGHT, 0x80000000);
        GeneralSettings general = TabbyChat.getInstance().settings.general;
        // Flashing toggles every 10 gui ticks.
        boolean flashOn = mc.gui.getGuiTicks() / 10 % 2 == 0;
        int left = -tabScroll;
        List<ChatChannel> channels = chat.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            ChatChannel ch = channels.get(i);
            int w = tabWidth(ch);
            // Only tabs overlapping the visible strip are drawn, but left still advances past
            // hidden ones so positions match tabAt.
            if (left + w > 0 && left < tabsRight()) {
                boolean unread = ch.getStatus() == ChannelStatus.UNREAD;
                Boolean flash = ch.getFlashOnUnread();
                // A channel's own flash flag wins over the general setting; the active tab's fill
                // takes precedence over flashing, and a tab being dragged is drawn highlighted.
                boolean lit = unread && (flash != null ? flash : general.unreadFlashing.get()) && flashOn;
                int bg = ch == chat.getActiveChannel() ? 0xC0404040 : lit ? 0xC0806020 : 0x60000000;
                g.fill(left, 0, left + w - 1, HEIGHT, draggingTab && i == dragIndex ? 0xC0A0A0A0 : bg);
                // The stored color gets full alpha OR-ed in; with none the label is white.
                int color = ch.getTabColor() != null ? 0xFF000000 | ch.getTabColor() : 0xFFFFFFFF;
                g.drawString(mc.font, label(ch), left + PAD, 3, color, true);
            }
            left += w;
        }
        if (draggingTab) {
            g.fill(dragX, 0, dragX + 1, HEIGHT, 0xFFFFFFFF);
        }
        g.drawString(mc.font, Component.translatable("tabbychat.tray.add"), tabsRight() + 4, 3, 0xFFFFFFFF, true);
        g.drawString(mc.font, Component.translatable("tabbychat.tray.settings"), tabsRight() + BUTTON_W + 4, 3, 0xFFFFFFFF, true);
    }

    /** A click on a tab makes its channel active; the buttons open their screens. */
    public boolean handleClick(int mouseX, int mouseY, int button) {
        // Only left presses within the tray's height count; anything else returns false.
        if (mouseY < 0 || mouseY >= HEIGHT || button != 0) {
            return false;
        }
        if (mouseX >= tabsRight()) {
            mc.setScreen(mouseX < tabsRight() + BUTTON_W ? new AddChannelScreen() : new GuiSettingsScreen());
            return true;
        }
        int i = tabAt(mouseX);
        if (i < 0) {
            return false;
        }
        chat.setActiveChannel(chat.getChannels().get(i));
        return true;
    }

    /** Scrolls the tabs when they are wider than the tray. */
    public boolean handleTabScroll(int mouseX, int mouseY, double scrollY) {
        int overflow = tabsWidth() - tabsRight();
        if (mouseY < 0 || mouseY >= HEIGHT || overflow <= 0) {
            return false;
        }
        // Scrolling up moves 20 pixels toward the first tab. With 200 pixels of tabs ending at
        // 150, overflow is 50: from 40, a scroll down gives 60, clamped to 50.
        tabScroll = Math.max(0, Math.min(overflow, tabScroll - (int) Math.signum(scrollY) * 20));
        return true;
    }

    public void startTabDrag(int mouseX, int mouseY) {
        dragIndex = tabAt(mouseX);
        dragStartX = mouseX;
        draggingTab = false;
    }

    /** Becomes a drag once the pressed tab has moved a few pixels. */
    public void updateTabDrag(int mouseX, int mouseY) {
        if (dragIndex >= 0 && Math.abs(mouseX - dragStartX) > DRAG_THRESHOLD) {
            draggingTab = true;
        }
        dragX = mouseX;
    }

    public boolean isDraggingTab() {
        return draggingTab;
    }

    /** Drops the dragged tab where the mouse is: onto a tab's place, or at the end. */
    public void endTabDrag(int mouseX, int mouseY) {
        if (draggingTab) {
            // A drop left of the tray counts as x 0; a drop past the last tab or over the buttons
            // moves the tab to the end.
            int to = tabAt(Math.max(0, mouseX));
            chat.moveChannel(dragIndex, to < 0 ? chat.getChannels().size() - 1 : to);
        }
        // The drag state resets after every release, whether or not a move happened.
        dragIndex = -1;
        draggingTab = false;
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(3 * BUTTON_W, HEIGHT);
    }
}
