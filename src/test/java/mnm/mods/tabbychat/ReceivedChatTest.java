/*
 * Tests what happens to chat received from a joined server: which channel each message lands in,
 * unread marks and sounds, filters, ignored channels, history limits, timestamps on drawn lines,
 * logging, and settings saved per server. Each test starts from a fresh game joined to the same
 * server with the default channel emptied, and reaches the mod's state through the TabbyChat
 * singleton.
 */
package mnm.mods.tabbychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.TestGame.drawn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mnm.mods.tabbychat.api.ChannelStatus;
import mnm.mods.tabbychat.api.Message;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.settings.ServerSettings;
import mnm.mods.tabbychat.settings.TabbySettings;
import mnm.mods.tabbychat.util.TimeStamps;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import stubs.Host;
import stubs.TestGame;

class ReceivedChatTest {

    Minecraft mc;
    TabbyChat tc;
    ChatManager chat;
    ClientPacketListener server;

    @BeforeEach
    void join() {
        mc = TestGame.fresh();
        tc = TabbyChat.getInstance();
        chat = tc.getChat();
        server = Host.join("chat.test");
        // The default channel is shared between tests, so its messages are cleared to keep one
        // test's deliveries out of the next.
        ChatChannel.DEFAULT_CHANNEL.getMessages().clear();
    }

    private void deliver(String text) {
        // Feeds the text in as a system chat packet from the server.
        server.handleSystemChat(Component.literal(text));
    }

    private static String newest(ChatChannel ch) {
        // Index 0 is the newest message, as the order asserted in the history test shows.
        return ch.getMessages().get(0).getMessageWithOptionalTimestamp().getString();
    }

    private UserFilter filter(String pattern, String channel) {
        UserFilter f = new UserFilter();
        f.getSettings().getChannels().add(channel);
        f.setPattern(pattern);
        // Adding the filter to the live server settings' list is enough for later deliveries to be
        // matched against it.
        tc.serverSettings.filters.get().add(f);
        return f;
    }

    @Test
    void messageToAnInactiveChannelMarksItUnreadAndPlaysItsSound() {
        ChatChannel other = chat.getChannel("other", false);
        chat.addChannel(other);
        // Making another channel active leaves the default channel inactive, so a message
        // delivered to it counts as unread.
        chat.setActiveChannel(other);
        ChatChannel.DEFAULT_CHANNEL.setNotifySound("mc:ui.button.click");
        deliver("hello");
        assertEquals("hello", newest(ChatChannel.DEFAULT_CHANNEL));
        assertEquals(ChannelStatus.UNREAD, ChatChannel.DEFAULT_CHANNEL.getStatus());
        // The mc namespace in the notify sound is expected to resolve to minecraft.
        assertEquals(List.of(new ResourceLocation("minecraft", "ui.button.click")), mc.getSoundManager().played);
        assertTrue(other.getMessages().isEmpty());

        chat.setActiveChannel(ChatChannel.DEFAULT_CHANNEL);
        assertEquals(0, ChatChannel.DEFAULT_CHANNEL.getUnread());
        // Cycling back from the first tab wraps around to the last one, which here is the other
        // channel.
        chat.cycleActiveChannel(-1);
        assertEquals(other, chat.getActiveChannel());
    }

    @Test
    void filterRoutesIntoANewChannel() {
        filter("<Alex>", "#alex");
        // The leading # or @ picks the kind of channel, as the false and true passed to getChannel
        // below show.
        filter("[", "@pm").getSettings().setRegex(true);
        deliver("<Alex> hi [x]");
        deliver("<Steve> hi");
        ChatChannel alex = chat.getChannel("alex", false);
        assertTrue(chat.getChannels().contains(alex));
        assertEquals(List.of("<Alex> hi [x]"), alex.getMessages().stream().map(m -> m.getMessageWithOptionalTimestamp().getString()).toList());
        assertTrue(chat.getChannels().contains(chat.getChannel("pm", true)));
        assertEquals("<Steve> hi", newest(ChatChannel.DEFAULT_CHANNEL));
    }

    @Test
    void ignoredChannelsAndTheDefaultTab() {
        // The default channel's display name is *, so ignoring * drops the message instead of
        // storing it.
        tc.serverSettings.general.ignoredChannels.get().add("*");
        deliver("ignored");
        assertTrue(ChatChannel.DEFAULT_CHANNEL.getMessages().isEmpty());

        tc.serverSettings.general.ignoredChannels.get().clear();
        // With the default tab off, a filtered message goes only to its own channel, while an
        // unmatched message still reaches the default channel.
        tc.serverSettings.general.useDefaultTab.set(false);
        filter("team", "#team");
        deliver("team chat");
        deliver("public chat");
        assertEquals("public chat", newest(ChatChannel.DEFAULT_CHANNEL));
        assertEquals(1, ChatChannel.DEFAULT_CHANNEL.getMessages().size());
        assertEquals("team chat", newest(chat.getChannel("team", false)));
    }

