/*
 * Draws a chat input bar pinned to the bottom of the screen around an inner EditBox, which handles
 * editing but draws nothing itself. Each frame, drawAtBottom wraps the value to the bar width
 * (cached by text and width) and picks up to six lines ending at the cursor's line. It then sizes
 * the EditBox and the component, and draws the background, selection, coloured text, cursor and a
 * chunk-count badge. Selection, cursor and lineOf map character offsets onto wrapped lines the
 * same way, so firstLine and shownLines must be set before they run. Sending cuts the value into
 * chunks of at most VANILLA_LIMIT characters.
 */
package mnm.mods.tabbychat.gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.gui.ChatInput;
import mnm.mods.util.Location;
import mnm.mods.util.gui.GuiComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Chat input box. 
 *
 * - Word-wrap ON
 * - ALWAYS anchored to bottom
 * - Bar height grows with the text, up to 6 lines
 *
 */
public class TextBox extends GuiComponent implements ChatInput {

    /**
     * Chunk size for getSplitCount and consumeSplitMessages; for example, 600 characters give
     * chunks of 256, 256 and 88.
     */
    private static final int VANILLA_LIMIT     = 256;
    private static final int MAX_VISIBLE_LINES = 6;

    private Font font;
    private final EditBox editBox;

    // Cached wrapped lines — only recomputed when text or width changes
    private String      lastCachedValue = null;
    /**
     * A width of -1 and a null cache force the first call to wrap.
     */
    private int         lastCachedWidth = -1;
    private List<String> wrappedLinesCache = null;

    // The wrapped lines drawn: past MAX_VISIBLE_LINES, the ones ending at the cursor's line
    private int firstLine, shownLines;

    // ── colour constants ─────────────────────────────────────────────────────
    private static final int COLOR_DEFAULT     = 0xFFFFFFFF;
    /**
     * All colours are ARGB with an opaque alpha byte.
     */
    private static final int COLOR_BOLD_EMOTE  = 0xFFB8993B;
    private static final int COLOR_EMOTE       = 0xFFF7CC4A;
    private static final int COLOR_OOC         = 0xFF55FF55;
    private static final int COLOR_QUOTE       = 0xFFAAAAAA;

    // Highlight rules, applied in order; earlier rules win on overlap
    private record SpanRule(Pattern pattern, int color) {}
    /**
     * Bold comes before single-star, so in "**x**" the inner "*x*" match overlaps the bold span
     * and is dropped. The out-of-character pattern also accepts an empty "(())", while quotes need
     * at least one character.
     */
    private static final List<SpanRule> SPAN_RULES = List.of(
        new SpanRule(Pattern.compile("\\*\\*[^*]+\\*\\*"), COLOR_BOLD_EMOTE),
        new SpanRule(Pattern.compile("\\*[^*]+\\*"),       COLOR_EMOTE),
        new SpanRule(Pattern.compile("\\(\\([^)]*\\)\\)"), COLOR_OOC),
        new SpanRule(Pattern.compile("\"[^\"]+\""),        COLOR_QUOTE)
    );

    /**
     * renderWidget is overridden to do nothing because TextBox paints the text itself. The huge
     * max length lets long messages be typed and later split into chunks, and keeping focus keeps
     * keyboard input going to this box.
     */
    TextBox() {
        this.font = mc.font;
        this.editBox = new EditBox(font, 0, 0, 200, 12, Component.empty()) {
            @Override
            public void renderWidget(GuiGraphics g, int mx, int my, float pt) {}
        };
        this.editBox.setMaxLength(Integer.MAX_VALUE);
        this.editBox.setBordered(false);
        this.editBox.setEditable(true);
        this.editBox.setCanLoseFocus(false);
        this.editBox.setFocused(true);
        this.editBox.setVisible(true);
    }

