/*
 * Tests the settings screen, its Info panel and the pickers it opens, each test in a fresh game
 * with no server. widget finds a child by its exact translated label. click scrolls it into view
 * and presses its centre. changesAreSavedWithDone changes three settings, presses Done and reads
 * them back from the file. infoPanelShowsAndScrolls checks that only on-screen Info rows are shown
 * and active. noRawKeysAreDrawn renders six screens while hovering each widget and scrolling, and
 * collects any drawn text that still holds a translation key.
 */
package mnm.mods.tabbychat.gui.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.settings.TabbySettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class GuiSettingsScreenTest {

    /** The screen's widget whose label is the text of that key. */
    private static AbstractWidget widget(Screen s, String key) {
        String text = Component.translatable(key).getString();
        // Unlike the prefix match in AddChannelScreenTest, this is an exact label match. It fails
        // with the missing text.
        return s.children().stream().filter(w -> w.getMessage().getString().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + text));
    }

    /** Scrolls the widget into view if needed, then clicks its centre. */
    private static void click(Screen s, AbstractWidget w) {
        // The scroll runs up to 50 steps at the widget's own x, so it lands on the panel the
        // widget belongs to. It scrolls up for a widget above y 120 and down otherwise.
        for (int i = 0; i < 50 && !w.visible; i++) s.mouseScrolled(w.getX() + 10, 120, 0, w.getY() < 120 ? 1 : -1);
        assertTrue(s.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0));
    }

    @Test
    void changesAreSavedWithDone() {
        Minecraft mc = stubs.TestGame.fresh();
        TabbyChat tc = TabbyChat.getInstance();
        // The starting value is read so the test expects its opposite, whatever the default is.
        boolean log = tc.settings.general.logChat.get();
        // A colour is set first so that Default in the picker has something to unset.
        tc.settings.general.timestampColor.set(0x123456);
        GuiSettingsScreen screen = new GuiSettingsScreen();
        mc.setScreen(screen);
        // Default in the colour picker unsets the timestamp colour.
        String colour = Component.translatable("tabbychat.settings.general.timestampcolor").getString();
        // The colour button's label goes on past the key's text, so this lookup matches the start
        // of the label instead of calling widget().
        click(screen, screen.children().stream().filter(w -> w.getMessage().getString().startsWith(colour)).findFirst().orElseThrow());
        click(mc.screen, widget(mc.screen, "tabbychat.color.picker.default"));
        click(mc.screen, widget(mc.screen, "gui.done"));
        // Done in the picker returns to the same settings screen instance.
        assertSame(screen, mc.screen);
        click(screen, widget(screen, "tabbychat.settings.general.logchat"));
        click(screen, widget(screen, "tabbychat.settings.advanced.historylen"));
        screen.keyPressed(GLFW.GLFW_KEY_END, 0, 0);
        // End then nine backspaces clears the history length, as long as the current value is at
        // most nine characters. Then "42" is typed.
        for (int i = 0; i < 9; i++) screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        screen.charTyped('4', 0);
        screen.charTyped('2', 0);
        mc.runTick();
        click(screen, widget(screen, "gui.done"));
        assertNull(mc.screen);

        // Loading from the data folder shows that Done wrote all three changes to disk.
        TabbySettings loaded = TabbySettings.load(tc.getDataFolder());
        assertEquals(!log, loaded.general.logChat.get());
        assertEquals(42, loaded.advanced.historyLen.get());
        assertNull(loaded.general.timestampColor.get());
    }

    @Test
    void infoPanelShowsAndScrolls() {
        Minecraft mc = stubs.TestGame.fresh();
        GuiSettingsScreen screen = new GuiSettingsScreen();
        mc.setScreen(screen);
        click(screen, widget(screen, "tabbychat.settings.info"));
        AbstractWidget first = widget(screen, "tabbychat.info.credits.remaster.label");
        AbstractWidget last = widget(screen, "tabbychat.info.regex.ex.server.label");
        assertTrue(first.visible);
        // Rows below the panel are hidden and also inactive, so they cannot take clicks.
        assertFalse(last.visible || last.active);
        mc.runTick();
        assertTrue(drawn(mc).contains(first.getMessage().getString()));

        int y = first.getY();
        for (int i = 0; i < 100 && !last.visible; i++) {
            // Each scroll step over the panel must be handled. The loop stops after at most 100
            // steps, once the last row is visible.
            assertTrue(screen.mouseScrolled(first.getX() + 10, 120, 0, -1));
        }
        assertTrue(last.visible && last.active);
        // The first row has moved up out of view and is hidden.
        assertTrue(first.getY() < y && !first.visible);
        mc.runTick();
        assertTrue(drawn(mc).contains(last.getMessage().getString()));

        // Returning from a picker runs init again: the Info panel stays.
        mc.setScreen(screen);
        // widget() throws if the label is missing, so this checks that the Info panel is still
        // showing after init runs again.
        widget(screen, "tabbychat.info.credits.remaster.label");
    }

    @Test
    void noRawKeysAreDrawn() {
        Minecraft mc = stubs.TestGame.fresh();
        List<String> raw = new ArrayList<>();
        GuiSettingsScreen settings = new GuiSettingsScreen();
        // The openers run in this order. The second one clicks Info on the settings screen the
        // first one opened. The pickers get a null parent.
        Runnable[] open = {
                () -> mc.setScreen(settings),
                () -> click(settings, widget(settings, "tabbychat.settings.info")),
                () -> mc.setScreen(new AddChannelScreen()),
                () -> mc.setScreen(new GuiSoundPicker(null, new ChatChannel("test", false))),
                () -> GuiColorPicker.openForTabColor(null, 0x55FF55, c -> {}),
                () -> GuiColorPicker.openForTimestampColor(null, null, c -> {})};
        for (Runnable r : open) {
            r.run();
            // The screen is captured after each opener, because the colour pickers put their own
            // screen on mc.
            Screen s = mc.screen;
            mc.runTick();
            // Scrolls through the screen, hovering each visible widget so descriptions show too.
            for (int step = 0; step < 60; step++) {
                // The loop walks over a copy, so it is not disturbed if rendering changes the
                // screen's children.
                for (AbstractWidget w : new ArrayList<>(s.children())) {
                    if (!w.visible) continue;
                    // Clearing before each render means only that frame's text is checked.
                    mc.font.drawn.clear();
                    // The mouse is placed at the widget's centre so hover descriptions are drawn
                    // as well.
                    s.render(new GuiGraphics(mc), w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2, 0);
                    // Any drawn text holding "tabbychat." is a translation key that was shown as
                    // is.
                    mc.font.drawn.stream().map(Font.Drawn::text).filter(t -> t.contains("tabbychat.")).forEach(raw::add);
                }
                // Scrolls one step down from the screen centre. Sixty steps reach rows that start
                // off-screen.
                s.mouseScrolled(s.width / 2.0, s.height / 2.0, 0, -1);
            }
        }
        // Duplicates are removed so that a failure lists each raw key once.
        assertEquals(List.of(), raw.stream().distinct().toList());
    }

    private static List<String> drawn(Minecraft mc) {
        return mc.font.drawn.stream().map(Font.Drawn::text).toList();
    }
}
