/*
 * Holds the single mod instance that other code reaches through getInstance, with the global
 * settings, the current server's settings, the channel manager and the chat component. init builds
 * these in order and swaps the game's chat component for the mod's; onJoin loads the joined
 * server's settings and tabs. Received-chat events posted on the mod's bus pass through
 * applyFilters, which adds the channels of matching filters.
 */
package mnm.mods.tabbychat;

import java.io.File;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import mnm.mods.tabbychat.api.events.ChatMessageEvent.ChatReceivedEvent;
import mnm.mods.tabbychat.core.ChatComponentTC;
import mnm.mods.tabbychat.core.mixin.AccessorGui;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.settings.ServerSettings;
import mnm.mods.tabbychat.settings.TabbySettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod: its settings, channels and chat, started by the platform's loader.
 */
public class TabbyChat {

    private static final Logger LOGGER = LoggerFactory.getLogger("TabbyChat");
    private static TabbyChat instance;

    private final EventBus bus = new EventBus();
    private final File dataFolder;
    public TabbySettings settings;
    /**
     * Null until a server is joined; applyFilters and ChatManager.flushPendingSave check for that.
     */
    public ServerSettings serverSettings;
    private ChatManager chat;
    private ChatComponentTC chatGui;

    private TabbyChat(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The start: loads the settings, puts the mod's chat in place of the game's and listens for chat. */
    public static void init() {
        Minecraft mc = Minecraft.getInstance();
        instance = new TabbyChat(new File(mc.gameDirectory, "config/tabbychat"));
        instance.settings = TabbySettings.load(instance.dataFolder);
        instance.chat = new ChatManager();
        instance.chatGui = new ChatComponentTC(mc, instance.chat);
        ((AccessorGui) mc.gui).tc$setChat(instance.chatGui);
        // Subscribes applyFilters to ChatReceivedEvent posts on this bus.
        instance.bus.register(instance);
    }

    /** Called on joining a server: loads that server's settings and tabs. */
    public void onJoin(String address) {
        serverSettings = ServerSettings.load(dataFolder, address);
        chat.loadChannels(serverSettings.channels.get());
    }

    /** Adds the channels of every filter of the server that matches the message. */
    @Subscribe
    public void applyFilters(ChatReceivedEvent event) {
        if (serverSettings == null || event.text == null) {
            return;
        }
        for (UserFilter filter : serverSettings.filters.get()) {
            if (!filter.matches(event.text)) {
                continue;
            }
            for (String key : filter.getSettings().getChannels()) {
                // A key "#trade" gives channel trade and "@trade" the PM channel trade; the first
                // character is dropped whatever it is. A channel new to the manager becomes a tab
                // and marks the settings for saving, and the event's set holds each channel once.
                ChatChannel ch = chat.getChannel(key.substring(1), key.startsWith("@"));
                chat.addChannel(ch);
                event.channels.add(ch);
            }
        }
    }

    public static TabbyChat getInstance() {
        return instance;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public EventBus getBus() {
        return bus;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public ChatManager getChat() {
        return chat;
    }

    public ChatComponentTC getChatGui() {
        return chatGui;
    }

    public boolean isChatOpen() {
        return Minecraft.getInstance().screen instanceof ChatScreen;
    }
}
