// Stand-in for the game's styled text: visited piece by piece with its style.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, s) -> { sb.append(s); return Optional.empty(); }, Style.EMPTY);
        return sb.toString();
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
                return consumer.accept(style.applyTo(parent), text);
            }
        };
    }
}
