// Stand-in for the game's mutable component. Translations are looked up in the language when
// the text is read, so a key without text shows as the key.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {

    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    private String contents() {
        if (key == null) {
            return text;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        // Uses Java's String.format, which throws on a mismatched pattern, whereas the game parses
        // only its %s slots and falls back to the raw text.
        return String.format(Language.getInstance().getOrDefault(key), shown);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        Optional<T> r = consumer.accept(own, contents());
        for (int i = 0; r.isEmpty() && i < siblings.size(); i++) {
            r = siblings.get(i).visit(consumer, own);
        }
        return r;
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        return sink -> {
            int[] index = {0};
            return visit((st, s) -> {
                for (int cp : s.codePoints().toArray()) {
                    if (!sink.accept(index[0]++, st, cp)) {
                        return Optional.of(false);
                    }
                }
                return Optional.<Boolean>empty();
            }, Style.EMPTY).isEmpty();
        };
    }

    /**
     * Gives the plain text, unlike the game's component, whose toString shows contents, siblings
     * and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
