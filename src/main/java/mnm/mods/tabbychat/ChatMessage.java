/*
 * Wraps a received message with its arrival tick and local time, and builds the text shown for it
 * with an optional timestamp prefix. The stamped text is cached per message and tied to a shared
 * key; refreshSharedKey bumps that key when the timestamp settings change, so each cached text is
 * rebuilt on its next read. Wrapped lines carry a source and return their text unchanged.
 */
package mnm.mods.tabbychat;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import mnm.mods.tabbychat.api.Message;
import mnm.mods.tabbychat.core.ChatComponentTC;
import mnm.mods.tabbychat.settings.GeneralSettings;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A received message, or one wrapped line of it (then it points back to its message).
 */
public class ChatMessage implements Message {

    /**
     * The timestamp settings last seen, null until the first refresh, and a counter bumped each
     * time they change.
     */
    private static List<Object> sharedSettings;
    private static int sharedKey;

    private final Component message;
    private final int counter;
    private final LocalTime time;
    private final ChatMessage source;

    /**
     * The key starts at -1, which the shared key never equals, so the first read builds the text.
     */
    private Component stamped;
    private int stampedKey = -1;

    public ChatMessage(Component message, int counter) {
        this(message, counter, LocalTime.now(), null);
    }

    public ChatMessage(Component line, int counter, LocalTime time, ChatMessage source) {
        this.message = line;
        this.counter = counter;
        this.time = time;
        this.source = source;
    }

    /**
     * Checks the timestamp settings once a frame; when they changed, the shown lines are wrapped
     * again with the new timestamps.
     */
    public static void refreshSharedKey() {
        GeneralSettings g = TabbyChat.getInstance().settings.general;
        List<Object> now = Arrays.asList(g.timestampChat.get(), g.timestampStyle.get(), g.timestampColor.get());
        if (!now.equals(sharedSettings)) {
            // The first call only records the settings; later changes ask the chat to rewrap,
            // since wrapped lines hold the old timestamps.
            boolean first = sharedSettings == null;
            sharedSettings = now;
            sharedKey++;
            if (!first && ChatComponentTC.getInstance() != null) {
                ChatComponentTC.getInstance().rescaleChat();
            }
        }
    }

    public LocalTime getTime() {
        return time;
    }

    /** The whole message a wrapped line belongs to. */
    public ChatMessage getSourceMessage() {
        return source != null ? source : this;
    }

    @Override
    public int getCounter() {
        return counter;
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        return getMessageWithOptionalTimestamp().getVisualOrderText();
    }

    @Override
    public Component getMessageWithOptionalTimestamp() {
        if (source != null) {
            // A wrapped line was cut from the stamped message already.
            return message;
        }
        if (stamped == null || stampedKey != sharedKey) {
            stampedKey = sharedKey;
            GeneralSettings g = TabbyChat.getInstance().settings.general;
            // The root is empty and the colored time is its own sibling, so the timestamp color
            // does not spill onto the message.
            if (g.timestampChat.get()) {
                stamped = Component.empty()
                        .append(Component.literal(g.timestampStyle.get().format(time) + " ")
                                .withStyle(Style.EMPTY.withColor(g.timestampColor.get())))
                        .append(message);
            } else {
                stamped = message;
            }
        }
        return stamped;
    }
}
