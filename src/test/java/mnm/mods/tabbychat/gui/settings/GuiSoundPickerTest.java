/*
 * Tests the sound picker for one channel "x", in a game started once and joined to "localhost".
 * start() also writes a silent Alert.wav into the sounds folder. The helpers open the picker with
 * a search typed in, read the rows drawn inside the list after a tick, click a row or a button,
 * and read the channel's saved sound back from the server file. openLines lists the Java Sound
 * lines currently open, which shows when a file is playing. The tests share the channel and the
 * sounds folder, so a sound saved by one test is still set for the next.
 */
package mnm.mods.tabbychat.gui.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.extra.SoundNotifier;
import mnm.mods.tabbychat.settings.ServerSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.lwjgl.glfw.GLFW;

class GuiSoundPickerTest {

    /**
     * Game sounds are listed with an "mc:" prefix. Playing one reaches the sound manager as a
     * "minecraft:" id.
     */
    private static final String LEVELUP = "mc:entity.player.levelup";
    private static Minecraft mc;
    private static ChatChannel channel;
    private static File sounds;

    @BeforeAll
    static void start() throws Exception {
        mc = stubs.TestGame.fresh();
        stubs.Host.join("localhost");
        channel = TabbyChat.getInstance().getChat().getChannel("x", false);
        // Running a tick after adding the channel lets the game process the new tab before any
        // picker opens.
        TabbyChat.getInstance().getChat().addChannel(channel); // a tab, so it is saved with the server
        mc.runTick();
        sounds = SoundNotifier.getSoundsFolder();
        wav(new File(sounds, "Alert.wav"), 100);
    }