    /**
     * Returns the selection's anchor end. It first reads one of several field names by reflection:
     * a missing name moves on to the next, and any other reflective failure stops the search.
     */
    private int getHighlightPos() {
        String[] candidates = { "highlightPos", "field_2101", "f_94102_", "selectionEnd" };

        for (String name : candidates) {
            try {
                Field f = EditBox.class.getDeclaredField(name);
                f.setAccessible(true);
                return f.getInt(editBox);
            } catch (NoSuchFieldException ignored) {
            } catch (ReflectiveOperationException ignored) {
                break;
            }
        }

        // Fallback that infers the anchor from the selected text's length, assuming it lies before
        // the cursor unless that would be negative. For example, cursor 10 with 4 selected
        // characters gives 6.
        try {
            String highlighted = editBox.getHighlighted();
            int cursor = editBox.getCursorPosition();
            int selectionLength = (highlighted == null) ? 0 : highlighted.length();

            if (selectionLength == 0) {
                return cursor;
            }

            int below = cursor - selectionLength;
            return (below >= 0) ? below : cursor + selectionLength;
        } catch (Throwable ignored) { }

        // Returning the cursor here means drawSelection sees no selection.
        return editBox.getCursorPosition();
    }

    @Override
    public void onClosed() {
        // Clears the draft so the next opening starts empty.
        editBox.setValue("");
        super.onClosed();
    }

    public void drawAtBottom(GuiGraphics graphics, int screenW, int screenH) {
        if (!TabbyChat.getInstance().isChatOpen()) return;
        // The font is re-read every frame rather than relying on the one captured at construction.
        font = mc.font;

        final int padL = 2, padR = 2, padT = 2, padB = 2;
        final int barX = padL;
        final int barW = screenW - padL - padR;
        
        // Fast width-specific wrapping
        List<String> lines = getWrappedLinesAtWidth(barW);
        // Never below one line; an empty value still wraps to a single "" line.
        int visibleLines   = Math.min(MAX_VISIBLE_LINES, Math.max(1, lines.size()));
        shownLines = visibleLines;
        firstLine = Math.max(0, lineOf(lines, editBox.getCursorPosition()) - visibleLines + 1);

        int lineStep = font.lineHeight + 2;
        int barH     = lineStep * visibleLines + padT + padB;
        // The bar's bottom edge sits padB above the screen bottom. With a line height of 9 and 2
        // lines, barH = 22 + 4 = 26, so on a 240-high screen barY = 212.
        int barY     = screenH - barH - padB;

        // The EditBox bounds and this component's location are kept in step with the drawn bar.
        editBox.setX(barX);
        editBox.setY(barY);
        editBox.setWidth(barW);
        editBox.setHeight(barH);
        setLocation(new Location(barX, barY, barW, barH));

        // After the translate, every draw helper works in bar-local coordinates. Selection goes
        // first so the text paints over it, and the cursor comes after the text.
        graphics.pose().pushPose();
        graphics.pose().translate(barX, barY, 0f);

        graphics.fill(0, 0, barW, barH, 0xC0000000);
        
        drawSelection(graphics, lines);
        drawText(graphics, lines);
        drawCursor(graphics, lines);
        // The badge is drawn at a negative y, just above the bar.
        drawSplitBadge(graphics, barW);

        graphics.pose().popPose();
    }

    /**
     * Intentionally empty; all drawing goes through drawAtBottom.
     */
    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {}

    // =========================================================================
    // TEXT RENDERING
    // =========================================================================

    private void drawText(GuiGraphics g, List<String> lines) {
        final int padL = 3, padT = 3;
        int y = padT;
        // The slice is always in range, since firstLine + shownLines never exceeds lines.size() as
        // computed in drawAtBottom.
        for (String line : lines.subList(firstLine, firstLine + shownLines)) {
            drawColoredLine(g, line, padL, y);
            y += font.lineHeight + 2;
        }
    }

    /**
     * Walks the spans in start order, drawing each gap in the default colour and each span in its
     * colour, advancing x by each piece's measured width.
     */
    private void drawColoredLine(GuiGraphics g, String line, int x, int y) {
        if (line.isEmpty()) return;
        List<int[]> spans = buildColorSpans(line);
        int cursor = 0;

        for (int[] span : spans) {
            int start = span[0], end = span[1], color = span[2];
            if (start > cursor) {
                String plain = line.substring(cursor, start);
                g.drawString(font, plain, x, y, COLOR_DEFAULT, false);
                x += font.width(plain);
            }
            String colored = line.substring(start, end);
            g.drawString(font, colored, x, y, color, false);
            x += font.width(colored);
            cursor = end;
        }
        // Draws whatever follows the last span.
        if (cursor < line.length())
            g.drawString(font, line.substring(cursor), x, y, COLOR_DEFAULT, false);
    }

