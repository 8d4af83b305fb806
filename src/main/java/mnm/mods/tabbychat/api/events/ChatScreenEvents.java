package mnm.mods.tabbychat.api.events;

import net.minecraft.client.gui.screens.ChatScreen;

/**
 * Holds events posted about the game's chat screen.
 */
public class ChatScreenEvents {

    /** Posted when the chat screen has set up its input. */
    public static class ChatInitEvent {

        public final ChatScreen screen;

        public ChatInitEvent(ChatScreen screen) {
            this.screen = screen;
        }
    }
}
