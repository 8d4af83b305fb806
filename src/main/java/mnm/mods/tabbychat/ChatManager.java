package mnm.mods.tabbychat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.tabbychat.gui.ChatBox;

/**
 * The channels in tab order, the active one, and the chat box that shows them.
 */
public class ChatManager {

    private final ChatBox chatBox;
    /**
     * Mutable, since tabs are added and moved; before a server loads it holds only the default
     * channel.
     */
    private List<ChatChannel> channels = new ArrayList<>(List.of(ChatChannel.DEFAULT_CHANNEL));
    private Channel active;
    private boolean pendingSave;

    public ChatManager() {
        this.chatBox = new ChatBox(this);
        setActiveChannel(ChatChannel.DEFAULT_CHANNEL);
    }

    /**
     * Uses a server's saved channels as the tabs; the default channel takes the server's saved
     * settings for it and keeps its place in them, or comes first with none.
     */
    public void loadChannels(List<ChatChannel> saved) {
        String name = ChatChannel.DEFAULT_CHANNEL.getName();
        // The default is "*" and not a PM; a PM named "*" is a separate tab.
        Predicate<ChatChannel> isDefault = ch -> ch.getName().equals(name) && !ch.isPm();
        ChatChannel.DEFAULT_CHANNEL.loadSettings(
                saved.stream().filter(isDefault).findFirst().orElse(new ChatChannel(name, false)));
        // The saved copy is swapped for the shared instance in place, so the default keeps its
        // saved position. The list must allow set and add.
        saved.replaceAll(ch -> isDefault.test(ch) ? ChatChannel.DEFAULT_CHANNEL : ch);
        if (!saved.contains(ChatChannel.DEFAULT_CHANNEL)) {
            saved.add(0, ChatChannel.DEFAULT_CHANNEL);
        }
        // The given list itself becomes the tab list; later adds and moves change it.
        channels = saved;
        setActiveChannel(ChatChannel.DEFAULT_CHANNEL);
    }

    public List<ChatChannel> getChannels() {
        return channels;
    }

    public ChatBox getChatBox() {
        return chatBox;
    }

    public Channel getActiveChannel() {
        return active;
    }

    /** Shows the channel in the chat area and clears its unread state. */
    public void setActiveChannel(Channel channel) {
        // The tab being left gets a null status, which clears its unread count.
        if (active != null && active != channel) {
            active.setStatus(null);
        }
        active = channel;
        channel.setStatus(ChannelStatus.ACTIVE);
        // Every channel passed here must be a ChatChannel.
        chatBox.getChatArea().setChannel((ChatChannel) channel);
    }

    /** Moves the active tab by the given steps, wrapping at either end. */
    public void cycleActiveChannel(int steps) {
        int n = channels.size();
        int i = channels.indexOf(active);
        // floorMod wraps both ways: 3 tabs, index 0, -1 step gives 2. An active channel not listed
        // has index -1, so 1 step gives 0.
        setActiveChannel(channels.get(Math.floorMod(i + steps, n)));
    }

    /** The channel with that name and kind, or a new one that is not a tab yet. */
    public ChatChannel getChannel(String name, boolean pm) {
        for (ChatChannel ch : channels) {
            if (ch.getName().equals(name) && ch.isPm() == pm) {
                return ch;
            }
        }
        // Not added; addChannel does that.
        return new ChatChannel(name, pm);
    }

    public void addChannel(Channel channel) {
        // ChatChannel keeps Object's equals, so this is identity; getChannel returns the listed
        // instance, which keeps a tab from being added twice.
        if (!channels.contains(channel)) {
            channels.add((ChatChannel) channel);
            pendingSave = true;
        }
    }

    /** Moves a tab to another place in the order; the order is saved on the next flush. */
    public void moveChannel(int from, int to) {
        // to is an index after the removal: [a, b, c] with from 0, to 2 gives [b, c, a].
        channels.add(to, channels.remove(from));
        pendingSave = true;
    }

    /** Saves the server's settings once when the channels changed since the last call. */
    public void flushPendingSave() {
        TabbyChat tc = TabbyChat.getInstance();
        if (pendingSave && tc.serverSettings != null) {
            tc.serverSettings.save(tc.getDataFolder());
        }
        // Cleared even with no server loaded, so a change made then is never saved.
        pendingSave = false;
    }
}
