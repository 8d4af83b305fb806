/*
 * Builds a settings panel with general chat options and a few advanced chat options, stacked as
 * titled sections of rows. Each widget starts from its setting's current value and writes changes
 * back through a setter callback. Most widgets edit the panel's own general settings object, while
 * the visibility and history rows edit the advanced settings taken from the TabbyChat singleton.
 * Every row gets its y from nextRowY() and is then handed to addRow, and the last section uses
 * addColumns to put two numeric fields side by side. The timestamp colour button is the only row
 * that saves the settings to disk itself.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.Arrays;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.settings.AdvancedSettings;
import mnm.mods.tabbychat.settings.GeneralSettings;
import mnm.mods.tabbychat.util.ChatVisibility;
import mnm.mods.tabbychat.util.TimeStamps;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class GuiSettingsGeneral extends SettingPanel<GeneralSettings> {

    public GuiSettingsGeneral() {
        // The general settings object becomes this panel's value, so the widgets below edit that
        // shared object in place.
        super(TabbyChat.getInstance().settings.general);
    }

    @Override
    protected void buildWidgets() {
        GeneralSettings s = this.value;
        // The advanced settings are not this panel's value; the widgets bound to them change the
        // shared advanced object directly.
        AdvancedSettings a = TabbyChat.getInstance().settings.advanced;
        // rowH is the height of full-width rows, fieldH is the height of text fields and colGap is
        // the gap between the two history columns.
        final int rowH = 22;
        final int fieldH = 18;
        final int colGap = 12;

        section(Component.translatable("tabbychat.settings.general.logging"));
        TcToggle logChat = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.general.logchat"),
                s.logChat.get(), s.logChat::set);
        logChat.setDescription(Component.translatable("tabbychat.settings.general.logchat.desc"));
        addRow(logChat);
        TcToggle splitLog = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.general.splitlog"),
                s.splitLog.get(), s.splitLog::set);
        splitLog.setDescription(Component.translatable("tabbychat.settings.general.splitlog.desc"));
        addRow(splitLog);

        section(Component.translatable("tabbychat.settings.general.timestamps"));
        TcToggle showTs = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.general.timestamp"),
                s.timestampChat.get(), s.timestampChat::set);
        showTs.setDescription(Component.translatable("tabbychat.settings.general.timestamp.desc"));
        addRow(showTs);
        // Each style's label is its translated name, two spaces, then the text from
        // ts.translate(). The change callback ignores the cycle argument and only stores the new
        // value.
        TcCycle<TimeStamps> styleCycle = new TcCycle<>(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.general.timestampstyle"),
                Arrays.asList(TimeStamps.values()), s.timestampStyle.get(),
                ts -> Component.translatable("tabbychat.timestamp.style." + ts.name().toLowerCase())
                        .copy().append("  ")
                        .append(Component.literal(ts.translate())),
                (cyc, v) -> s.timestampStyle.set(v));
        styleCycle.setDescription(Component.translatable("tabbychat.settings.general.timestampstyle.desc"));
        addRow(styleCycle);

        // A null colour means no custom colour is set, so the label shows the translated default
        // text. Otherwise the value is masked to its low 24 bits and printed as six uppercase hex
        // digits, e.g. 0xFF33AA00 gives "#33AA00". The label is built once, when the panel is
        // built.
        Integer currentColor = s.timestampColor.get();
        Component colorLabel = currentColor == null
                ? Component.translatable("tabbychat.color.picker.default")
                : Component.literal(String.format("#%06X", currentColor & 0xFFFFFF));
        TcButton colorBtn = new TcButton(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.general.timestampcolor").copy()
                        .append(": ").append(colorLabel),
                TcButton.Style.SECONDARY,
                btn -> {
                    Minecraft mc = Minecraft.getInstance();
                    // The picker opens over the current screen and is seeded with the colour read
                    // at click time, not the one used for the label.
                    GuiColorPicker.openForTimestampColor(mc.screen, s.timestampColor.get(), rgb -> {
                        // A null result from the picker unsets the colour, back to the default.
                        s.timestampColor.set(rgb);
                        TabbyChat tc = TabbyChat.getInstance();
                        // The whole settings set is saved as soon as the picker returns, whereas
                        // the other rows only call their setter.
                        tc.settings.save(tc.getDataFolder());
                    });
                });
        colorBtn.setDescription(Component.translatable("tabbychat.settings.general.timestampcolor.desc"));
        addRow(colorBtn);

        section(Component.translatable("tabbychat.settings.general.notifications"));
        TcToggle unread = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.general.unreadflashing"),
                s.unreadFlashing.get(), s.unreadFlashing::set);
        unread.setDescription(Component.translatable("tabbychat.settings.general.unreadflashing.desc"));
        addRow(unread);
        TcToggle unreadCounter = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.general.unreadcounter"),
                s.unreadCounter.get(), s.unreadCounter::set);
        unreadCounter.setDescription(Component.translatable("tabbychat.settings.general.unreadcounter.desc"));
        addRow(unreadCounter);

        section(Component.translatable("tabbychat.settings.advanced.visibilitySection"));
        TcToggle keepOpen = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.advanced.keepchatopen"),
                a.keepChatOpen.get(), a.keepChatOpen::set);
        keepOpen.setDescription(Component.translatable("tabbychat.settings.advanced.keepchatopen.desc"));
        addRow(keepOpen);
        TcToggle hideTag = new TcToggle(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.advanced.hidetag"),
                a.hideTag.get(), a.hideTag::set);
        hideTag.setDescription(Component.translatable("tabbychat.settings.advanced.hidetag.desc"));
        addRow(hideTag);
        // Visibility values are shown as literal lowercased enum names, not as translated text.
        TcCycle<ChatVisibility> visibility = new TcCycle<>(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.advanced.visibility"),
                Arrays.asList(ChatVisibility.values()), a.visibility.get(),
                v -> Component.literal(v.name().toLowerCase()),
                (cyc, v) -> a.visibility.set(v));
        visibility.setDescription(Component.translatable("tabbychat.settings.advanced.visibility.desc"));
        addRow(visibility);
        // The slider runs from 0 to 1, and its label formatter appends "%" to the pct value it is
        // given.
        TcSlider bgOpac = new TcSlider(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.settings.advanced.bgopacity"),
                0, 1, a.bgOpacity.get(),
                pct -> Component.literal(pct + "%"),
                a.bgOpacity::set);
        bgOpac.setDescription(Component.translatable("tabbychat.settings.advanced.bgopacity.desc"));
        addRow(bgOpac);

        section(Component.translatable("tabbychat.settings.advanced.historySection"));
        // Both history fields share this width, which is worked out for two columns separated by
        // colGap.
        int colW = columnW(2, colGap);
        // numeric(...) seeds the field with the current fade time and stores each parsed edit
        // through the setter.
        TcField fade = new TcField(columnX(0, 2, colGap), nextRowY(), colW, fieldH,
                Component.translatable("tabbychat.settings.advanced.fadetime"))
                .numeric(a.fadeTime.get(), a.fadeTime::set);
        fade.setDescription(Component.translatable("tabbychat.settings.advanced.fadetime.desc"));
        TcField histLen = new TcField(columnX(1, 2, colGap), nextRowY(), colW, fieldH,
                Component.translatable("tabbychat.settings.advanced.historylen"))
                .numeric(a.historyLen.get(), a.historyLen::set);
        histLen.setDescription(Component.translatable("tabbychat.settings.advanced.historylen.desc"));
        // Both fields read nextRowY() before addColumns is called and are added together as a
        // single row.
        addColumns(fade, histLen);
    }
}
