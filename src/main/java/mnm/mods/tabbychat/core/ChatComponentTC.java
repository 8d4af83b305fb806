/*
 * Replaces the vanilla chat component with TabbyChat's chat box for drawing, mouse dragging and
 * message intake. Each render call first detects window size or GUI-scale changes and tells the
 * chat box to lay itself out again. It then polls the left mouse button to drive drags, draws the
 * box under a scaled and translated pose, draws the input bar when chat is open, and flushes any
 * pending save. Incoming messages are posted as an event on TabbyChat's bus, where listeners may
 * rewrite the text and target channels, and are then stored into the remaining channels.
 */
package mnm.mods.tabbychat.core;

import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.tabbychat.api.events.ChatMessageEvent;
import mnm.mods.tabbychat.api.gui.ChatScreen;
import mnm.mods.tabbychat.gui.ChatBox;
import mnm.mods.util.ILocation;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.lwjgl.glfw.GLFW;

public class ChatComponentTC extends ChatComponent implements ChatScreen {

    /**
     * Set by the constructor, so getInstance returns the most recently built component, or null
     * before any is built.
     */
    private static ChatComponentTC instance;

    private final Minecraft mc;
    private final TabbyChat tc;
    private final ChatManager chat;
    /**
     * This bus belongs to the component and is separate from tc.getBus(), which routeMessage posts
     * to.
     */
    private final EventBus bus = new EventBus();

    /**
     * Starting at 0 makes the first frame with a real window size count as a size change, so
     * onScreenHeightResize is first called with old size 0x0 and old scale 0.0.
     */
    private int prevW, prevH;
    private double prevGuiScale;
    /**
     * Holds the left button state from the previous frame, which lets pollMouseDrag tell a held
     * button from a release.
     */
    private boolean wasMouseDown;

    public ChatComponentTC(Minecraft minecraft, ChatManager manager) {
        super(minecraft);
        this.mc = minecraft;
        this.tc = TabbyChat.getInstance();
        this.chat = manager;
        instance = this;
        prevW = 0;
        prevH = 0;
        prevGuiScale = 0.0;
    }

    public static ChatComponentTC getInstance() {
        return instance;
    }

    public void render(GuiGraphics graphics, int tickCount, int screenWidth, int screenHeight,
            boolean isChatFocused) {

        int winW = mc.getWindow().getScreenWidth();
        int winH = mc.getWindow().getScreenHeight();
        double guiScale = mc.getWindow().getGuiScale();
        boolean sizeChanged = prevW != winW || prevH != winH;
        // A stored scale of 0 means none has been recorded yet, so it is not treated as a scale
        // change.
        boolean scaleChanged = prevGuiScale != 0 && prevGuiScale != guiScale;
        if (sizeChanged || scaleChanged) {
            // A zero-sized window is skipped without storing anything, so the change is detected
            // again once the window has a real size.
            if (winW > 0 && winH > 0) {
                chat.getChatBox().onScreenHeightResize(prevW, prevH, winW, winH, prevGuiScale, guiScale);
                prevW = winW;
                prevH = winH;
                prevGuiScale = guiScale;
            }
        } else if (prevGuiScale == 0.0) {
            prevGuiScale = guiScale;
        }

        ChatBox box = chat.getChatBox();
        float chatScale = mc.options.chatScale().get().floatValue();

        // The drag is polled before drawing, so this frame is drawn with this frame's drag
        // applied.
        pollMouseDrag(box, guiScale, chatScale);

        ILocation boxLoc = box.getLocation();
        int boxX = boxLoc.getXPos();
        int boxY = boxLoc.getYPos();
        graphics.pose().pushPose();
        graphics.pose().scale(chatScale, chatScale, 1.0f);
        graphics.pose().translate(boxX, boxY, 0);
        // Converts raw window pixels to box-local units: mouse x 600 with guiScale 2 and chatScale
        // 0.5 gives 600/2/0.5 = 600, and minus boxX 10 this is 590.
        int mx = (int) (mc.mouseHandler.xpos() / guiScale / chatScale) - boxX;
        int my = (int) (mc.mouseHandler.ypos() / guiScale / chatScale) - boxY;
        box.drawComponent(graphics, mx, my);
        graphics.pose().popPose();
        if (isChatFocused) {
            // The input bar is drawn after popPose, at plain GUI size without chat scaling.
            int gw = (int) (winW / guiScale);
            int gh = (int) (winH / guiScale);
            box.getChatInput().drawAtBottom(graphics, gw, gh);
        }
        chat.flushPendingSave();
    }

