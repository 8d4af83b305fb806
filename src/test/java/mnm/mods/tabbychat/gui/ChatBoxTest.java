/*
 * Tests the chat box through the test game with real mouse input. Before each test, open() starts
 * a fresh game, joins "box.test", adds an "other" channel holding one message, sends a system
 * message, opens the chat screen and runs one tick so the text gets drawn. Each test finds where a
 * label was drawn with drawn(), then clicks or drags there with the robot. It then checks the
 * active channel, the tab order in the saved server file, unread counters, scrolling, moving the
 * box and keeping its place after a resize.
 */
package mnm.mods.tabbychat.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.TestGame.drag;
import static stubs.TestGame.drawn;

import java.nio.file.Files;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.gui.settings.AddChannelScreen;
import mnm.mods.tabbychat.gui.settings.GuiSettingsScreen;
import mnm.mods.util.ILocation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import stubs.Host;
import stubs.TestGame;

class ChatBoxTest {

    Minecraft mc;
    ClientPacketListener server;
    ChatManager chat;
    ChatChannel other;

    @BeforeEach
    void open() {
        mc = TestGame.fresh();
        server = Host.join("box.test");
        chat = TabbyChat.getInstance().getChat();
        other = chat.getChannel("other", false);
        chat.addChannel(other);
        other.addMessage(Component.literal("in other"));
        // This message comes through the packet listener rather than addMessage.
        // clickingATabShowsItsChannel expects it to be missing once "other" is shown.
        server.handleSystemChat(Component.literal("in default"));
        mc.openChatScreen("");
        mc.runTick();
    }

    @Test
    void clickingATabShowsItsChannel() {
        Font.Drawn tab = drawn(mc, "other");
        // Clicks two gui pixels inside the top-left of the tab's label with button 0, the left
        // button.
        mc.screen.mouseClicked(tab.x() + 2, tab.y() + 2, 0);
        mc.runTick();
        assertEquals(other, chat.getActiveChannel());
        // drawn throws an AssertionError when no text starts with the string, so this line checks
        // that the other channel's message is on screen.
        drawn(mc, "in other");
        assertTrue(mc.font.drawn.stream().noneMatch(d -> d.text().equals("in default")));
    }

    @Test
    void trayButtonsOpenTheAddChannelAndSettingsScreens() {
        Font.Drawn add = drawn(mc, "+");
        mc.screen.mouseClicked(add.x() + 2, add.y() + 2, 0);
        assertTrue(mc.screen instanceof AddChannelScreen);
        // The "+" click replaced the screen with AddChannelScreen, so the chat screen is reopened
        // and drawn again before the gear glyph can be found.
        mc.openChatScreen("");
        mc.runTick();
        Font.Drawn settings = drawn(mc, "\u2699");
        mc.screen.mouseClicked(settings.x() + 2, settings.y() + 2, 0);
        assertTrue(mc.screen instanceof GuiSettingsScreen);
    }

    @Test
    void draggingATabReordersAndSavesTheTabs() throws Exception {
        Font.Drawn tab = drawn(mc, "other");
        Font.Drawn first = drawn(mc, "*");
        // Drops one pixel inside the left edge of the "*" tab, so "other" lands ahead of it.
        drag(mc, tab.x() + 2, tab.y() + 2, first.x() + 1, first.y() + 2);
        assertEquals(other, chat.getChannels().get(0));
        // The file name comes from the server name passed to Host.join in open().
        String saved = Files.readString(TabbyChat.getInstance().getDataFolder().toPath().resolve("servers/box.test.json"));
        // The saved JSON must name "other" before "*". The file text is the failure message.
        assertTrue(saved.indexOf("\"other\"") < saved.indexOf("\"*\""), saved);
    }

    @Test
    void unreadTabShowsItsCount() {
        // With "other" active, the two messages below count as unread on the "*" tab. Its label
        // becomes "* (2)" until the counter setting is turned off.
        chat.setActiveChannel(other);
        server.handleSystemChat(Component.literal("one"));
        server.handleSystemChat(Component.literal("two"));
        mc.runTick();
        drawn(mc, "* (2)");
        TabbyChat.getInstance().settings.general.unreadCounter.set(false);
        mc.runTick();
        assertFalse(mc.font.drawn.stream().anyMatch(d -> d.text().startsWith("* (")));
    }

    @Test
    void draggingTheScrollbarScrolls() {
        // Sixty lines is more than the box shows, so a scrollbar with a thumb is drawn.
        for (int i = 0; i < 60; i++) {
            server.handleSystemChat(Component.literal("line " + i));
        }
        mc.runTick();
        ChatBox box = chat.getChatBox();
        ILocation loc = box.getLocation();
        // The thumb sits at the bottom of the box's right edge.
        int x = loc.getXPos() + loc.getWidth() - 2;
        int y = loc.getYPos() + loc.getHeight() - 3;
        // Dragging the thumb 60 gui pixels upward must scroll back more than 20 positions. The
        // message gives the actual position.
        drag(mc, x, y, x, y - 60);
        assertTrue(box.getChatArea().getScrollPos() > 20, "scrolled to " + box.getChatArea().getScrollPos());
    }

    @Test
    void draggingTheBoxMovesItInsideTheWindow() {
        // A copy is taken so the values from before the drag stay fixed while the box moves.
        ILocation before = chat.getChatBox().getLocation().copy();
        // The drag starts 100 right of and 40 below the box's top-left corner.
        int x = before.getXPos() + 100;
        int y = before.getYPos() + 40;
        drag(mc, x, y, x + 30, y - 20);
        ILocation after = chat.getChatBox().getLocation();
        assertEquals(before.getXPos() + 30, after.getXPos());
        assertEquals(before.getYPos() - 20, after.getYPos());
        // Dropping the grab point at y 2 would put the top edge at 2 - 40 = -38. The box is
        // expected to stop at y 0 instead.
        drag(mc, after.getXPos() + 100, after.getYPos() + 40, 2, 2);
        assertEquals(0, chat.getChatBox().getLocation().getYPos());
    }

    @Test
    void resizeKeepsTheDistanceToTheBottom() {
        ILocation loc = chat.getChatBox().getLocation();
        // The gap, in gui pixels, between the box's bottom edge and the bottom of the scaled
        // window.
        int fromBottom = mc.getWindow().getGuiScaledHeight() - loc.getYPos() - loc.getHeight();
        GLFW.glfwSetWindowSize(mc.getWindow().getWindow(), 1000, 700);
        // Ten frames let GLFW apply the new window size before the gui scale changes.
        TestGame.frames(mc, 10);
        mc.getWindow().setGuiScale(3);
        mc.runTick();
        loc = chat.getChatBox().getLocation();
        // At scale 3 the expected height is 700 / 3 = 233 with integer division. The box's new y
        // plus its height must leave the same gap as before.
        assertEquals(700 / 3 - loc.getYPos() - loc.getHeight(), fromBottom);
    }
}