    /** A silent 16-bit mono WAV at 22050 Hz. */
    private static void wav(File f, int frames) throws Exception {
        // 16-bit mono takes two bytes per frame, so frames * 2 zero bytes give silence. For
        // example, 100 frames make 200 bytes, about 4.5 ms at 22050 Hz.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]),
                new AudioFormat(22050, 16, 1, true, false), frames), AudioFileFormat.Type.WAVE, f);
    }

    private static void open(String search) {
        // The parent is null, so closing the picker leaves no screen open. The search is typed
        // without clicking, so it goes to whichever widget takes keys when the screen opens.
        mc.setScreen(new GuiSoundPicker(null, channel));
        type(search);
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) mc.screen.charTyped(c, 0);
    }

    private static void click(String key) {
        String text = Component.translatable(key).getString();
        // Only TcButtons with an exact label match. A missing one fails with its text.
        AbstractWidget w = mc.screen.children().stream().filter(b -> b instanceof TcButton
                && b.getMessage().getString().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text));
        assertTrue(mc.screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0));
    }

    /** The text drawn inside the list in a fresh frame. */
    private static List<String> rows() {
        // The tick renders a fresh frame. Only text drawn at a point inside the list's bounds
        // counts as a row.
        mc.runTick();
        AbstractWidget list = mc.screen.children().stream().filter(w -> w instanceof ObjectSelectionList)
                .findFirst().orElseThrow();
        return mc.font.drawn.stream().filter(d -> list.isMouseOver(d.x(), d.y())).map(Font.Drawn::text).toList();
    }

    private static void clickRow(String text) {
        rows();
        // Uses the frame that rows() just rendered. The click lands 4 right and 3 down from where
        // the row's text starts.
        Font.Drawn d = mc.font.drawn.stream().filter(r -> r.text().equals(text)).findFirst().orElseThrow();
        assertTrue(mc.screen.mouseClicked(d.x() + 4, d.y() + 3, 0));
    }

    private static boolean showsCurrent(String sound) {
        rows();
        // "Current: " is matched anywhere on the screen, not only inside the list.
        return mc.font.drawn.stream().anyMatch(d -> d.text().equals("Current: " + sound));
    }

    private static String saved() {
        // The value is read from the reloaded server file, so the result reflects what was written
        // to disk.
        return ServerSettings.load(TabbyChat.getInstance().getDataFolder(), "localhost").channels.get().stream()
                .filter(c -> c.getName().equals("x")).findFirst().orElseThrow().getNotifySound();
    }

    /** Sample rates of the lines open on any mixer. */
    private static List<Float> openLines() {
        // Every source line on every mixer is listed, and each line's format gives its sample
        // rate. When nothing is playing, the list is empty.
        return Arrays.stream(AudioSystem.getMixerInfo()).flatMap(i -> Arrays.stream(AudioSystem.getMixer(i)
                .getSourceLines())).map(l -> ((DataLine) l).getFormat().getSampleRate()).toList();
    }

    @Test
    void searchFiltersAsTypedIgnoringCase() {
        open("");
        // Only the first five rows are checked: the four game sounds, then Alert.wav. Other files
        // in the sounds folder may follow.
        assertEquals(List.of("mc:block.note_block.pling", "mc:entity.experience_orb.pickup", LEVELUP,
                "mc:ui.button.click", "Alert.wav"), rows().subList(0, 5));
        // "PL" matches "pling" and the "pl" in "player", ignoring case.
        type("PL");
        assertEquals(List.of("mc:block.note_block.pling", LEVELUP), rows());
        // The search is now "PLaY", which matches only the levelup sound.
        type("aY");
        assertEquals(List.of(LEVELUP), rows());
        // Four backspaces erase "PLaY".
        for (int i = 0; i < 4; i++) mc.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        type(" aLERT.w ");
        // The search " aLERT.w " still finds Alert.wav despite the surrounding spaces.
        assertEquals(List.of("Alert.wav"), rows());
        type("x");
        // An extra "x" leaves no match, and the list shows no rows.
        assertEquals(List.of(), rows());
    }

    @Test
    void doneSavesWhileCancelAndEscapeDiscard() {
        open("");
        // Clear followed by Done unsets the sound, both on the channel and in the saved file.
        click("tabbychat.sound.picker.clear");
        click("gui.done");
        assertNull(channel.getNotifySound());
        assertNull(saved());

        open("level");
        clickRow(LEVELUP);
        // The "Current" line follows the clicked row before Done is pressed.
        assertTrue(showsCurrent(LEVELUP));
        click("gui.done");
        assertEquals(LEVELUP, channel.getNotifySound());
        assertEquals(LEVELUP, saved());

        open("alert");
        // On reopening, the saved sound is shown as current, not the row picked last time.
        assertTrue(showsCurrent(LEVELUP));
        clickRow("Alert.wav");
        // Cancel closes the picker without keeping the Alert.wav choice. Escape below does the
        // same.
        click("gui.cancel");
        assertNull(mc.screen);
        open("alert");
        clickRow("Alert.wav");
        mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(mc.screen);
        assertEquals(LEVELUP, channel.getNotifySound());
        assertEquals(LEVELUP, saved());
    }

    @Test
    void testPlaysFilesOnJavaSoundAndGameSounds() throws Exception {
        // A three-second tone keeps its line open long enough to be seen.
        wav(new File(sounds, "tone.wav"), 3 * 22050);
        open("tone");
        clickRow("tone.wav");
        assertTrue(openLines().isEmpty());
        click("tabbychat.sound.picker.test");
        // Test opens exactly one line, at the file's 22050 Hz rate.
        assertEquals(List.of(22050f), openLines());
        // The clip closes itself once played.
        for (int i = 0; i < 200 && !openLines().isEmpty(); i++) Thread.sleep(50);
        assertTrue(openLines().isEmpty());

        open("orb");
        clickRow("mc:entity.experience_orb.pickup");
        click("tabbychat.sound.picker.test");
        // A game sound goes through the sound manager's played list instead of Java Sound.
        var played = mc.getSoundManager().played;
        assertEquals("minecraft:entity.experience_orb.pickup", played.get(played.size() - 1).toString());
    }

    @Test
    @Timeout(120)
    void addFileImportsThroughTheFileDialog() throws Exception {
        // The sounds folder already holds a beep.wav, so importing the new beep.wav has to pick a
        // free name, which is expected to be beep_2.wav.
        File src = new File(Files.createTempDirectory("snd").toFile(), "beep.wav"), old = new File(sounds, "beep.wav");
        wav(src, 500);
        wav(old, 200);
        // The existing file's length is kept to check that the import leaves it unchanged.
        long oldLength = old.length();
        String path = src.getAbsolutePath(); // digits, letters, '/' and '.': no shift needed

        open("beep");
        assertEquals(List.of("beep.wav"), rows());
        click("tabbychat.sound.picker.addFile");
        // Wait for the dialog and its window, then type the path as a user would.
        for (int i = 0; i < 200 && ProcessHandle.allProcesses()
                .noneMatch(p -> p.info().command().orElse("").endsWith("zenity")); i++) Thread.sleep(100);
        // Zenity running does not mean its window is ready for keys, so the test waits a further
        // three seconds.
        Thread.sleep(3000);
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        for (char c : (path + "\n").toCharArray()) {
            // Newline becomes Enter, which confirms the dialog. Other characters map to their own
            // key codes.
            int key = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
            robot.keyPress(key);
            robot.keyRelease(key);
            // After each "/", the test pauses before typing the next part of the path, giving the
            // dialog time to catch up.
            if (c == '/') Thread.sleep(300);
        }
        // Polls for up to 30 s until the imported file shows as current.
        for (int i = 0; i < 600 && !showsCurrent("beep_2.wav"); i++) Thread.sleep(50);

        assertTrue(showsCurrent("beep_2.wav"));
        assertEquals(List.of("beep.wav", "beep_2.wav"), rows());
        // The imported copy holds the same bytes as the source file.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(sounds, "beep_2.wav").toPath()));
        assertEquals(oldLength, old.length());
        click("gui.done");
        // Done stores the imported file's name as the channel's sound.
        assertEquals("beep_2.wav", channel.getNotifySound());
        // The file is deleted before its temporary folder, since a folder must be empty to delete.
        src.delete();
        src.getParentFile().delete();
    }
}
