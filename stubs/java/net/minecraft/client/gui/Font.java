// Stand-in for the game's font: every glyph is 6 px wide and lines are 9 px high; drawing only
// records the text and where it lands on the screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {

    /**
     * Every glyph is this wide here, unlike the game's font, whose glyph widths differ; the
     * widths, wrapping and click positions all rest on it.
     */
    public static final int GLYPH_WIDTH = 6;

    public enum DisplayMode { NORMAL, SEE_THROUGH }

    /** Text drawn in the current frame. */
    public record Drawn(String text, int x, int y, int color) {}

    public final int lineHeight = 9;
    public final List<Drawn> drawn = new ArrayList<>();
    private final StringSplitter splitter = new StringSplitter(GLYPH_WIDTH);

    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] n = {0};
        text.accept((i, style, cp) -> { n[0]++; return true; });
        return n[0] * GLYPH_WIDTH;
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    /** Wraps at the last space that fits, dropping that space; a word too long is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Integer> chars = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((style, s) -> {
            s.codePoints().forEach(cp -> { chars.add(cp); styles.add(style); });
            return Optional.empty();
        }, Style.EMPTY);
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < chars.size()) {
            int end = Math.min(chars.size(), start + perLine);
            int next = end;
            if (end < chars.size()) {
                for (int i = end; i > start; i--) {
                    if (chars.get(i) == ' ') {
                        end = i;
                        next = i + 1;
                        break;
                    }
                }
            }
            int from = start, to = end;
            lines.add(sink -> {
                for (int i = from; i < to; i++) {
                    if (!sink.accept(i - from, styles.get(i), chars.get(i))) return false;
                }
                return true;
            });
            start = next;
        }
        return lines;
    }

    /**
     * Nothing is drawn, and the shadow, mode, background and light are ignored; the text is only
     * recorded with its position after the pose matrix.
     */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow,
            Matrix4f matrix, MultiBufferSource buffer, DisplayMode mode, int background, int light) {
        StringBuilder sb = new StringBuilder();
        text.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0));
        drawn.add(new Drawn(sb.toString(), Math.round(at.x), Math.round(at.y), color));
        return (int) x + width(sb.toString());
    }
}
