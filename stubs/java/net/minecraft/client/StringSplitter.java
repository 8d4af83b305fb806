// Stand-in for the game's string splitter: finds the style under an x offset.
package net.minecraft.client;

import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {

    private final int glyphWidth;

    public StringSplitter(int glyphWidth) {
        this.glyphWidth = glyphWidth;
    }

    /**
     * Every code point counts as one fixed glyph width here, unlike the game's splitter, which
     * measures each glyph.
     */
    public Style componentStyleAtWidth(FormattedText text, int x) {
        int[] left = {x};
        return text.visit((style, s) -> {
            int w = s.codePointCount(0, s.length()) * glyphWidth;
            if (left[0] < w) {
                return Optional.of(style);
            }
            left[0] -= w;
            return Optional.<Style>empty();
        }, Style.EMPTY).orElse(null);
    }
}