    /**
     * Returns non-overlapping {start, end, colour} triples. For `*waves* "hi"` this gives
     * {0,7,emote} and {8,12,quote}.
     */
    private List<int[]> buildColorSpans(String line) {
        // Marks characters already covered by an earlier span
        boolean[] claimed = new boolean[line.length()];
        List<int[]> result = new ArrayList<>();
        
        for (SpanRule rule : SPAN_RULES) {
            Matcher m = rule.pattern().matcher(line);
            while (m.find()) {
                int s = m.start(), e = m.end();
                
                // Skip matches that overlap an already claimed span
                boolean overlap = false;
                // A match touching any character claimed by an earlier rule is dropped whole, not
                // trimmed.
                for (int i = s; i < e; i++) {
                    if (claimed[i]) { overlap = true; break; }
                }
                
                if (!overlap) {
                    for (int i = s; i < e; i++) claimed[i] = true;
                    result.add(new int[]{ s, e, rule.color() });
                }
            }
        }
        // Matches come out grouped by rule, so they are sorted by position for drawColoredLine.
        result.sort(Comparator.comparingInt(a -> a[0]));
        return result;
    }

    // =========================================================================
    // DECORATIONS
    // =========================================================================

    private void drawSelection(GuiGraphics g, List<String> lines) {
        // Maps the value-wide selection range onto each wrapped line using running offsets.
        int sel  = getHighlightPos();
        int curs = editBox.getCursorPosition();
        if (sel == curs) return;

        int start = Math.min(sel, curs), end = Math.max(sel, curs);
        int linePassed = 0, lineY = 3 - firstLine * (font.lineHeight + 2);
        String value = editBox.getValue();

        for (String line : lines) {
            int len = line.length();
            int s = Math.max(0, start - linePassed), e = Math.min(len, end - linePassed);
            // Only rows inside the visible window are highlighted.
            if (s < e && lineY >= 3 && lineY < 3 + shownLines * (font.lineHeight + 2)) {
                int x1 = 3 + font.width(line.substring(0, s));
                int x2 = 3 + font.width(line.substring(0, e));
                g.fill(x1, lineY - 1, x2, lineY + font.lineHeight, 0xFF0000AA);
            }
            linePassed += len;
            // One space at a wrap point is counted as belonging to no line, matching lineOf and
            // drawCursor.
            if (linePassed < value.length() && value.charAt(linePassed) == ' ') linePassed++;
            lineY += font.lineHeight + 2;
        }
    }

    /**
     * Places the cursor on the first wrapped line whose range contains it, so at a boundary the
     * earlier line wins, as in lineOf.
     */
    private void drawCursor(GuiGraphics g, List<String> lines) {
        int pos = editBox.getCursorPosition();
        int linePassed = 0, lineY = 3 - firstLine * (font.lineHeight + 2);
        String value = editBox.getValue();

        for (String text : lines) {
            int len = text.length(), localPos = pos - linePassed;
            if (localPos >= 0 && localPos <= len) {
                int cx = 3 + font.width(text.substring(0, Math.min(localPos, len)));
                int ticks = mc.gui.getGuiTicks();
                // Blinks on for 6 GUI ticks and off for 6.
                boolean blink = (ticks / 6) % 2 == 0;
                if (blink) {
                    // Inside the text, the cursor is a thin vertical bar; at the end of the value
                    // it is an underscore.
                    if (linePassed + localPos < value.length())
                        g.vLine(cx - 1, lineY - 1, lineY + font.lineHeight, 0xFFD0D0D0);
                    else
                        g.drawString(font, "_", cx, lineY + 1, COLOR_DEFAULT, false);
                }
                break;
            }
            linePassed += len;
            if (linePassed < value.length()
                    && value.charAt(linePassed) == ' ')
                linePassed++;
            lineY += font.lineHeight + 2;
        }
    }

