/*
 * Builds a modal form for creating a chat channel, with text fields, toggles, a cycle and picker
 * buttons laid out in one scrolling column. Done turns those values into a channel, its extra
 * settings and an optional filter. init places every body widget at its full-list position and
 * records each y. applyScrollOffset then shifts them by the scroll offset and hides those outside
 * the viewport, and drawChrome paints section headers and the scrollbar with the same offset.
 * Toggle and cycle values live in fields set by callbacks, while field text is read only when
 * createAndClose runs.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.extra.SoundNotifier;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AddChannelScreen extends Screen {

    private TcField nameBox;
    /**
     * Passed to getChannel and picks the "@" prefix over "#" for the filter's channel entry.
     */
    private boolean pm = false;

    private TcField filterPattern;
    private boolean regex = true;

    private TcField aliasBox;
    private TcField prefixBox;
    private boolean prefixHidden = false;

    /**
     * Holds one of the cycle's values "inherit", "on" or "off"; createAndClose maps every value
     * but "on" and "off" to null.
     */
    private String flashMode = "inherit";
    /**
     * Null means no custom color, and the button label then shows the translated default text.
     */
    private Integer tabColor = null;
    private TcField historyBox;
    /**
     * Null means no sound, and the label then shows the translated "none" text.
     */
    private String notifySound = null;
    private TcField commandBox;

    private int modalX, modalY, modalW, modalH;
    /**
     * Pixels the body is scrolled up, from 0 to maxScroll(). init does not reset it, so returning
     * from a picker keeps the position.
     */
    private int scrollOffset = 0;
    /**
     * Height of the laid-out body, from viewportTop to just past the last row's gap.
     */
    private int contentHeight = 0;
    private int viewportTop, viewportBottom;

    // Widgets at their "full-list" positions (y relative to layout, not viewport).
    private final List<AbstractWidget> bodyWidgets = new ArrayList<>();
    /**
     * Parallel to bodyWidgets: entry i is the unscrolled y of widget i, so both lists must be
     * filled in the same order.
     */
    private final List<Integer> originalY = new ArrayList<>();

    public AddChannelScreen() {
        super(Component.translatable("tabbychat.addchannel.title"));
    }

    @Override
    protected void init() {
        super.init();
        // init runs again each time a picker returns to this screen, so the old widgets, positions
        // and section marks must go or they would be duplicated.
        this.clearWidgets();
        bodyWidgets.clear();
        originalY.clear();
        sectionMarks.clear();

        modalW = TcTheme.modalWidth(this.width);
        modalH = TcTheme.modalHeight(this.height);
        modalX = (this.width - modalW) / 2;
        modalY = (this.height - modalH) / 2;

        // The bottom bound leaves the last 40 pixels for the footer, where the buttons are
        // centred, plus 12 for the help line drawn at modalY + modalH - 52.
        viewportTop = modalY + 36 + 1 + 16;
        viewportBottom = modalY + modalH - 40 - 16 - 12;

        // Added first, so its chrome is painted beneath every widget added later.
        this.addRenderableWidget(new ChromeWidget(this.width, this.height, this::drawChrome));

        int contentX = modalX + 16;
        int contentW = modalW - 32;
        int rowH = 22;
        int fieldH = 18;
        int rowGap = 6;
        int sectionGap = 12;

        // rowY is a running cursor: each row is placed at it, then it moves down by that row's
        // height plus rowGap.
        int rowY = viewportTop;
        rowY = section(contentX, rowY, contentW, Component.translatable("tabbychat.addchannel.identitySection"));
        nameBox = addBodyField(new TcField(contentX, rowY, contentW, fieldH,
                Component.translatable("tabbychat.addchannel.name")).text(keep(nameBox), v -> {}));
        setInitialFocus(nameBox);
        rowY += TcField.totalHeight(fieldH) + rowGap;
        addBodyWidget(new TcToggle(contentX, rowY, contentW, rowH,
                Component.translatable("tabbychat.addchannel.pm"), pm, v -> pm = v));
        rowY += rowH + rowGap;

        // sectionGap separates sections on top of the last row's rowGap.
        rowY += sectionGap;
        rowY = section(contentX, rowY, contentW, Component.translatable("tabbychat.addchannel.routingSection"));
        filterPattern = addBodyField(new TcField(contentX, rowY, contentW, fieldH,
                Component.translatable("tabbychat.addchannel.pattern")).text(keep(filterPattern), v -> {}));
        rowY += TcField.totalHeight(fieldH) + rowGap;
        addBodyWidget(new TcToggle(contentX, rowY, contentW, rowH,
                Component.translatable("tabbychat.addchannel.regex"), regex, v -> regex = v));
        rowY += rowH + rowGap;

        rowY += sectionGap;
        rowY = section(contentX, rowY, contentW, Component.translatable("tabbychat.settings.channel.identitySection"));
        aliasBox = addBodyField(new TcField(contentX, rowY, contentW, fieldH,
                Component.translatable("tabbychat.settings.channel.alias")).text(keep(aliasBox), v -> {}));
        rowY += TcField.totalHeight(fieldH) + rowGap;
        prefixBox = addBodyField(new TcField(contentX, rowY, contentW, fieldH,
                Component.translatable("tabbychat.settings.channel.prefix")).text(keep(prefixBox), v -> {}));
        rowY += TcField.totalHeight(fieldH) + rowGap;
        addBodyWidget(new TcToggle(contentX, rowY, contentW, rowH,
                Component.translatable("tabbychat.settings.channel.prefixhidden"), prefixHidden, v -> prefixHidden = v));
        rowY += rowH + rowGap;

        rowY += sectionGap;
        rowY = section(contentX, rowY, contentW, Component.translatable("tabbychat.settings.channel.appearanceSection"));
        addBodyWidget(
                new TcCycle<String>(contentX, rowY, contentW, rowH,
                        Component.translatable("tabbychat.settings.channel.flash"),
                        Arrays.asList("inherit", "on", "off"), flashMode,
                        v -> Component.translatable("tabbychat.settings.channel.flash." + v),
                        (c, v) -> flashMode = v));
        rowY += rowH + rowGap;
        // The label depends on tabColor, so it is rebuilt in render after the color picker returns
        // rather than being set once here.
        // store for label refresh
        this.tabColorBtnRef = (TcButton) addBodyWidget(new TcButton(contentX, rowY, contentW, rowH,
                buildTabColorLabel(), TcButton.Style.SECONDARY, btn ->
                GuiColorPicker.openForTabColor(this, tabColor, rgb -> tabColor = rgb)));
        rowY += rowH + rowGap;

        rowY += sectionGap;
        rowY = section(contentX, rowY, contentW, Component.translatable("tabbychat.settings.channel.behaviorSection"));
        // The predicate accepts only digit strings, the empty one included, so createAndClose sees
        // at most a non-numeric parse failure from overflow.
        historyBox = addBodyField(new TcField(contentX, rowY, contentW, fieldH,
                Component.translatable("tabbychat.settings.channel.history"))
                .filtered(keep(historyBox), t -> t.matches("\\d*"), v -> {}));
        rowY += TcField.totalHeight(fieldH) + rowGap;
        this.notifySoundBtnRef = (TcButton) addBodyWidget(new TcButton(contentX, rowY, contentW, rowH,
                buildSoundLabel(), TcButton.Style.SECONDARY, btn -> openSoundPicker()));
        rowY += rowH + rowGap;
        addBodyWidget(new TcButton(contentX, rowY, contentW, rowH,
                Component.translatable("tabbychat.settings.channel.testSound"),
                TcButton.Style.SECONDARY, btn -> SoundNotifier.play(notifySound)));
        rowY += rowH + rowGap;
        commandBox = addBodyField(new TcField(contentX, rowY, contentW, fieldH,
                Component.translatable("tabbychat.settings.channel.command")).text(keep(commandBox), v -> {}));
        rowY += TcField.totalHeight(fieldH) + rowGap;

        // For example, if the last row ends at viewportTop + 400, contentHeight is 400, and with a
        // 250-pixel viewport maxScroll() is 150.
        contentHeight = rowY - viewportTop;

        // Register body widgets and remember their layout positions for scrolling.
        for (AbstractWidget w : bodyWidgets) {
            // Records the unscrolled position before any offset is applied.
            originalY.add(w.getY());
            addRenderableWidget(w);
        }
        // Runs once, at the kept offset clamped to the new layout, so rows outside the viewport are
        // hidden and inactive from the first frame.
        applyScrollOffset(Math.min(scrollOffset, maxScroll()));

        int btnH = 20, btnGap = 8;
        // For example, with modalW 300: (300 - 32 - 8) / 2 = 130, so btnW is 120. Done starts at
        // modalX + 164 and Cancel at modalX + 36.
        int btnW = Math.min(120, (modalW - 32 - btnGap) / 2);
        int btnY = modalY + modalH - 40 + (40 - btnH) / 2;
        int btnDoneX = modalX + modalW - 16 - btnW;
        int btnCancelX = btnDoneX - btnGap - btnW;
        this.addRenderableWidget(new TcButton(btnCancelX, btnY, btnW, btnH,
                Component.translatable("gui.cancel"), TcButton.Style.SECONDARY, b -> onClose()));
        this.addRenderableWidget(new TcButton(btnDoneX, btnY, btnW, btnH,
                Component.translatable("gui.done"), TcButton.Style.PRIMARY, b -> createAndClose()));
    }

    /**
     * Only collects the widget; it is registered in init's loop after layout, and it is returned
     * so callers can keep a typed reference.
     */
    private AbstractWidget addBodyWidget(AbstractWidget w) { bodyWidgets.add(w); return w; }
    private TcField addBodyField(TcField f) { bodyWidgets.add(f); return f; }
    /** What was typed before init ran again, so returning from a picker keeps it. */
    private static String keep(TcField f) { return f == null ? "" : f.getValue(); }
    /**
     * Records a header at the current y and returns the y just below it (line height plus 6),
     * where the first row of the section starts.
     */
    private int section(int x, int y, int w, Component title) {
        sectionMarks.add(new SectionMark(title, y, x, w));
        return y + this.font.lineHeight + 6;
    }

    /**
     * Kept so render can rebuild these labels after a picker changes tabColor or notifySound.
     */
    private TcButton tabColorBtnRef;
    private TcButton notifySoundBtnRef;

    private record SectionMark(Component title, int y, int x, int width) {}
    /**
     * Stores unscrolled y values; drawChrome subtracts scrollOffset when painting.
     */
    private final List<SectionMark> sectionMarks = new ArrayList<>();

    /**
     * Callers clamp offset to 0..maxScroll(). A widget stays shown and active if any part overlaps
     * the viewport. For example, original y 300 with offset 50 gives y 250; with viewportBottom
     * 240 it is hidden and inactive, so it cannot be clicked.
     */
    private void applyScrollOffset(int offset) {
        scrollOffset = offset;
        for (int i = 0; i < bodyWidgets.size() && i < originalY.size(); i++) {
            AbstractWidget w = bodyWidgets.get(i);
            int newY = originalY.get(i) - offset;
            w.setY(newY);
            int wb = newY + w.getHeight();
            boolean inViewport = wb > viewportTop && newY < viewportBottom;
            w.visible = inViewport;
            w.active = inViewport;
        }
    }

    /**
     * Zero when the content fits, which also disables wheel scrolling and the scrollbar.
     */
    private int maxScroll() {
        int viewportH = viewportBottom - viewportTop;
        return Math.max(0, contentHeight - viewportH);
    }

    private Component buildTabColorLabel() {
        // The mask drops the alpha byte, so 0xFF112233 shows as #112233.
        String shown = tabColor == null
                ? Component.translatable("tabbychat.color.picker.default").getString()
                : String.format("#%06X", tabColor & 0xFFFFFF);
        return Component.literal(
                Component.translatable("tabbychat.settings.channel.color").getString()
                + ": " + shown);
    }

    private Component buildSoundLabel() {
        String shown = notifySound == null
                ? Component.translatable("tabbychat.settings.channel.notifySound.none").getString()
                : notifySound;
        // Long names keep their last 25 characters after "...", so the shown part is at most 28
        // characters.
        if (shown.length() > 28) shown = "..." + shown.substring(shown.length() - 25);
        return Component.literal(
                Component.translatable("tabbychat.settings.channel.notifySound").getString()
                + ": " + shown);
    }

    /**
     * The picker edits a temporary ChatChannel, and its overridden onClose copies the chosen sound
     * back before reopening this screen, which runs init again.
     */
    private void openSoundPicker() {
        // Temporarily use a throwaway channel object to carry the picked value.
        ChatChannel holder = new ChatChannel("__add_screen_tmp__", false);
        holder.setNotifySound(notifySound);
        this.minecraft.setScreen(new GuiSoundPicker(this, holder) {
            @Override
            public void onClose() {
                AddChannelScreen.this.notifySound = holder.getNotifySound();
                AddChannelScreen.this.minecraft.setScreen(AddChannelScreen.this);
            }
        });
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolls only with the pointer inside the viewport and content overflowing; otherwise the
        // event goes to the default handling.
        if (mouseY >= viewportTop && mouseY < viewportBottom && maxScroll() > 0) {
            int step = 16;
            // Each notch moves 16 pixels against the sign of scrollY, so wheel-up lowers the
            // offset. For example, offset 10 with scrollY 1 gives max(0, 10 - 16) = 0.
            int newOffset = Math.max(0, Math.min(maxScroll(), scrollOffset - (int) Math.signum(scrollY) * step));
            applyScrollOffset(newOffset);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Labels are rebuilt every frame because the picker callbacks change tabColor and
        // notifySound without touching the buttons.
        if (tabColorBtnRef != null) tabColorBtnRef.setMessage(buildTabColorLabel());
        if (notifySoundBtnRef != null) notifySoundBtnRef.setMessage(buildSoundLabel());
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawChrome(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TcTheme.drawModalChrome(g, this.width, this.height, modalX, modalY, modalW, modalH);
        TcTheme.drawTitleBar(g, this.font, this.title, modalX, modalY, modalW);
        TcTheme.drawFooterBar(g, modalX, modalY + modalH, modalW);

        int headerH = this.font.lineHeight;
        for (SectionMark s : sectionMarks) {
            int drawY = s.y - scrollOffset;
            // A header is drawn only if its line overlaps the viewport.
            if (drawY + headerH > viewportTop && drawY < viewportBottom) {
                TcTheme.drawSectionHeader(g, this.font, s.title, s.x, drawY, s.width);
            }
        }

        Component help = Component.translatable("tabbychat.addchannel.help");
        int helpY = modalY + modalH - 40 - 12;
        g.drawString(font, help,
                modalX + (modalW - font.width(help)) / 2, helpY, 0xFFAAAAAA, true);

        int max = maxScroll();
        if (max > 0) {
            // The track sits in the modal's right padding, 4 pixels in from the content edge.
            int trackX = modalX + modalW - 16 + 4;
            int trackW = 4;
            int trackH = viewportBottom - viewportTop;
            g.fill(trackX, viewportTop, trackX + trackW, viewportBottom, 0x40000000);
            // The thumb is proportional to the visible share. For example, a 250-pixel track with
            // 400 content gives 250 * 250 / 400 = 156, never below 20 and capped at the track
            // height.
            int thumbH = Math.max(20, trackH * trackH / Math.max(1, contentHeight));
            if (thumbH > trackH) thumbH = trackH;
            // For example, offset 75 of max 150 puts the thumb at viewportTop + 75 * (250 - 156) /
            // 150 = viewportTop + 47.
            int thumbY = viewportTop + scrollOffset * (trackH - thumbH) / max;
            GuiUtils.fillRounded(g, trackX, thumbY, trackX + trackW, thumbY + thumbH,
                    0xFFFFCC55);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void createAndClose() {
        String n = nameBox.getValue().trim();
        // A blank name closes the form without creating anything.
        if (n.isEmpty()) { onClose(); return; }

        // The channel is added and made active before the extra settings are applied to it.
        Channel ch = TabbyChat.getInstance().getChat().getChannel(n, pm);
        TabbyChat.getInstance().getChat().addChannel(ch);
        TabbyChat.getInstance().getChat().setActiveChannel(ch);

        // Apply extended identity / appearance / behavior settings.
        String alias = aliasBox.getValue().trim();
        // Empty inputs leave the channel's existing value. Only alias is trimmed; prefix and
        // command are kept exactly as typed.
        if (!alias.isEmpty()) ch.setAlias(alias);
        String prefix = prefixBox.getValue();
        if (!prefix.isEmpty()) ch.setPrefix(prefix);
        ch.setPrefixHidden(prefixHidden);
        String cmd = commandBox.getValue();
        if (!cmd.isEmpty()) ch.setCommand(cmd);
        // Flash, color, history and sound are set only when the channel is a ChatChannel.
        if (ch instanceof ChatChannel cc) {
            switch (flashMode) {
                case "on": cc.setFlashOnUnread(true); break;
                case "off": cc.setFlashOnUnread(false); break;
                default: cc.setFlashOnUnread(null);
            }
            cc.setTabColor(tabColor);
            String hist = historyBox.getValue().trim();
            if (!hist.isEmpty()) {
                try {
                    int v = Integer.parseInt(hist);
                    // Zero is skipped, and a value too large for int is dropped by the catch
                    // below.
                    if (v > 0) cc.setHistoryLimit(v);
                } catch (NumberFormatException ignored) {}
            }
            cc.setNotifySound(notifySound);
        }

        String pat = filterPattern.getValue().trim();
        // The filter is created only when there are server settings to hold it.
        if (!pat.isEmpty() && TabbyChat.getInstance().serverSettings != null) {
            try {
                UserFilter filter = new UserFilter();
                filter.setName("Auto: " + n);
                filter.getSettings().setRegex(regex);
                filter.getSettings().setRaw(true);
                // The filter targets this channel as "@name" for PM channels or "#name" otherwise.
                filter.getSettings().getChannels().add((pm ? "@" : "#") + n);
                filter.setPattern(pat);
                TabbyChat.getInstance().serverSettings.filters.get().add(filter);
            } catch (Exception ex) {
                TabbyChat.getLogger().warn("Invalid filter pattern: {}", ex.getMessage());
            }
        }
        // Persist the channel and filter settings.
        TabbyChat tc = TabbyChat.getInstance();
        if (tc.serverSettings != null) {
            // Saves the channel settings and any new filter together.
            tc.serverSettings.save(tc.getDataFolder());
        }
        onClose();
    }

    /**
     * Cancel, a blank name and a finished create all leave to no screen rather than to a previous
     * one.
     */
    public void onClose() {
        this.minecraft.setScreen(null);
    }
}
