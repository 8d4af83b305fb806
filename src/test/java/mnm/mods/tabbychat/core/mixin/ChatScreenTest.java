/*
 * Tests the chat screen's keyboard and mouse handling in a fresh game joined to a server. It
 * covers splitting long lines and commands into packets, keeping the screen open, wheel scrolling,
 * selecting and copying chat text, click events and channel key binds. The helpers send keys and
 * characters through the keyboard handler, so input takes the game's own event path, and sent
 * packets are read back from the server stub.
 */
package mnm.mods.tabbychat.core.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.TestGame.drawn;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.util.List;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.gui.ChatArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import stubs.Host;
import stubs.TestGame;

class ChatScreenTest {

    Minecraft mc;
    ClientPacketListener server;
    ChatManager chat;
    long window;

    @BeforeEach
    void open() {
        mc = TestGame.fresh();
        server = Host.join("screen.test");
        chat = TabbyChat.getInstance().getChat();
        // The window handle that every simulated key and character event is sent to.
        window = mc.getWindow().getWindow();
    }

    private void key(int key, int mods) {
        mc.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_PRESS, mods);
    }

    private void type(String text) {
        write(text);
        // Enter sends the typed line.
        key(GLFW.GLFW_KEY_ENTER, 0);
    }

    private void write(String text) {
        // T opens the chat screen, and the tick lets the screen open before any characters are
        // typed into it.
        mc.keyboardHandler.keyPress(window, GLFW.GLFW_KEY_T, 0, GLFW.GLFW_PRESS, 0);
        mc.runTick();
        text.chars().forEach(c -> mc.keyboardHandler.charTyped(window, c, 0));
    }

    private ChatArea area() {
        return chat.getChatBox().getChatArea();
    }

    @Test
    void hiddenPrefixIsSentBeforeTheLineInPieces() {
        ChatChannel team = chat.getChannel("team", false);
        // With a prefix on the active channel, every line typed there is sent after that prefix.
        team.setPrefix("@team");
        team.setPrefixHidden(true);
        chat.addChannel(team);
        chat.setActiveChannel(team);
        type("a".repeat(300));
        // Three hundred characters plus the six-character "@team " prefix split into a full
        // 256-character packet (the prefix and 250 a's) and a second packet with the remaining 50
        // a's and no prefix.
        assertEquals(List.of(256, 50), server.sent.stream().map(String::length).toList());
        assertTrue(server.sent.get(0).startsWith("@team aaa"));
        // Sending closes the chat screen while keepChatOpen is off.
        assertNull(mc.screen);
        type("");
        // An empty line sends nothing.
        assertEquals(2, server.sent.size());
    }

    @Test
    void longCommandRepeatsItsCommandWord() {
        // Eleven characters of command and name plus 500 b's make 511, which is too many for one
        // packet.
        write("/msg Steve " + "b".repeat(500));
        mc.runTick();
        // Past six lines the box shows the six ending at the cursor, inside its bar.
        Rectangle bar = chat.getChatBox().getChatInput().getBounds();
        List<Font.Drawn> lines = mc.font.drawn.stream().filter(d -> d.text().matches("/msg.*|b+")).toList();
        assertEquals(6, lines.size(), lines.toString());
        // Only lines of b's are drawn, so the line that starts with /msg has scrolled out above
        // the six that are shown.
        assertTrue(lines.stream().allMatch(d -> d.text().startsWith("b") && d.y() > bar.y && d.y() < bar.y + bar.height), lines.toString());
        key(GLFW.GLFW_KEY_ENTER, 0);
        // The 511 characters go out as three packets, each repeating the /msg prefix so every
        // piece is still a command.
        assertEquals(3, server.sent.size());
        assertTrue(server.sent.stream().allMatch(s -> s.startsWith("/msg ") && s.length() <= 256), server.sent.toString());
    }

    @Test
    void keepChatOpenLeavesTheScreenOpenAndEmpty() {
        // This option replaces the usual close-on-send tested above.
        TabbyChat.getInstance().settings.advanced.keepChatOpen.set(true);
        type("hello");
        assertInstanceOf(ChatScreen.class, mc.screen);
        // After sending, the input is cleared but the screen stays open.
        assertEquals("", chat.getChatBox().getChatInput().getValue());
        assertEquals(List.of("hello"), server.sent);
    }

    @Test
    void wheelScrollsOneOrSevenLinesAndClosingResets() {
        for (int i = 0; i < 60; i++) {
            server.handleSystemChat(Component.literal("line " + i));
        }
        mc.openChatScreen("");
        mc.runTick();
        Font.Drawn line = drawn(mc, "line 59");
        // One wheel notch scrolls one line.
        mc.screen.mouseScrolled(line.x(), line.y(), 0, 1);
        assertEquals(1, area().getScrollPos());
        // With shift held, a notch scrolls seven lines, taking the position from 1 to 8.
        key(GLFW.GLFW_KEY_LEFT_SHIFT, 0);
        mc.screen.mouseScrolled(line.x(), line.y(), 0, 1);
        assertEquals(8, area().getScrollPos());
        // Closing the screen returns the chat to the bottom.
        key(GLFW.GLFW_KEY_ESCAPE, 0);
        assertEquals(0, area().getScrollPos());
    }

    @Test
    void selectingAndCopying() {
        server.handleSystemChat(Component.literal("first message"));
        server.handleSystemChat(Component.literal("second message"));
        mc.openChatScreen("");
        mc.runTick();
        Font.Drawn first = drawn(mc, "first");
        Font.Drawn second = drawn(mc, "second");
        key(GLFW.GLFW_KEY_LEFT_CONTROL, 0);
        // Starting 36 pixels into the first line lands at "message", and ending 36 pixels into the
        // second line stops after "second", as the expected clipboard text shows; control is
        // pressed first.
        TestGame.drag(mc, first.x() + 6 * 6, first.y() + 4, second.x() + 6 * 6, second.y() + 4);
        key(GLFW.GLFW_KEY_C, GLFW.GLFW_MOD_CONTROL);
        assertEquals("message\nsecond", mc.keyboardHandler.getClipboard());

        key(GLFW.GLFW_KEY_LEFT_ALT, 0);
        // With alt pressed, one click on a line selects its whole message.
        mc.screen.mouseClicked(second.x() + 2, second.y() + 2, 0);
        key(GLFW.GLFW_KEY_C, GLFW.GLFW_MOD_CONTROL);
        assertEquals("second message", mc.keyboardHandler.getClipboard());
    }

    @Test
    void clickEventsAreActedOn() {
        server.handleSystemChat(Component.literal("Click ").append(Component.literal("here")
                .setStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/spawn")))));
        server.handleSystemChat(Component.literal("site").setStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://example.org"))));
        mc.openChatScreen("");
        mc.runTick();
        Font.Drawn run = drawn(mc, "Click");
        // A click on the plain "Click" run does nothing.
        mc.screen.mouseClicked(run.x() + 1, run.y() + 2, 0);
        assertTrue(server.sent.isEmpty());
        // Six characters further right lands on "here", whose click event runs /spawn as a command
        // sent to the server.
        mc.screen.mouseClicked(run.x() + 6 * 6 + 1, run.y() + 2, 0);
        assertEquals(List.of("/spawn"), server.sent);
        Font.Drawn site = drawn(mc, "site");
        mc.screen.mouseClicked(site.x() + 1, site.y() + 2, 0);
        // An open-URL click is handed to the platform to open instead of being sent to the server.
        assertEquals("https://example.org", Util.getPlatform().opened.get(Util.getPlatform().opened.size() - 1));
    }

    @Test
    void keyBindsSwitchChannels() throws Exception {
        // The file name follows ServerSettings' per-address naming, so joining binds.test reads
        // this file.
        java.nio.file.Path file = TabbyChat.getInstance().getDataFolder().toPath().resolve("servers/binds.test.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file,
                "{\"channels\": {\"value\": [{\"name\": \"a\"}, {\"name\": \"b\", \"keyBind\": 66, \"keyBindMods\": 2}]}}");
        Host.join("binds.test");
        mc.openChatScreen("");
        // Alt+Right, the default next-channel bind, moves from the default tab to a.
        key(GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_MOD_ALT);
        assertEquals("a", chat.getActiveChannel().getName());
        key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_ALT);
        // Two Alt+Left presses go back to the default tab and then wrap around to the last tab, b.
        key(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_ALT);
        assertEquals("b", chat.getActiveChannel().getName());
        chat.setActiveChannel(ChatChannel.DEFAULT_CHANNEL);
        // The channel's own bind selects it from the default tab.
        key(GLFW.GLFW_KEY_B, GLFW.GLFW_MOD_CONTROL);
        assertEquals("b", chat.getActiveChannel().getName());
        // Tab leaves the input's edit box focused.
        key(GLFW.GLFW_KEY_TAB, 0);
        assertEquals(chat.getChatBox().getChatInput().getEditBox(), mc.screen.getFocused());
    }
}
