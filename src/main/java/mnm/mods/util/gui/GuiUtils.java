package mnm.mods.util.gui;

import net.minecraft.client.gui.GuiGraphics;

public final class GuiUtils {

    private GuiUtils() {}

    /** Fills the rectangle with its four corner pixels left out. */
    public static void fillRounded(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // Three fills: a full-height middle, then 1px side strips that stop a pixel short of the
        // top and bottom.
        g.fill(x1 + 1, y1, x2 - 1, y2, color);
        g.fill(x1, y1 + 1, x1 + 1, y2 - 1, color);
        g.fill(x2 - 1, y1 + 1, x2, y2 - 1, color);
    }

    /** A soft black shadow fading out over three pixels around the rectangle. */
    public static void dropShadow(GuiGraphics g, int x, int y, int w, int h, int alpha) {
        for (int i = 1; i <= 3; i++) {
            // The alpha drops outward to a half, a third and a quarter; for example, alpha 120
            // gives 60, 40 and 30.
            int a = alpha / (i + 1);
            // The top edge starts a pixel lower than the others, shifting the shadow down; a << 24
            // puts the alpha over black RGB.
            fillRounded(g, x - i, y - i + 1, x + w + i, y + h + i, a << 24);
        }
    }
}
