package mnm.mods.tabbychat.api;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * One chat entry as drawn, with its arrival tick.
 */
public interface Message {

    FormattedCharSequence getVisualOrderText();

    /** The gui tick the message arrived on. */
    int getCounter();

    Component getMessageWithOptionalTimestamp();
}