    /** The wrapped line the cursor at pos is drawn on, advancing like drawCursor. */
    private int lineOf(List<String> lines, int pos) {
        String value = editBox.getValue();
        int linePassed = 0;
        for (int i = 0; i < lines.size(); i++) {
            linePassed += lines.get(i).length();
            if (pos <= linePassed) return i;
            if (linePassed < value.length() && value.charAt(linePassed) == ' ') linePassed++;
        }
        return lines.size() - 1;
    }

    /**
     * The badge appears only when the message will be sent as more than one chunk.
     */
    private void drawSplitBadge(GuiGraphics g, int barW) {
        int n = getSplitCount();
        if (n <= 1) return;
        String label = "[" + n + "]";
        int textW = font.width(label), x = barW - textW - 4;
        int badgeTop = -(font.lineHeight + 4);
        g.fill(x - 2, badgeTop - 1, x + textW + 2, badgeTop + font.lineHeight + 2, 0x90000000);
        g.drawString(font, label, x, badgeTop, 0xFFFFCC00, false);
    }

    // =========================================================================
    // SPLIT HELPERS
    // =========================================================================

    public int getSplitCount() {
        int len = editBox.getValue().length();
        if (len == 0) return 0;
        // Ceiling division: 256 characters give 1 chunk and 257 give 2.
        return (len + VANILLA_LIMIT - 1) / VANILLA_LIMIT;
    }

    /**
     * Clears the box before returning, cutting purely by character count, so a chunk may end
     * mid-word.
     */
    public List<String> consumeSplitMessages() {
        String full = editBox.getValue();
        editBox.setValue("");
        if (full.isEmpty()) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < full.length(); i += VANILLA_LIMIT)
            out.add(full.substring(i, Math.min(full.length(), i + VANILLA_LIMIT)));
        return out;
    }

    // =========================================================================
    // CHAT INPUT API
    // =========================================================================

    @Override
    public void updateComponent() {}

    @Override
    public List<String> getWrappedLines() {
        // Uses width 200 until the component has a laid-out width.
        return getWrappedLinesAtWidth(getLocation().getWidth() > 0
                                      ? getLocation().getWidth() : 200);
    }

    // Caches wrapped lines so font.split only runs when text or width changes
    private List<String> getWrappedLinesAtWidth(int w) {
        String val = editBox.getValue();
        // A cache hit needs an equal value and the same width.
        if (val.equals(lastCachedValue) && w == lastCachedWidth && wrappedLinesCache != null) {
            return wrappedLinesCache;
        }
        
        lastCachedValue = val;
        lastCachedWidth = w;
        // Wrapping leaves 8 pixels of margin but never goes below 20 pixels.
        int textW = Math.max(20, w - 8);
        
        List<String> raw = font.split(Component.literal(val), textW)
                       .stream().map(seq -> {
                           StringBuilder sb = new StringBuilder();
                           // Rebuilds a plain string from the wrapped sequence's code points,
                           // dropping any styling.
                           seq.accept((i, s, c) -> { sb.appendCodePoint(c); return true; });
                           return sb.toString();
                       })
                       .collect(Collectors.toList());
                       
        // Callers always get at least one line, even for empty text.
        wrappedLinesCache = raw.isEmpty() ? Collections.singletonList("") : raw;
        return wrappedLinesCache;
    }

    @Override @Nonnull
    public Dimension getMinimumSize() { return new Dimension(100, 14); }
    @Override public EditBox getEditBox() { return editBox; }
    @Override public String  getValue()   { return editBox.getValue(); }
    @Override public String  getText()    { return editBox.getValue(); }
    @Override public void    setText(String t) { editBox.setValue(t); }
    @Override public Rectangle getBounds() { return getLocation().asRectangle(); }
    /**
     * Counts as visible only while the chat is open.
     */
    @Override public boolean isVisible() {
        return super.isVisible() && TabbyChat.getInstance().isChatOpen();
    }
}
