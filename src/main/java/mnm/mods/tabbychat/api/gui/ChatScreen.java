/*
 * Gives access to a chat screen's Guava event bus.
 */
package mnm.mods.tabbychat.api.gui;

import com.google.common.eventbus.EventBus;

public interface ChatScreen {

    EventBus getBus();
}
