package mnm.mods.tabbychat.gui.settings;

import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Colours and drawing helpers shared by the settings screens and their widgets.
 */
public final class TcTheme {

    public static final int ACCENT = 0xFFFFCC55;
    public static final int TEXT = 0xFFFFFFFF;
    public static final int MUTED = 0xFFAAAAAA;
    public static final int ROW = 0xFF333333;
    public static final int ROW_HOVER = 0xFF3A3A3A;
    public static final int BORDER = 0xFF555555;
    public static final int BAR = 0xFF222222;
    public static final int PANEL = 0xFF2A2A2A;

    private TcTheme() {}

    /** Up to 420px, keeping 16px free on each side. */
    public static int modalWidth(int screenW) {
        // A 300px-wide screen gives 268, and anything from 452 up gives 420.
        return Math.min(420, screenW - 32);
    }

    /** Up to 300px, keeping 16px free above and below. */
    public static int modalHeight(int screenH) {
        return Math.min(300, screenH - 32);
    }

    /** Dims the screen behind the modal, then draws its shadow, panel and border. */
    public static void drawModalChrome(GuiGraphics g, int screenW, int screenH, int x, int y, int w, int h) {
        // A translucent black over the whole screen dims what is behind the modal.
        g.fill(0, 0, screenW, screenH, 0x99000000);
        GuiUtils.dropShadow(g, x, y, w, h, 0x80);
        GuiUtils.fillRounded(g, x, y, x + w, y + h, PANEL);
        drawBorder(g, x, y, w, h, BORDER);
    }

    /** A 36px bar with the title, and a 1px divider below it. */
    public static void drawTitleBar(GuiGraphics g, Font font, Component title, int x, int y, int w) {
        // The bar is inset 1px so the modal's border stays visible. The divider is at y+36, where
        // GuiSettingsScreen places its tabs 1px + 8px below.
        g.fill(x + 1, y + 1, x + w - 1, y + 36, BAR);
        g.hLine(x, x + w - 1, y + 36, BORDER);
        // The +1 nudges the title down within the bar.
        g.drawString(font, title, x + 16, y + (36 - font.lineHeight) / 2 + 1, ACCENT, true);
    }

    /** A 40px bar ending at bottomY, and a 1px divider above it. */
    public static void drawFooterBar(GuiGraphics g, int x, int bottomY, int w) {
        // The bar covers bottomY-40 to bottomY-1, with the divider at bottomY-41. This matches the
        // 40px footer that GuiSettingsScreen reserves.
        g.fill(x + 1, bottomY - 40, x + w - 1, bottomY - 1, BAR);
        g.hLine(x, x + w - 1, bottomY - 41, BORDER);
    }

    /** The title followed by a line to the right edge. */
    public static void drawSectionHeader(GuiGraphics g, Font font, Component title, int x, int y, int w) {
        g.drawString(font, title, x, y, ACCENT, false);
        int lineX = x + font.width(title) + 6;
        // The line is drawn only if the title leaves room after its 6px gap. It sits at half the
        // text height.
        if (lineX < x + w) g.hLine(lineX, x + w - 1, y + font.lineHeight / 2, BORDER);
    }

    public static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        // The edges run from x to x+w-1 and y to y+h-1, so the border stays inside the w×h box.
        g.hLine(x, x + w - 1, y, color);
        g.hLine(x, x + w - 1, y + h - 1, color);
        g.vLine(x, y, y + h - 1, color);
        g.vLine(x + w - 1, y, y + h - 1, color);
    }
}
