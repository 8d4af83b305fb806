package mnm.mods.tabbychat.gui.settings;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A labelled text box: the label on top, the editable box below it. Typing goes to the box
 * while the field is focused.
 */
public class TcField extends TcWidget {

    private static final int LABEL_H = 12;
    private final EditBox box;

    public TcField(int x, int y, int w, int h, Component label) {
        // The widget's height includes the label line, so the label is part of the hit area.
        super(x, y, w, totalHeight(h), label);
        box = new EditBox(Minecraft.getInstance().font, x, y + LABEL_H, w, h, label);
        box.setMaxLength(256);
    }

    /** The label line plus the box. */
    public static int totalHeight(int fieldH) {
        return LABEL_H + fieldH;
    }

    public TcField text(String value, Consumer<String> onChange) {
        return filtered(value, s -> true, onChange);
    }

    /** Only text the filter accepts can be typed; the value is set before the responder. */
    public TcField filtered(String value, Predicate<String> filter, Consumer<String> onChange) {
        // The filter is in place before the value is set, and the responder is set last. This way
        // the initial value is not reported as a change.
        box.setFilter(filter);
        box.setValue(value);
        box.setResponder(onChange);
        return this;
    }

    /** Digits only, at most nine so the value always parses; empty text reports nothing. */
    public TcField numeric(Integer value, Consumer<Integer> onChange) {
        // Nine digits stay below Integer.MAX_VALUE, so parseInt cannot overflow. Clearing the
        // field keeps the last value.
        return filtered(value == null ? "" : value.toString(), s -> s.matches("\\d{0,9}"),
                s -> { if (!s.isEmpty()) onChange.accept(Integer.parseInt(s)); });
    }

    public String getValue() {
        return box.getValue();
    }

    /** The box, moved to follow the field (screens scroll fields with setY). */
    private EditBox box() {
        // The box has its own position, so it is brought to the field's position before each click
        // or draw.
        box.setX(getX());
        box.setY(getY() + LABEL_H);
        return box;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // The box's focus follows the field's, which decides whether the box takes keys.
        box.setFocused(focused);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        box().onClick(mouseX, mouseY);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        return box.charTyped(c, modifiers);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        return box.keyPressed(key, scanCode, modifiers);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font(), getMessage(), getX(), getY(), TcTheme.MUTED, false);
        EditBox b = box();
        g.fill(b.getX(), b.getY(), b.getX() + width, b.getY() + b.getHeight(), 0xFF1E1E1E);
        TcTheme.drawBorder(g, b.getX(), b.getY(), width, b.getHeight(), isFocused() ? TcTheme.ACCENT : TcTheme.BORDER);
        b.render(g, mouseX, mouseY, partialTick);
    }
}