    private void pollMouseDrag(ChatBox box, double guiScale, float chatScale) {
        // The offset here comes from getBounds, while render uses getLocation.
        int mx = (int) (mc.mouseHandler.xpos() / guiScale / chatScale) - box.getBounds().x;
        int my = (int) (mc.mouseHandler.ypos() / guiScale / chatScale) - box.getBounds().y;

        // Closing the chat screen while the button is held ends every drag, so none is left active
        // when chat reopens.
        if (!(mc.screen instanceof net.minecraft.client.gui.screens.ChatScreen)) {
            if (wasMouseDown) {
                box.getTray().endTabDrag(mx, my);
                box.onMouseRelease();
                box.getScrollbar().onMouseRelease();
                wasMouseDown = false;
            }
            return;
        }

        boolean down = GLFW.glfwGetMouseButton(
                mc.getWindow().getWindow(),
                GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        // While held, the tab drag gets the first update. Only without a tab drag does the
        // scrollbar drag, then text selection, then box dragging take it. A press frame only
        // records the state below.
        if (down && wasMouseDown) {
            box.getTray().updateTabDrag(mx, my);
            if (!box.getTray().isDraggingTab()) {
                if (box.getScrollbar().isDragging()) {
                    box.getScrollbar().updateDrag(my);
                } else if (box.getChatArea().hasSelection() || box.getChatArea().getSelectionAnchorLine() >= 0) {
                    // The selection gets coordinates divided by guiScale only, not by chatScale
                    // and not offset by the box.
                    double rawX = mc.mouseHandler.xpos() / guiScale;
                    double rawY = mc.mouseHandler.ypos() / guiScale;
                    box.getChatArea().updateSelection(rawX, rawY);
                } else {
                    box.onMouseDrag(mx, my);
                }
            }
        } else if (!down && wasMouseDown) {
            box.getTray().endTabDrag(mx, my);
            box.onMouseRelease();
            box.getScrollbar().onMouseRelease();
        }

        wasMouseDown = down;
    }

    public void rescaleChat() {
        chat.getChatBox().updateComponent();
    }

    @Override
    public void resetChatScroll() {
        chat.getChatBox().getChatArea().resetScroll();
        super.resetChatScroll();
    }

    public boolean isChatFocused() {
        return mc.screen instanceof net.minecraft.client.gui.screens.ChatScreen;
    }

    public void addMessage(Component message) {
        routeMessage(message);
    }

    public void addMessage(Component message, @Nullable MessageSignature signature, @Nullable GuiMessageTag tag) {
        routeMessage(message);
    }

    /**
     * Deletion by signature does nothing, so routed messages stay in their channels.
     */
    public void deleteMessage(MessageSignature signature) {
    }

    @Override
    public void deleteMessage(MessageSignature signature, int timestamp) {
    }

    /**
     * The default channel is dropped only when another channel also claims the message and server
     * settings disable the default tab. For example, {DEFAULT, trade} becomes {trade}. Without
     * server settings the default channel is kept.
     */
    private void routeMessage(Component message) {
        ChatMessageEvent.ChatReceivedEvent event = new ChatMessageEvent.ChatReceivedEvent(message, 0);
        event.channels.add(ChatChannel.DEFAULT_CHANNEL);
        tc.getBus().post(event);
        message = event.text;
        if (message == null || message.getString().isEmpty()) return;
        if (event.channels.contains(ChatChannel.DEFAULT_CHANNEL)
                && event.channels.size() > 1
                && tc.serverSettings != null
                && !tc.serverSettings.general.useDefaultTab.get()) {
            event.channels.remove(ChatChannel.DEFAULT_CHANNEL);
        }
        // Computed before ignored channels are filtered out, so it depends only on whether the
        // active channel was targeted.
        boolean unread = !event.channels.contains(chat.getActiveChannel());
        Set<String> ign = tc.serverSettings != null
                ? Sets.newHashSet(tc.serverSettings.general.ignoredChannels.get())
                : Sets.newHashSet();
        Set<Channel> channels = event.channels.stream()
                .filter(ch -> !ign.contains(ch.getName()))
                .collect(Collectors.toSet());
        // Ignored channels, matched by getName, get neither the message nor the unread status.
        for (Channel ch : channels) {
            ch.addMessage(message);
            if (unread) {
                ch.setStatus(ChannelStatus.UNREAD);
            }
        }
        TabbyChat.getLogger().info("[CHAT] {}", message.getString());
        chat.getChatBox().updateComponent();
    }

    public int getLinesPerPage() {
        int height = chat.getChatBox().getChatArea().getLocation().getHeight();
        // Integer division drops a partial line: height 95 with lineHeight 9 gives 10.
        return height / mc.font.lineHeight;
    }

    @Override
    public EventBus getBus() {
        return bus;
    }

    public ChatManager getChatManager() {
        return chat;
    }

}
