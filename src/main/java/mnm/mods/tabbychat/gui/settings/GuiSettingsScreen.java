package mnm.mods.tabbychat.gui.settings;

import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.util.gui.GuiUtils;
import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Modal settings screen showing one panel at a time, picked with the tab buttons at the top. The
 * panel's rows scroll in a viewport; the hovered row's description shows in the footer.
 */
public class GuiSettingsScreen extends Screen {

    private static final String[] TABS = {"tabbychat.settings.general", "tabbychat.settings.info"};

    /**
     * The panels match TABS index for index, and shown indexes both arrays.
     */
    private final SettingPanel<?>[] panels = {new GuiSettingsGeneral(), new GuiInfoScreen()};
    // Kept across init(), which runs again when the colour picker returns here.
    private int shown = 0;
    private int scrollOffset = 0;

    private int modalX, modalY, modalW, modalH;
    private int viewportTop, viewportBottom;
    private int descW;
    private final List<Integer> layoutY = new ArrayList<>();

    public GuiSettingsScreen() {
        super(Component.translatable("tabbychat.settings.title"));
    }

    @Override
    protected void init() {
        modalW = TcTheme.modalWidth(this.width);
        modalH = TcTheme.modalHeight(this.height);
        modalX = (this.width - modalW) / 2;
        modalY = (this.height - modalH) / 2;

        // Tabs sit 8px below the 36px title bar and its divider; the rows run from 8px below the
        // tabs to 8px above the 40px footer.
        int tabY = modalY + 36 + 1 + 8, btnH = 20, gap = 8;
        viewportTop = tabY + btnH + gap;
        viewportBottom = modalY + modalH - 40 - gap;

        this.addRenderableWidget(new ChromeWidget(this.width, this.height, this::drawChrome));

        // Two tabs share the width inside the 16px paddings and the gap, at most 100px each. At
        // modalW 420 each would get 190, so each gets 100.
        int tabW = Math.min(100, (modalW - 32 - gap) / 2);
        for (int i = 0; i < TABS.length; i++) {
            int tab = i;
            this.addRenderableWidget(new TcButton(modalX + 16 + i * (tabW + gap), tabY, tabW, btnH,
                    Component.translatable(TABS[i]),
                    i == shown ? TcButton.Style.PRIMARY : TcButton.Style.SECONDARY, b -> show(tab)));
        }

        // Rows are built at unscrolled positions from the viewport top; scrollTo moves them.
        SettingPanel<?> panel = panels[shown];
        panel.build(modalX + 16, viewportTop, modalW - 32);
        // init runs again on every tab switch and on every return from the picker. Each entry
        // matches the widget at the same index and is read before scrollTo moves it.
        layoutY.clear();
        for (AbstractWidget w : panel.getWidgets()) {
            layoutY.add(w.getY());
            this.addRenderableWidget(w);
        }
        // The kept offset is clamped again, in case the content height has changed.
        scrollTo(scrollOffset);

        int btnW = Math.min(120, (modalW - 32 - gap) / 2);
        // The description gets the footer width left of Done.
        descW = modalW - 32 - btnW - gap;
        this.addRenderableWidget(new TcButton(modalX + modalW - 16 - btnW, modalY + modalH - 40 + (40 - btnH) / 2,
                btnW, btnH, Component.translatable("gui.done"), TcButton.Style.PRIMARY, b -> onClose()));
    }

    private void show(int tab) {
        shown = tab;
        // The new panel's rows have their own layout, so the old offset does not apply.
        scrollOffset = 0;
        init(this.minecraft, this.width, this.height);
    }

    private int maxScroll() {
        // The content height beyond the viewport. With 400px of content and a 180px viewport, that
        // is 220.
        return Math.max(0, panels[shown].getContentHeight() - (viewportBottom - viewportTop));
    }

    /**
     * Places each row at its layout y minus the offset. With nothing to clip the drawing, only
     * rows wholly inside the viewport are shown, and hidden rows take no input.
     */
    private void scrollTo(int offset) {
        scrollOffset = Math.max(0, Math.min(maxScroll(), offset));
        List<AbstractWidget> rows = panels[shown].getWidgets();
        for (int i = 0; i < rows.size(); i++) {
            AbstractWidget w = rows.get(i);
            w.setY(layoutY.get(i) - scrollOffset);
            boolean in = inViewport(w.getY(), w.getHeight());
            w.visible = in;
            w.active = in;
        }
    }

    private boolean inViewport(int y, int h) {
        return y >= viewportTop && y + h <= viewportBottom;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // 16px per notch over the viewport when the panel overflows it.
        if (mouseY >= viewportTop && mouseY < viewportBottom && maxScroll() > 0) {
            // Only the wheel's direction counts, so each event moves 16px. Scrolling up (positive)
            // lowers the offset.
            scrollTo(scrollOffset - (int) Math.signum(scrollY) * 16);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void drawChrome(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TcTheme.drawModalChrome(g, this.width, this.height, modalX, modalY, modalW, modalH);
        TcTheme.drawTitleBar(g, this.font, this.title, modalX, modalY, modalW);
        TcTheme.drawFooterBar(g, modalX, modalY + modalH, modalW);

        SettingPanel<?> panel = panels[shown];
        for (SettingPanel.Section s : panel.getSections()) {
            // Section headers scroll with the rows and hide on the same rule.
            int drawY = s.y() - scrollOffset;
            if (inViewport(drawY, this.font.lineHeight)) {
                TcTheme.drawSectionHeader(g, this.font, s.title(), modalX + 16, drawY, modalW - 32);
            }
        }

        // The hovered row's description, up to three lines left of the Done button.
        for (AbstractWidget w : panel.getWidgets()) {
            if (w.isMouseOver(mouseX, mouseY) && w instanceof TcWidget tw && tw.getDescription() != null) {
                List<FormattedCharSequence> lines = this.font.split(tw.getDescription(), descW);
                int n = Math.min(3, lines.size());
                // The lines are centred vertically in the 40px footer.
                int y = modalY + modalH - 40 + (40 - n * this.font.lineHeight) / 2;
                for (int i = 0; i < n; i++) {
                    g.drawString(this.font, lines.get(i), modalX + 16, y + i * this.font.lineHeight, 0xFFAAAAAA, true);
                }
            }
        }

        int max = maxScroll();
        if (max > 0) {
            // A thumb in the right padding, sized to the visible fraction, at least 20px.
            int trackX = modalX + modalW - 12, trackH = viewportBottom - viewportTop;
            // With a 180px track and 400px of content, the thumb is 81px. It is never shorter than
            // 20px or taller than the track.
            int thumbH = Math.min(trackH, Math.max(20, trackH * trackH / panel.getContentHeight()));
            // Offset 0 puts the thumb at the top, and max puts it at the bottom.
            int thumbY = viewportTop + scrollOffset * (trackH - thumbH) / max;
            g.fill(trackX, viewportTop, trackX + 4, viewportBottom, 0x40000000);
            GuiUtils.fillRounded(g, trackX, thumbY, trackX + 4, thumbY + thumbH, 0xFFFFCC55);
        }
    }

    /** Done and Escape both save the settings and close. */
    @Override
    public void onClose() {
        TabbyChat tc = TabbyChat.getInstance();
        tc.settings.save(tc.getDataFolder());
        // Passing null leaves every screen and returns to the game.
        this.minecraft.setScreen(null);
    }
}
