/*
 * Modal screen for choosing a chat channel's notification sound from the names
 * SoundNotifier.listAvailable() returns, filtered as the user types in the search box. Clicking a
 * row, Clear, or a finished import changes only currentSelection, which the rows, the list rebuild
 * and the Test button all read. The choice is written to the channel, and the server settings are
 * saved, only when Done is pressed; Cancel and onClose return to the parent screen without
 * writing. Importing opens a native file dialog on a background daemon thread, copies the chosen
 * file into the sounds folder under a name that is not taken, and then reloads the list on the
 * client thread.
 */
package mnm.mods.tabbychat.gui.settings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.extra.SoundNotifier;
import mnm.mods.util.gui.GuiUtils;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Searchable list picker for a channel's notification sound. The user can
 * mix vanilla {@code mc:...} ids and custom file names freely.
 */
public class GuiSoundPicker extends Screen {

    /**
     * The screen shown again by Done, Cancel and onClose.
     */
    private final Screen parent;
    private final ChatChannel channel;
    private List<String> allSounds = new ArrayList<>();
    private SoundList list;
    private EditBox searchBox;
    /**
     * The pending choice. It starts as the channel's current sound and is null after Clear.
     */
    private String currentSelection;

    private static final int PREFERRED_W = 560;
    private static final int PREFERRED_H = 460;
    /**
     * The modal rectangle is computed in init and read by the chrome drawer and by the status
     * flash in render.
     */
    private int modalX, modalY, modalW, modalH;

    public GuiSoundPicker(Screen parent, ChatChannel channel) {
        super(Component.translatable("tabbychat.sound.picker.title"));
        this.parent = parent;
        this.channel = channel;
        this.currentSelection = channel.getNotifySound();
    }