    @Test
    void historyKeepsTheNewestMessages() {
        // The global history length caps what the channel keeps, and the oldest messages are
        // dropped first.
        tc.settings.advanced.historyLen.set(3);
        for (int i = 0; i < 5; i++) {
            deliver("m" + i);
        }
        assertEquals(List.of("m4", "m3", "m2"), ChatChannel.DEFAULT_CHANNEL.getMessages().stream()
                .map(m -> m.getMessageWithOptionalTimestamp().getString()).toList());
        // A per-channel limit then cuts the list down on the very next delivery.
        ChatChannel.DEFAULT_CHANNEL.setHistoryLimit(1);
        deliver("m5");
        assertEquals(1, ChatChannel.DEFAULT_CHANNEL.getMessages().size());
    }

    @Test
    void timestampsFollowTheSettingsOnShownLines() {
        // Long enough to wrap in the chat box at the test window's width.
        deliver("a rather long message that has to be wrapped over two lines of the chat box at this width");
        mc.runTick();
        drawn(mc, "a rather long");
        tc.settings.general.timestampChat.set(true);
        tc.settings.general.timestampStyle.set(TimeStamps.MILITARY_SECONDS);
        // The timestamp settings take effect when the next tick redraws the existing lines, not
        // only on new messages.
        mc.runTick();
        assertTrue(drawn(mc, "[").text().matches("\\[\\d\\d:\\d\\d:\\d\\d] a rather long.*"));
        List<Message> lines = chat.getChatBox().getChatArea().getChat();
        // With the timestamp prefix, the one message now wraps to three lines, and the bottom line
        // points back to the stored message.
        assertEquals(3, lines.size());
        assertEquals(((ChatMessage) lines.get(0)).getSourceMessage(), ChatChannel.DEFAULT_CHANNEL.getMessages().get(0));
        // The minute-only style gives a bracketed hh:mm with no seconds.
        assertTrue(TimeStamps.MILITARY.translate().matches("\\[\\d\\d:\\d\\d]"));
    }

    @Test
    void chatIsLoggedToOneFileOrOnePerChannel() throws Exception {
        Path logs = tc.getDataFolder().toPath().resolve("logs");
        deliver("not logged");
        // With logging off, the logs folder is not created at all.
        assertFalse(Files.exists(logs));
        tc.settings.general.logChat.set(true);
        filter("team", "#team");
        deliver("team chat");
        assertEquals(1, Files.readAllLines(logs.resolve("chat.log")).size());
        // Each logged line starts with a bracketed date-time made of digits, dashes, T and colons.
        assertTrue(Files.readString(logs.resolve("chat.log")).matches("\\[[-\\dT:]+] team chat\\n"));
        tc.settings.general.splitLog.set(true);
        deliver("team again");
        // With split logs on, a message goes to a file named after its channel, including the #
        // mark.
        assertTrue(Files.readString(logs.resolve("#team.log")).contains("team again"));
    }

    @Test
    void serverSettingsComeBackOnRejoin() {
        ChatChannel team = chat.getChannel("team", false);
        chat.addChannel(team);
        team.setAlias("T");
        team.setNotifySound("beep.wav");
        filter("team", "#team");
        ChatChannel.DEFAULT_CHANNEL.setAlias("All");
        // Both files are saved here because the restart and rejoin below read them back.
        tc.serverSettings.save(tc.getDataFolder());
        tc.settings.general.unreadCounter.set(false);
        tc.settings.save(tc.getDataFolder());

        // After a restart there are no server settings until a server is joined, while the global
        // file has already been read.
        Host.start();
        assertNull(TabbyChat.getInstance().serverSettings);
        assertFalse(TabbyChat.getInstance().settings.general.unreadCounter.get());
        Host.join("other.test");
        // The other server has none of these channels, so the default tab shows its plain * name.
        assertEquals("*", ChatChannel.DEFAULT_CHANNEL.getDisplayName());
        Host.join("chat.test");
        ChatManager again = TabbyChat.getInstance().getChat();
        // Saved channels come back in their order, after the default tab at index 0.
        ChatChannel back = again.getChannels().get(1);
        assertEquals("T", back.getDisplayName());
        assertEquals("beep.wav", back.getNotifySound());
        assertEquals(ChatChannel.DEFAULT_CHANNEL, again.getChannels().get(0));
        assertEquals("All", again.getChannels().get(0).getDisplayName());
        assertEquals(1, TabbyChat.getInstance().serverSettings.filters.get().size());
        // Only the server that saved settings gets channels back.
        assertTrue(ServerSettings.load(tc.getDataFolder(), "other.test").channels.get().isEmpty());
        // A folder with no settings file gives the defaults, so unreadCounter is true again.
        assertTrue(TabbySettings.load(tc.getDataFolder().toPath().resolve("none").toFile()).general.unreadCounter.get());
    }
}
