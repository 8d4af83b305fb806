/*
 * Tests the add-channel screen and the colour picker it opens, all in one game started once and
 * joined to "localhost". Because the game folder and settings are shared across tests, channel
 * names are made unique from System.nanoTime(). find looks up a widget by the translated start of
 * its label. click scrolls the widget into view and presses its centre. type focuses a field and
 * types into it, and fill opens a fresh screen with the name and pattern set. The checks look at
 * the created channel, its auto filter and the server file reloaded from disk.
 */
package mnm.mods.tabbychat.gui.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.settings.ServerSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AddChannelScreenTest {

    private static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = stubs.TestGame.fresh();
        stubs.Host.join("localhost");
    }

    /** The open screen's widget of that type whose label starts with the text of the key. */
    private static <T extends AbstractWidget> T find(Class<T> type, String key) {
        // Keys are turned into their translated text, the same text the widgets draw.
        String text = Component.translatable(key).getString();
        // The match is on the start of the label, because some labels go on past the key's text. A
        // missing widget ends the test with NoSuchElementException.
        return mc.screen.children().stream().filter(w -> type.isInstance(w) && w.getMessage().getString().startsWith(text))
                .map(type::cast).findFirst().orElseThrow();
    }

    /** Scrolls the widget into view if needed, then clicks its centre. */
    private static void click(AbstractWidget w) {
        // The scroll runs up to 40 steps at (200, 100). It scrolls up (+1) for a widget above y
        // 100 and down otherwise, and stops once the widget is visible. The click must be handled
        // by the screen.
        for (int i = 0; i < 40 && !w.visible; i++) mc.screen.mouseScrolled(200, 100, 0, w.getY() < 100 ? 1 : -1);
        assertTrue(mc.screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0));
    }

    private static TcField type(String key, String text) {
        // The field is clicked first so that it has focus, since charTyped goes to the focused
        // widget.
        TcField f = find(TcField.class, key);
        click(f);
        for (char c : text.toCharArray()) mc.screen.charTyped(c, 0);
        return f;
    }

    /**
     * Every call opens a new AddChannelScreen and renders it once, so nothing typed by an earlier
     * test carries over.
     */
    private static void fill(String name, String pattern) {
        mc.setScreen(new AddChannelScreen());
        mc.runTick();
        type("tabbychat.addchannel.name", name);
        type("tabbychat.addchannel.pattern", pattern);
    }

    private static UserFilter filter(String name) {
        // The filter the screen creates is named "Auto: " plus the channel name. If no such filter
        // exists, the result is null.
        return TabbyChat.getInstance().serverSettings.filters.get().stream()
                .filter(f -> f.getName().equals("Auto: " + name)).findFirst().orElse(null);
    }

    @Test
    void doneCreatesTheChannelWithEverySetting() {
        // The name is "t" plus the nanosecond clock in base 36, so it is different from channels
        // made by earlier tests in this shared game.
        String name = "t" + Long.toString(System.nanoTime(), 36);
        fill(name, "^<Bob>");
        type("tabbychat.settings.channel.alias", "Trade");
        type("tabbychat.settings.channel.prefix", "/t ");
        click(find(TcToggle.class, "tabbychat.settings.channel.prefixhidden"));
        type("tabbychat.settings.channel.command", "/msg bob");
        // One click of the flash cycle is expected to leave flashing on, as checked by
        // getFlashOnUnread below.
        click(find(TcCycle.class, "tabbychat.settings.channel.flash"));
        type("tabbychat.settings.channel.history", "50");
        TcButton color = find(TcButton.class, "tabbychat.settings.channel.color");
        click(color);
        // The colour button's y is kept to check that the form comes back in the same place after
        // the picker closes.
        int colorY = color.getY();
        assertInstanceOf(GuiColorPicker.class, mc.screen);
        mc.runTick();
        click(find(TcButton.class, "#55FFFF"));
        click(find(TcButton.class, "gui.done"));
        // Done in the picker returns to the add-channel screen. The later checks show that the
        // typed fields kept their values.
        assertInstanceOf(AddChannelScreen.class, mc.screen);
        mc.runTick();
        assertEquals(name, find(TcField.class, "tabbychat.addchannel.name").getValue());
        assertEquals("/msg bob", find(TcField.class, "tabbychat.settings.channel.command").getValue());
        assertEquals(colorY, find(TcButton.class, "tabbychat.settings.channel.color").getY());
        click(find(TcButton.class, "gui.done"));

        // Done on the add-channel screen closes all screens, and the new channel becomes the
        // active one.
        assertNull(mc.screen);
        TabbyChat tc = TabbyChat.getInstance();
        ChatChannel ch = (ChatChannel) tc.getChat().getActiveChannel();
        assertEquals(name, ch.getName());
        assertEquals("Trade", ch.getDisplayName());
        assertEquals("/t ", ch.getPrefix());
        assertTrue(ch.isPrefixHidden());
        assertEquals("/msg bob", ch.getCommand());
        assertEquals(Boolean.TRUE, ch.getFlashOnUnread());
        assertEquals(0x55FFFF, ch.getTabColor());
        assertEquals(50, ch.getHistoryLimit());
        // The auto filter's channel list holds the name with a leading "#".
        assertTrue(filter(name).getSettings().getChannels().contains("#" + name));

        // The server's file in the data folder holds the channel.
        ServerSettings saved = ServerSettings.load(tc.getDataFolder(), "localhost");
        // Loading the server settings again from the data folder shows that the tab colour was
        // written to disk.
        assertEquals(0x55FFFF, saved.channels.get().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow().getTabColor());
    }

    @Test
    void emptyNameCreatesNothingAndABadPatternNoFilter() {
        TabbyChat tc = TabbyChat.getInstance();
        int channels = tc.getChat().getChannels().size();
        // A name of only spaces counts as empty. Done still closes the screen, but the channel
        // count stays the same.
        fill("  ", "x");
        click(find(TcButton.class, "gui.done"));
        assertNull(mc.screen);
        assertEquals(channels, tc.getChat().getChannels().size());

        String name = "b" + Long.toString(System.nanoTime(), 36);
        // "[" is not a valid regular expression. The channel is still created, but no auto filter
        // is made for it.
        fill(name, "[");
        click(find(TcButton.class, "gui.done"));
        assertNull(mc.screen);
        assertTrue(tc.getChat().getChannels().stream().anyMatch(c -> c.getName().equals(name)));
        assertNull(filter(name));
    }

    @Test
    void colorPickerHandsBackTheChoice() {
        AddChannelScreen parent = new AddChannelScreen();
        mc.setScreen(parent);
        List<Integer> got = new ArrayList<>();
        // The callback collects each colour the picker hands back, in order. A null start value
        // means no colour is set.
        GuiColorPicker.openForTabColor(parent, null, got::add);
        mc.runTick();
        click(find(TcButton.class, "#FF5555"));
        click(find(TcButton.class, "gui.done"));
        // Done returns to the parent passed in.
        assertSame(parent, mc.screen);

        GuiColorPicker.openForTimestampColor(parent, 0x123456, got::add);
        // Default on the timestamp picker hands back null, even though the picker started at
        // 0x123456.
        click(find(TcButton.class, "tabbychat.color.picker.default"));
        click(find(TcButton.class, "gui.done"));

        GuiColorPicker.openForTabColor(parent, null, got::add);
        // The field ends up delivering 0xABCDEF, so the trailing "g" does not make it into the
        // value.
        type("tabbychat.color.picker.hex", "abcdefg");
        click(find(TcButton.class, "gui.done"));
        assertEquals(Arrays.asList(0xFF5555, null, 0xABCDEF), got);

        GuiColorPicker.openForTabColor(parent, 0x123456, got::add);
        click(find(TcButton.class, "#FF5555"));
        click(find(TcButton.class, "gui.cancel"));
        assertSame(parent, mc.screen);
        // Cancel hands back nothing: the list still holds its three values.
        assertEquals(3, got.size());
    }

    @Test
    void historyRefusesLetters() {
        mc.setScreen(new AddChannelScreen());
        // The history field drops letters. Typing "4a2b" leaves "42".
        assertEquals("42", type("tabbychat.settings.channel.history", "4a2b").getValue());
    }
}