    @Override
    protected void init() {
        // Each side is the preferred size capped at the screen size minus 32, then raised to at
        // least 320 by 260. For example, a 300px-wide screen gives min(560, 268) = 268, which is
        // raised to 320, so modalX = (300 - 320) / 2 = -10 and the modal overhangs both edges.
        modalW = Math.min(PREFERRED_W, this.width - 32);
        modalH = Math.min(PREFERRED_H, this.height - 32);
        if (modalW < 320) modalW = 320;
        if (modalH < 260) modalH = 260;
        modalX = (this.width - modalW) / 2;
        modalY = (this.height - modalH) / 2;

        // The sound list is reloaded on every init, so a resize also picks up files added to the
        // folder.
        allSounds = SoundNotifier.listAvailable();

        final int innerX = modalX + 16;
        final int innerW = modalW - 32;
        // The content starts 36px below the modal top, the same offset the status flash uses, plus
        // 16px of padding.
        final int innerTop = modalY + 36 + 16;
        // Y of the line that shows the current sound, 22px above the 40px footer; the list ends
        // 4px above it.
        final int currentLineY = modalY + modalH - 40 - 22;
        final int innerRight = modalX + modalW - 16;
        // The chrome widget is added before the other widgets, so it is drawn underneath them.
        addRenderableWidget(new ChromeWidget(this.width, this.height, (g, mx, my, pt) -> {
            TcTheme.drawModalChrome(g, this.width, this.height, modalX, modalY, modalW, modalH);
            TcTheme.drawTitleBar(g, this.font, this.title, modalX, modalY, modalW);
            TcTheme.drawFooterBar(g, modalX, modalY + modalH, modalW);
            g.fill(innerX, currentLineY - 4, innerRight, currentLineY - 3, 0x33FFFFFF);
            // Names longer than 50 characters are cut to "..." plus their last 47 characters, 50
            // in total. A 60-character path shows substring(13).
            if (currentSelection != null) {
                String shown = currentSelection.length() > 50
                        ? "..." + currentSelection.substring(currentSelection.length() - 47)
                        : currentSelection;
                g.drawString(this.font,
                        Component.translatable("tabbychat.sound.picker.current", shown),
                        innerX, currentLineY,
                        0xFFAAAAAA, true);
            }
            // The codec hint appears only when MP3 playback is unavailable and at least one custom
            // file ends in .mp3. It is right-aligned 16px from the modal's right edge, in the
            // title bar.
            if (!SoundNotifier.isMp3SupportAvailable() && hasAnyMp3()) {
                Component hint = Component.translatable("tabbychat.sound.picker.mp3NoCodec");
                int hintW = this.font.width(hint);
                g.drawString(this.font, hint,
                        modalX + modalW - 16 - hintW,
                        modalY + 12,
                        0xFFCC9966, true);
            }
        }));

        final int searchH = 18;
        searchBox = new EditBox(this.font, innerX, innerTop, innerW, searchH,
                Component.translatable("tabbychat.sound.picker.search"));
        searchBox.setHint(Component.translatable("tabbychat.sound.picker.searchHint"));
        // Every edit to the search text rebuilds the list with the new query.
        searchBox.setResponder(this::rebuildListEntries);
        this.addRenderableWidget(searchBox);
        setInitialFocus(searchBox);

        int toolsY = innerTop + searchH + 6;
        final int toolH = 22;
        // The two tool buttons split the inner width around a 6px gap; an innerW of 528 gives
        // 261px each.
        int toolBtnW = (innerW - 6) / 2;
        addRenderableWidget(new TcButton(innerX, toolsY, toolBtnW, toolH,
                Component.translatable("tabbychat.sound.picker.openFolder"),
                TcButton.Style.SECONDARY,
                b -> openSoundsFolder()));
        addRenderableWidget(new TcButton(innerX + toolBtnW + 6, toolsY, toolBtnW, toolH,
                Component.translatable("tabbychat.sound.picker.addFile"),
                TcButton.Style.SECONDARY,
                b -> promptForFileImport()));

        // The list fills the space from 8px below the tool buttons down to 4px above the
        // current-sound line, and each row is the font height plus 6px.
        int listTop = toolsY + toolH + 8;
        int listBottom = currentLineY - 4;
        list = new SoundList(this.minecraft, innerW, listBottom - listTop, listTop, this.font.lineHeight + 6);
        list.setX(innerX);
        this.addRenderableWidget(list);
        // The initial unfiltered fill has to come after list is assigned, because
        // rebuildListEntries calls into it.
        rebuildListEntries("");

        // Cap button widths so they aren't stretched on wide windows. Picks
        // a balanced width that fits four buttons across the modal.
        final int btnH = 22, btnGap = 4;
        int totalBtnArea = modalW - 32;
        // Four buttons share the inner width minus three gaps, and the width is clamped to 50..80.
        // With modalW 560: (528 - 12) / 4 = 129, clamped to 80. With modalW 320: (288 - 12) / 4 =
        // 69.
        int btnW = Math.min(80, Math.max(50, (totalBtnArea - 3 * btnGap) / 4));
        // The buttons are centred vertically in the 40px footer: (40 - 22) / 2 = 9px down.
        int btnY = modalY + modalH - 40 + (40 - btnH) / 2;
        // The buttons are laid out right to left: Done on the far right, then Cancel, Clear and
        // Test, each moved left by btnW plus the gap.
        int btnX = modalX + modalW - btnW - 16;
        addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("gui.done"),
                TcButton.Style.PRIMARY,
                b -> {
                    // This is the only place the selection reaches the channel. Server settings
                    // are saved only when they exist; otherwise the change stays in memory.
                    channel.setNotifySound(currentSelection);
                    TabbyChat tc = TabbyChat.getInstance();
                    if (tc.serverSettings != null) {
                        tc.serverSettings.save(tc.getDataFolder());
                    }
                    onClose();
                }));
        btnX -= btnW + btnGap;
        addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("gui.cancel"),
                TcButton.Style.SECONDARY,
                b -> this.minecraft.setScreen(parent)));
        btnX -= btnW + btnGap;
        addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("tabbychat.sound.picker.clear"),
                TcButton.Style.SECONDARY,
                b -> { currentSelection = null; list.setSelected(null); }));
        btnX -= btnW + btnGap;
        addRenderableWidget(new TcButton(btnX, btnY, btnW, btnH,
                Component.translatable("tabbychat.sound.picker.test"),
                TcButton.Style.SECONDARY,
                b -> SoundNotifier.play(currentSelection)));
    }

    /** Reveal the sound folder in the host OS file manager. */
    private void openSoundsFolder() {
        // Any failure, including a Throwable that is not an Exception, is logged and shown as a
        // status flash instead of escaping the button handler.
        try {
            File dir = SoundNotifier.getSoundsFolder();
            Util.getPlatform().openFile(dir);
        } catch (Throwable t) {
            TabbyChat.getLogger().warn("Failed to open sounds folder", t);
            flashStatus(Component.translatable("tabbychat.sound.picker.openFolderFailed"));
        }
    }

    /**
     * Native file-picker import. Uses TinyFD's {@code tinyfd_openFileDialog}
     * so the OS-native dialog comes up. Runs off the render thread because
     * TinyFD calls are blocking — we don't want to freeze the game while the
     * user picks a file.
     */
    private void promptForFileImport() {
        // The sounds folder is resolved on the render thread before the worker starts, and the
        // worker only reads it.
        File destDir = SoundNotifier.getSoundsFolder();
        // Capture before launching the worker so the results can be folded
        // back into the picker on the main thread.
        Minecraft client = this.minecraft;
        Thread t = new Thread(() -> {
            try {
                String picked;
                // The LWJGL stack frame is thread-local, and the filter strings it holds are
                // released when this block exits after the dialog returns.
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    // Six filter patterns are written; flip() sets the limit to six, so the native
                    // call sees exactly those entries.
                    PointerBuffer filters = stack.mallocPointer(6);
                    filters.put(stack.UTF8("*.wav"));
                    filters.put(stack.UTF8("*.ogg"));
                    filters.put(stack.UTF8("*.mp3"));
                    filters.put(stack.UTF8("*.aiff"));
                    filters.put(stack.UTF8("*.aif"));
                    filters.put(stack.UTF8("*.au"));
                    filters.flip();
                    String title = Component.translatable("tabbychat.sound.picker.addFile.title").getString();
                    // Start in the sounds folder (dir only, no file name)
                    String startDir = destDir.getAbsolutePath() + File.separator;
                    picked = TinyFileDialogs.tinyfd_openFileDialog(
                            title, startDir, filters,
                            "Audio files (*.wav, *.ogg, *.mp3, *.aiff, *.au)",
                            false);
                }
                // When no file is chosen (null or empty path), or the path is not a regular file,
                // the worker ends without any status message.
                if (picked == null || picked.isEmpty()) return;
                File src = new File(picked);
                if (!src.isFile()) return;
                File dest = new File(destDir, src.getName());
                // A clash gets a numeric suffix before the extension: if "beep.wav" exists, it
                // tries "beep_2.wav", then "beep_3.wav", and so on. A name whose only dot is at
                // index 0 keeps it in the stem, so ".wav" becomes ".wav_2".
                if (dest.exists()) {
                    // Avoid silent overwrite: add a numeric suffix.
                    String base = src.getName();
                    int dot = base.lastIndexOf('.');
                    String stem = dot > 0 ? base.substring(0, dot) : base;
                    String ext = dot > 0 ? base.substring(dot) : "";
                    int i = 2;
                    while (dest.exists()) {
                        dest = new File(destDir, stem + "_" + i + ext);
                        i++;
                    }
                }
                // Without a replace option, Files.copy fails if the target appeared after the
                // existence check; that error reaches the catch below.
                Files.copy(src.toPath(), dest.toPath());
                String addedName = dest.getName();
                // Hop back to the render thread to update the list/status UI.
                client.execute(() -> {
                    this.allSounds = SoundNotifier.listAvailable();
                    rebuildListEntries(searchBox != null ? searchBox.getValue() : "");
                    // Auto-select + flash so the user sees the result.
                    this.currentSelection = addedName;
                    flashStatus(Component.translatable("tabbychat.sound.picker.imported", addedName));
                });
            } catch (Throwable err) {
                TabbyChat.getLogger().warn("Failed to import sound file", err);
                client.execute(() -> flashStatus(Component.translatable("tabbychat.sound.picker.importFailed")));
            }
        }, "TabbyChat-SoundImport");
        // As a daemon, a dialog that is still open does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Flash status. The picker has no status line in its layout, so we
     *  briefly overlay it in the top-right of the modal. */
    private Component statusFlash;
    /**
     * The wall-clock time in milliseconds until which render draws the flash; flashStatus sets it
     * 3000ms ahead.
     */
    private long statusFlashUntil = 0;
    private void flashStatus(Component msg) {
        this.statusFlash = msg;
        this.statusFlashUntil = System.currentTimeMillis() + 3000;
    }

    private void rebuildListEntries(String query) {
        // The query is lowercased with Locale.ROOT and trimmed, and replaceWith lowercases each
        // name the same way, so matching is a case-insensitive substring test. An empty query
        // lists every sound.
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        list.replaceWith(allSounds, q);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The flash is drawn after super.render, so it sits on top of the widgets.
        super.render(g, mouseX, mouseY, partialTick);
        if (statusFlash != null && System.currentTimeMillis() < statusFlashUntil) {
            int sw = font.width(statusFlash) + 12;
            int sh = font.lineHeight + 8;
            // The flash box is right-aligned 16px inside the modal, 4px below the title bar.
            int sx = modalX + modalW - sw - 16;
            int sy = modalY + 36 + 4;
            GuiUtils.fillRounded(g, sx, sy, sx + sw, sy + sh, 0xFF2A2A2A);
            TcTheme.drawBorder(g, sx, sy, sw, sh, 0xFFFFCC55);
            g.drawString(font, statusFlash, sx + 6, sy + 4, 0xFFFFFFFF, true);
        }
    }

    private boolean hasAnyMp3() {
        for (String s : allSounds) {
            // Names starting with "mc:" are vanilla sound ids, not files, so they are skipped.
            if (s.startsWith("mc:")) continue;
            if (s.toLowerCase(Locale.ROOT).endsWith(".mp3")) return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }

    private class SoundList extends ObjectSelectionList<SoundEntry> {
        SoundList(Minecraft mc, int width, int height, int y, int itemHeight) {
            super(mc, width, height, y, itemHeight);
        }

        /**
         * Rebuilds the rows from source in order, keeping names that contain the query. The entry
         * equal to currentSelection is selected again, so the highlight survives filtering.
         */
        void replaceWith(List<String> source, String lowercaseQuery) {
            this.clearEntries();
            for (String s : source) {
                if (!lowercaseQuery.isEmpty()
                        && !s.toLowerCase(Locale.ROOT).contains(lowercaseQuery)) continue;
                SoundEntry e = new SoundEntry(s);
                this.addEntry(e);
                if (s.equals(currentSelection)) {
                    this.setSelected(e);
                }
            }
        }
    }

    private class SoundEntry extends ObjectSelectionList.Entry<SoundEntry> {
        final String value;

        SoundEntry(String value) { this.value = value; }

        @Override
        public Component getNarration() { return Component.literal(value); }

        @Override
        public void render(GuiGraphics g, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            // The highlight comes from currentSelection, not from the list's own selected entry.
            boolean selected = value.equals(currentSelection);
            if (selected) {
                g.fill(left, top, left + width, top + height, 0x40FFCC55);
                g.fill(left, top, left + 2, top + height, 0xFFFFCC55);
            } else if (hovered) {
                g.fill(left, top, left + width, top + height, 0xFF3A3A3A);
            }
            // Text is gold when selected, white when hovered and grey otherwise.
            int color = selected ? 0xFFFFCC55 : (hovered ? 0xFFFFFFFF : 0xFFAAAAAA);
            g.drawString(font, value, left + 6, top + 4, color, true);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only the left button (0) selects a row; other buttons are left unhandled.
            if (button != 0) return false;
            currentSelection = value;
            list.setSelected(this);
            return true;
        }
    }
}
