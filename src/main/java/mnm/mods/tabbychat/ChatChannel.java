/*
 * Holds one chat tab: its saved settings, its messages newest first, and its unread state.
 * addMessage stamps each message with the current gui tick, trims the list to the history limit
 * and, when chat logging is on, appends the text to a log file under the data folder. ChatManager
 * calls setStatus with ACTIVE for the shown tab and null for the one it leaves, and each UNREAD
 * update counts and plays the channel's sound.
 */
package mnm.mods.tabbychat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.tabbychat.api.Message;
import mnm.mods.tabbychat.extra.SoundNotifier;
import mnm.mods.tabbychat.settings.GeneralSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * A chat tab. Its settings are saved with the server's settings; its messages are not.
 */
public class ChatChannel implements Channel {

    /**
     * Shared by every server: ChatManager.loadChannels copies each server's saved settings for "*"
     * into this one instance instead of replacing it, so its messages survive a change of server.
     */
    public static final ChatChannel DEFAULT_CHANNEL = new ChatChannel("*", false);

    /** The last message written to the shared log, so a message in several channels is logged once. */
    private static Component lastLogged;

    private String name;
    private boolean pm;
    private String alias;
    private String prefix = "";
    private boolean prefixHidden;
    private String command = "";
    /**
     * The boxed fields are null when unset: a null history limit uses the advanced historyLen, a
     * null flash flag the general unreadFlashing setting, a null tab color white text, and a null
     * sound plays nothing.
     */
    private Boolean flashOnUnread;
    private Integer tabColor;
    private Integer historyLimit;
    private String notifySound;
    private Integer keyBind;
    private Integer keyBindMods;

    private transient List<Message> messages = new ArrayList<>();
    private transient ChannelStatus status;
    private transient int unread;

    private ChatChannel() {
    }

    public ChatChannel(String name, boolean pm) {
        this.name = name;
        this.pm = pm;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isPm() {
        return pm;
    }

    /** The tab's text: the alias, or else the name. */
    public String getDisplayName() {
        return alias != null ? alias : name;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean isPrefixHidden() {
        return prefixHidden;
    }

    @Override
    public void setPrefixHidden(boolean prefixHidden) {
        this.prefixHidden = prefixHidden;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void setCommand(String command) {
        this.command = command;
    }

    public Boolean getFlashOnUnread() {
        return flashOnUnread;
    }

    public void setFlashOnUnread(Boolean flashOnUnread) {
        this.flashOnUnread = flashOnUnread;
    }

    public Integer getTabColor() {
        return tabColor;
    }

    public void setTabColor(Integer tabColor) {
        this.tabColor = tabColor;
    }

    public Integer getHistoryLimit() {
        return historyLimit;
    }

    public void setHistoryLimit(int historyLimit) {
        this.historyLimit = historyLimit;
    }

    public String getNotifySound() {
        return notifySound;
    }

    public void setNotifySound(String notifySound) {
        this.notifySound = notifySound;
    }

    public Integer getKeyBind() {
        return keyBind;
    }

    public Integer getKeyBindMods() {
        return keyBindMods;
    }

    /** Takes another channel's saved settings, keeping this one's messages and status. */
    void loadSettings(ChatChannel from) {
        // The name and pm flag are not copied, so the receiving channel keeps its identity.
        alias = from.alias;
        prefix = from.prefix;
        prefixHidden = from.prefixHidden;
        command = from.command;
        flashOnUnread = from.flashOnUnread;
        tabColor = from.tabColor;
        historyLimit = from.historyLimit;
        notifySound = from.notifySound;
        keyBind = from.keyBind;
        keyBindMods = from.keyBindMods;
    }

    public ChannelStatus getStatus() {
        return status;
    }

    public int getUnread() {
        return unread;
    }

    /** UNREAD counts one more unread message and plays the channel's sound; any other status clears the count. */
    @Override
    public void setStatus(ChannelStatus status) {
        this.status = status;
        // Three UNREAD updates in a row leave unread at 3 and play the sound three times; making
        // the tab active resets it to 0.
        if (status == ChannelStatus.UNREAD) {
            unread++;
            SoundNotifier.play(notifySound);
        } else {
            unread = 0;
        }
    }

    @Override
    public List<Message> getMessages() {
        return messages;
    }

    /** Keeps the newest messages, up to the channel's history limit or else the advanced historyLen. */
    @Override
    public void addMessage(Component message) {
        // Inserting at index 0 keeps the newest first, so trimming from the end drops the oldest.
        messages.add(0, new ChatMessage(message, Minecraft.getInstance().gui.getGuiTicks()));
        TabbyChat tc = TabbyChat.getInstance();
        int limit = historyLimit != null ? historyLimit : tc.settings.advanced.historyLen.get();
        // With a limit of 100 and 101 messages, one removal takes the message at index 100; a
        // limit of 0 leaves the list empty.
        while (messages.size() > limit) {
            messages.remove(messages.size() - 1);
        }
        GeneralSettings general = tc.settings.general;
        // Without split logs every channel writes to chat.log, and a message object identical by
        // reference to the last one logged is skipped, so one message added to several channels in
        // turn is written once.
        if (general.logChat.get() && (general.splitLog.get() || message != lastLogged)) {
            lastLogged = message;
            // Split logs are named "#" plus the name for a channel or "@" for a PM; any character
            // other than letters, digits, '_', '#', '@', '.' or '-' becomes '_', so PM channel "a
            // b" writes logs/@a_b.log.
            String file = general.splitLog.get() ? (pm ? "@" : "#") + name : "chat";
            log(new File(tc.getDataFolder(), "logs/" + file.replaceAll("[^\\w#@.-]", "_") + ".log"), message);
        }
    }

    private static void log(File file, Component message) {
        try {
            // The logs folder is made on first use, and CREATE with APPEND starts a missing file
            // or adds to its end; a write error is logged and that line is lost.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), "[" + LocalDateTime.now().withNano(0) + "] " + message.getString() + "\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            TabbyChat.getLogger().warn("Could not write the chat log", e);
        }
    }
}
