package mnm.mods.tabbychat.gui;

import java.awt.Dimension;

import javax.annotation.Nonnull;

import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.util.ILocation;
import mnm.mods.util.Location;
import mnm.mods.util.gui.GuiComponent;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * The chat box: the tab tray on top, the chat area below it with its scrollbar, and the input.
 * It is placed in chat-scaled gui units, and can be dragged around the window.
 */
public class ChatBox extends GuiComponent {

    public static final ResourceLocation GUI_LOCATION = new ResourceLocation("tabbychat", "textures/chatbox.png");

    /** Room kept under the box for the input bar. */
    private static final int BOTTOM_MARGIN = 16;

    private final ChatArea chatArea = new ChatArea();
    private final ChatTray tray;
    private final Scrollbar scrollbar;
    private final TextBox chatInput = new TextBox();

    private boolean dragging;
    private int grabX, grabY;

    public ChatBox(ChatManager chat) {
        tray = new ChatTray(chat);
        scrollbar = new Scrollbar(chatArea);
        Dimension size = getMinimumSize();
        // Starts near the top-left; the first onScreenHeightResize, with old values of zero, moves
        // it to the bottom.
        setLocation(new Location(2, 0, size.width, size.height));
        // The chat area sits under the tray and fills the rest of the box.
        chatArea.setLocation(new Location(0, ChatTray.getTrayHeight(), size.width, size.height - ChatTray.getTrayHeight()));
        chatArea.setParent(this);
    }

    public ChatArea getChatArea() {
        return chatArea;
    }

    public ChatTray getTray() {
        return tray;
    }

    public Scrollbar getScrollbar() {
        return scrollbar;
    }

    public TextBox getChatInput() {
        return chatInput;
    }

    @Override
    public void drawComponent(GuiGraphics g, int mouseX, int mouseY) {
        if (chatArea.isVisible()) {
            ILocation area = chatArea.getLocation();
            g.pose().pushPose();
            // The chat area draws in its own coordinates, so both the pose and the mouse are
            // shifted by its offset.
            g.pose().translate(area.getXPos(), area.getYPos(), 0);
            chatArea.drawComponent(g, mouseX - area.getXPos(), mouseY - area.getYPos());
            g.pose().popPose();
        }
        // Tray and scrollbar only while the chat screen is open; messages show whenever the area
        // is visible.
        if (TabbyChat.getInstance().isChatOpen()) {
            tray.drawComponent(g, mouseX, mouseY);
            scrollbar.drawComponent(g, mouseX, mouseY);
        }
    }

    /** New messages or another channel: the chat area wraps its lines again. */
    @Override
    public void updateComponent() {
        chatArea.markDirty();
    }

    /** A left press on the box itself starts moving it. */
    public void onMouseClick(int mouseX, int mouseY, int button) {
        if (button == 0) {
            dragging = true;
            grabX = mouseX;
            grabY = mouseY;
        }
    }

    /** Moves the box so the grabbed point follows the mouse (given relative to the box). */
    public void onMouseDrag(int mouseX, int mouseY) {
        if (dragging) {
            ILocation loc = getLocation();
            // Unless clamped, the mouse is back at the grab point: grabbed at x 10, mouse at 15
            // moves the box 5 right.
            place(loc.getXPos() + mouseX - grabX, loc.getYPos() + mouseY - grabY);
        }
    }

    public void onMouseRelease() {
        dragging = false;
    }

    /**
     * Keeps the box at the same distance from the window's bottom when the window or the gui scale
     * changes. Old values of zero mean the first layout: the box goes to the bottom.
     */
    public void onScreenHeightResize(int oldW, int oldH, int newW, int newH, double oldScale, double newScale) {
        ILocation loc = getLocation();
        int fromBottom = BOTTOM_MARGIN;
        if (oldH > 0 && oldScale > 0) {
            // Distance in chat units: 480 px at gui scale 2 and chat scale 1 is 240 units; a box
            // at y 150, 70 high, sits 20 from the bottom.
            fromBottom = (int) (oldH / oldScale / chatScale()) - loc.getYPos() - loc.getHeight();
        }
        // Same distance in the new height: 960 px at scale 2 gives 480 - 70 - 20 = y 390.
        place(loc.getXPos(), (int) (newH / newScale / chatScale()) - loc.getHeight() - fromBottom);
    }

    /** Sets the box's position, kept inside the window. */
    private void place(int x, int y) {
        ILocation loc = getLocation();
        // Window pixels divided by gui scale times chat scale give the box's units.
        double scale = mc.getWindow().getGuiScale() * chatScale();
        // A box larger than the window gives a negative maximum, and the box sits at 0.
        int maxX = (int) (mc.getWindow().getScreenWidth() / scale) - loc.getWidth();
        int maxY = (int) (mc.getWindow().getScreenHeight() / scale) - loc.getHeight();
        setLocation(new Location(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)),
                loc.getWidth(), loc.getHeight()));
    }

    private double chatScale() {
        return mc.options.chatScale().get();
    }

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        Dimension area = chatArea.getMinimumSize();
        // The chat area plus the tray above it.
        return new Dimension(area.width, area.height + ChatTray.getTrayHeight());
    }
}
