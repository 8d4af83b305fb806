/*
 * Turns stored chat messages into display lines. Each message, with its optional timestamp, is
 * wrapped to a pixel width by the game font. Each wrapped piece is then rebuilt as a component
 * that keeps its styles, and it carries the source message's counter and time.
 */
package mnm.mods.tabbychat.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mnm.mods.tabbychat.ChatMessage;
import mnm.mods.tabbychat.api.Message;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class ChatTextUtils {

    private ChatTextUtils() {}

    /**
     * Wraps each message to the width with the game's font. Index 0 is the newest message's
     * bottom line; each line keeps its message's tick and points back to it.
     */
    public static List<Message> split(List<Message> messages, int width) {
        List<Message> lines = new ArrayList<>();
        for (Message m : messages) {
            ChatMessage source = (ChatMessage) m;
            List<FormattedCharSequence> wrapped = Minecraft.getInstance().font.split(m.getMessageWithOptionalTimestamp(), width);
            // Walks the wrapped pieces from last to first, so a two-line message adds its bottom
            // line before its top line and the list stays ordered from the bottom up.
            for (int i = wrapped.size() - 1; i >= 0; i--) {
                lines.add(new ChatMessage(toComponent(wrapped.get(i)), m.getCounter(), source.getTime(), source));
            }
        }
        return lines;
    }

    /** A component with the line's text and styles. */
    private static Component toComponent(FormattedCharSequence line) {
        MutableComponent out = Component.empty();
        StringBuilder run = new StringBuilder();
        // A one-element array, because the lambda below cannot assign a local variable; it holds
        // the style of the run being collected.
        Style[] runStyle = {Style.EMPTY};
        line.accept((i, style, cp) -> {
            // A change of style closes the current run. An empty run, as at the first code point,
            // appends nothing. For example, plain "Hi " followed by bold "you" gives two literals.
            if (!Objects.equals(style, runStyle[0]) && run.length() > 0) {
                out.append(Component.literal(run.toString()).setStyle(runStyle[0]));
                run.setLength(0);
            }
            runStyle[0] = style;
            run.appendCodePoint(cp);
            return true;
        });
        // Flushes the last run, which the visitor never closes on its own.
        if (run.length() > 0) {
            out.append(Component.literal(run.toString()).setStyle(runStyle[0]));
        }
        return out;
    }
}
