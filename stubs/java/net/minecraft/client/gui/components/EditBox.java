// Stand-in for the game's text field: value, cursor and selection (highlightPos), typing,
// deleting, moving and selecting with the keys, a filter, a responder and a hint.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean bordered = true;
    private boolean editable = true;
    private boolean canLoseFocus = true;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = highlightPos = value.length();
            changed();
        }
    }

    public String getValue() { return value; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setCanLoseFocus(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setHint(Component hint) { this.hint = hint; }
    public int getCursorPosition() { return cursorPos; }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    public void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!select) {
            highlightPos = cursorPos;
        }
    }

    public void insertText(String text) {
        int from = Math.min(cursorPos, highlightPos), to = Math.max(cursorPos, highlightPos);
        String next = value.substring(0, from) + text + value.substring(to);
        // Refuses the whole insert when it would pass maxLength, where the game's field trims the
        // inserted text to the room left; with 255 of 256 characters used, pasting "ab" inserts
        // nothing here.
        if (next.length() <= maxLength && filter.test(next)) {
            value = next;
            cursorPos = highlightPos = from + text.length();
            changed();
        }
    }

    private void delete(int dir) {
        if (cursorPos == highlightPos) {
            moveCursorTo(cursorPos + dir, true);
        }
        insertText("");
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Lets the section sign through, which the game's field refuses as a chat character.
        if (!isFocused() || !editable || c < ' ' || c == 127) {
            return false;
        }
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!isFocused()) {
            return false;
        }
        boolean shift = Screen.hasShiftDown();
        // There is no copy, cut or paste and no Ctrl word move or word delete here, which the
        // game's field handles; Ctrl+A selects all and puts the cursor at the end.
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (editable) delete(-1); }
            case GLFW.GLFW_KEY_DELETE -> { if (editable) delete(1); }
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1, shift);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1, shift);
            case GLFW.GLFW_KEY_HOME -> moveCursorTo(0, shift);
            case GLFW.GLFW_KEY_END -> moveCursorTo(value.length(), shift);
            case GLFW.GLFW_KEY_A -> {
                if (!Screen.hasControlDown()) return false;
                highlightPos = 0;
                cursorPos = value.length();
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Ignores any horizontal scroll of the text; for example, a click 16 px past a borderless
        // box's left edge gives 16 / 6 = 2.
        int at = (int) (mouseX - getX() - (bordered ? 4 : 0)) / Font.GLYPH_WIDTH;
        moveCursorTo(at, Screen.hasShiftDown());
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the text, with no border, cursor, selection highlight or scrolling, which the
        // game's field draws.
        int x = getX() + (bordered ? 4 : 0), y = getY() + (getHeight() - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, x, y, 0xFF707070, false);
        } else {
            graphics.drawString(font, value, x, y, 0xFFE0E0E0, true);
        }
    }
}
