/*
 * The chat input as others see it: its edit box, text and wrapped lines.
 */
package mnm.mods.tabbychat.api.gui;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;

public interface ChatInput {

    EditBox getEditBox();

    String getValue();

    String getText();

    void setText(String text);

    List<String> getWrappedLines();
}
