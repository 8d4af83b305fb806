// Stand-in for the game's command suggestions: no server commands are known, so it suggests nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class CommandSuggestions {

    private boolean allowSuggestions;

    public CommandSuggestions(Minecraft minecraft, Screen screen, EditBox input, Font font,
            boolean commandsOnly, boolean onlyShowIfCursorPastError, int lineStartOffset,
            int suggestionLineLimit, boolean anchorToBottom, int fillColor) {
    }

    public void setAllowSuggestions(boolean allow) {
        this.allowSuggestions = allow;
    }

    /**
     * Does nothing here, unlike the game's suggestions, which parse the input and offer
     * completions.
     */
    public void updateCommandInfo() {
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        return false;
    }
}
