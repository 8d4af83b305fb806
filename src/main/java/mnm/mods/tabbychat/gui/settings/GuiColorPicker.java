/*
 * Lets the user pick a colour for a tab or a timestamp from eight preset swatches or a six-digit
 * hex field, or clear it to null for the default. The working choice lives only in selected.
 * Presets and Default change it through select, which reruns init so the widgets are built again
 * from it. Typing in the hex field writes it directly. drawChrome and the swatches read it every
 * frame, so the preview and highlight follow either path.
 */
package mnm.mods.tabbychat.gui.settings;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Small modal that picks a colour, or null for the default. Done hands the choice to the caller
 * and returns to the parent; Cancel and Escape return without it.
 */
public class GuiColorPicker extends Screen {

    /**
     * Plain RGB values with no alpha. Each swatch ORs in 0xFF000000 to draw opaque and uses "#"
     * plus hex(rgb) as its label.
     */
    private static final int[] PRESETS = {
            0xFF5555, 0xFFAA00, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xFF55FF, 0xAAAAAA};
    /**
     * Every offset in init and drawChrome is measured inside this box from modalX and modalY.
     */
    private static final int W = 240, H = 184;

    private final Screen parent;
    private final Consumer<Integer> onDone;
    /**
     * Boxed so that null can stand for the default colour. It starts from the caller's current
     * value.
     */
    private Integer selected;
    private int modalX, modalY;

    /**
     * The two open methods differ only in the title key, which is appended to a fixed translation
     * prefix.
     */
    private GuiColorPicker(String titleKey, Screen parent, Integer current, Consumer<Integer> onDone) {
        super(Component.translatable("tabbychat.color.picker." + titleKey));
        this.parent = parent;
        this.selected = current;
        this.onDone = onDone;
    }

    public static void openForTabColor(Screen parent, Integer current, Consumer<Integer> onDone) {
        Minecraft.getInstance().setScreen(new GuiColorPicker("tabTitle", parent, current, onDone));
    }

    public static void openForTimestampColor(Screen parent, Integer current, Consumer<Integer> onDone) {
        Minecraft.getInstance().setScreen(new GuiColorPicker("timestampTitle", parent, current, onDone));
    }

    /**
     * Null gives an empty string, so the hex field starts empty for the default. Otherwise the
     * value is masked to 24 bits and padded to six uppercase digits, for example 0xAAAAAA gives
     * "AAAAAA".
     */
    private static String hex(Integer rgb) {
        return rgb == null ? "" : String.format("%06X", rgb & 0xFFFFFF);
    }

    /** Selects a colour and rebuilds the widgets, so the hex field shows it. */
    private void select(Integer rgb) {
        selected = rgb;
        init(minecraft, width, height);
    }

    @Override
    protected void init() {
        modalX = (width - W) / 2;
        modalY = (height - H) / 2;
        // Added first, so the modal frame is drawn beneath the swatches and buttons added after
        // it.
        addRenderableWidget(new ChromeWidget(width, height, this::drawChrome));
        // The swatch row sits 26px below the current-colour line that drawChrome draws at modalY +
        // 48.
        int x = modalX + 16, y = modalY + 36 + 12 + 26;
        // Swatches are 20px wide on a 24px pitch. The eighth one ends 188px past x, inside the
        // 16px right margin.
        for (int i = 0; i < PRESETS.length; i++) {
            int rgb = PRESETS[i];
            addRenderableWidget(new TcButton(x + i * 24, y, 20, 20, Component.literal("#" + hex(rgb)),
                    TcButton.Style.SECONDARY, b -> select(rgb)) {
                @Override
                protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                    g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000 | rgb);
                    // Comparing through Integer.equals gives false when selected is null instead
                    // of unboxing it.
                    boolean on = Integer.valueOf(rgb).equals(selected);
                    TcTheme.drawBorder(g, getX(), getY(), width, height, on || isHovered ? TcTheme.TEXT : TcTheme.BORDER);
                }
            });
        }
        // The filter allows zero to six hex digits. The responder sets selected only at exactly
        // six, so partial input keeps the previous choice. Six digits parse to at most 0xFFFFFF.
        TcField hexField = new TcField(x, y + 30, W - 32, 18, Component.translatable("tabbychat.color.picker.hex"))
                .filtered(hex(selected), s -> s.matches("[0-9a-fA-F]{0,6}"),
                        s -> { if (s.length() == 6) selected = Integer.parseInt(s, 16); });
        addRenderableWidget(hexField);
        setInitialFocus(hexField);

        // A 20px button at H - 30 sits centred in the 40px footer.
        int btnW = 64, btnY = modalY + H - 30;
        addRenderableWidget(new TcButton(x, btnY, btnW, 20, Component.translatable("tabbychat.color.picker.default"),
                TcButton.Style.SECONDARY, b -> select(null)));
        // Cancel sits one button width plus an 8px gap left of Done, at modalX + 88.
        addRenderableWidget(new TcButton(modalX + W - 16 - 2 * btnW - 8, btnY, btnW, 20,
                Component.translatable("gui.cancel"), TcButton.Style.SECONDARY, b -> onClose()));
        addRenderableWidget(new TcButton(modalX + W - 16 - btnW, btnY, btnW, 20,
                Component.translatable("gui.done"), TcButton.Style.PRIMARY, b -> {
                    // The consumer runs before setScreen, so whatever it stores is in place when
                    // the parent is shown again.
                    onDone.accept(selected);
                    minecraft.setScreen(parent);
                }));
    }

    private void drawChrome(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TcTheme.drawModalChrome(g, width, height, modalX, modalY, W, H);
        TcTheme.drawTitleBar(g, font, title, modalX, modalY, W);
        TcTheme.drawFooterBar(g, modalX, modalY + H, W);
        // The current choice: a swatch (hollow for the default) and its hex.
        int x = modalX + 16, y = modalY + 36 + 12;
        if (selected != null) g.fill(x, y, x + 24, y + 16, 0xFF000000 | selected);
        TcTheme.drawBorder(g, x, y, 24, 16, TcTheme.BORDER);
        Component shown = selected == null
                ? Component.translatable("tabbychat.color.picker.default") : Component.literal("#" + hex(selected));
        g.drawString(font, Component.translatable("tabbychat.color.picker.current", shown), x + 32, y + 4, TcTheme.TEXT, true);
    }

    @Override
    public void onClose() {
        // Used by both Cancel and Escape, so the caller's consumer is never called on these paths.
        minecraft.setScreen(parent);
    }
}
