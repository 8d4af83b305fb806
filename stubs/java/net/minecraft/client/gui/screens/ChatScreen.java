// Stand-in for the game's chat screen: its input, Enter sends through the connection, and the
// methods the mod's mixin targets, with the game's descriptors.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {

    protected EditBox input;
    private String initial;
    private CommandSuggestions commandSuggestions;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        addWidget(input);
        commandSuggestions = new CommandSuggestions(minecraft, this, input, font, false, false, 1, 10, true, -805306368);
        commandSuggestions.updateCommandInfo();
        setInitialFocus(input);
    }

    @Override
    public void removed() {
        minecraft.gui.getChat().resetChatScroll();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (commandSuggestions.keyPressed(key, scanCode, modifiers) || super.keyPressed(key, scanCode, modifiers)) {
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            handleChatInput(input.getValue(), true);
            minecraft.setScreen(null);
            return true;
        }
        return false;
    }

    /**
     * Only passes the wheel to the widgets, so the chat never scrolls here, unlike the game's
     * screen, which scrolls the chat history.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Passes clicks straight to the widgets, whereas the game's screen first acts on the click
     * event of the chat text under the pointer.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void insertText(String text, boolean overwrite) {
        if (overwrite) {
            input.setValue(text);
        } else {
            input.insertText(text);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * addToHistory is ignored here; the game's screen adds the sent line to the recent-chat
     * history that Up and Down recall.
     */
    public void handleChatInput(String message, boolean addToHistory) {
        message = message.trim();
        if (message.isEmpty()) {
            return;
        }
        if (message.startsWith("/")) {
            minecraft.getConnection().sendCommand(message.substring(1));
        } else {
            minecraft.getConnection().sendChat(message);
        }
    }
}
