package mnm.mods.tabbychat.api.events;

import java.util.LinkedHashSet;
import java.util.Set;

import mnm.mods.tabbychat.api.Channel;

import net.minecraft.network.chat.Component;

public abstract class ChatMessageEvent {

    /**
     * Public and not final, so listeners may replace it; null stops the filters.
     */
    public Component text;

    ChatMessageEvent(Component text) {
        this.text = text;
    }

    /** A received message; listeners may change its text and the channels it goes to. */
    public static class ChatReceivedEvent extends ChatMessageEvent {

        public final int id;
        /**
         * Keeps the order channels were added in and ignores repeats.
         */
        public final Set<Channel> channels = new LinkedHashSet<>();

        public ChatReceivedEvent(Component text, int id) {
            super(text);
            this.id = id;
        }
    }
}
