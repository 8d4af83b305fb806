/*
 * Lets code read and change a chat tab's name, prefix, alias, command and status, and add and list
 * its messages.
 */
package mnm.mods.tabbychat.api;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface Channel {

    String getName();

    void setAlias(String alias);

    String getPrefix();

    void setPrefix(String prefix);

    boolean isPrefixHidden();

    void setPrefixHidden(boolean hidden);

    void setCommand(String command);

    void setStatus(ChannelStatus status);

    void addMessage(Component message);

    /** The messages, newest first. */
    List<Message> getMessages();
}
