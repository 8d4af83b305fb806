// Stand-in for the game's screen: widgets, focus, input dispatch, Escape, click events and the
// modifier queries.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {

    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : new ArrayList<>(children)) {
            w.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public List<AbstractWidget> children() {
        return children;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T addWidget(T widget) {
        return addRenderableWidget(widget);
    }

    protected void removeWidget(AbstractWidget widget) {
        children.remove(widget);
        if (focused == widget) {
            setFocused(null);
        }
    }

    protected void clearWidgets() {
        children.clear();
        setFocused(null);
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void removed() {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : new ArrayList<>(children)) {
            if (w.mouseClicked(mouseX, mouseY, button)) {
                setFocused(w);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : new ArrayList<>(children)) {
            if (w.mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget w : new ArrayList<>(children)) {
            if (w.isMouseOver(mouseX, mouseY) && w.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape always closes here, while the game's screen first asks shouldCloseOnEsc and also
        // moves focus with Tab.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(key, scanCode, modifiers);
    }

    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }

    public void insertText(String text, boolean overwrite) {
    }

    /** Acts on a clicked text's click event as the game does; false when it has none. */
    public boolean handleComponentClicked(Style style) {
        // Shift-clicking does not insert the style's insertion text here, unlike the game's
        // screen.
        ClickEvent event = style == null ? null : style.getClickEvent();
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            // Opens the link at once, with no confirmation screen and no check of its scheme, both
            // of which the game's screen applies.
            case OPEN_URL -> Util.getPlatform().openUri(event.getValue());
            case SUGGEST_COMMAND -> insertText(event.getValue(), true);
            // A value without a leading slash is dropped silently, but true is still returned.
            case RUN_COMMAND -> {
                if (event.getValue().startsWith("/")) {
                    minecraft.getConnection().sendCommand(event.getValue().substring(1));
                }
            }
        }
        // Any action the switch does not name, such as copy to clipboard in the game, does nothing
        // here but still counts as handled.
        return true;
    }

    private static boolean down(int left, int right) {
        Minecraft mc = Minecraft.getInstance();
        return mc.keyboardHandler.isKeyDown(left) || mc.keyboardHandler.isKeyDown(right);
    }

    public static boolean hasControlDown() {
        return down(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean hasShiftDown() {
        return down(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasAltDown() {
        return down(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT);
    }
}
