// Stand-in for the game's chat hud: keeps received messages and draws the newest ones.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public class ChatComponent {

    private final Minecraft minecraft;
    /**
     * Newest first and never trimmed, unlike the game's chat, which caps its history at 100
     * messages.
     */
    private final List<Component> messages = new ArrayList<>();
    private int scrollPos;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        addMessage(message, null, null);
    }

    public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        messages.add(0, message);
    }

    /**
     * Does nothing here; the game's chat removes the message that has this signature.
     */
    public void deleteMessage(MessageSignature signature, int timestamp) {
    }

    public void resetChatScroll() {
        scrollPos = 0;
    }

    /**
     * Draws up to 10 whole messages without wrapping, fading, scale or opacity, ignoring tickCount
     * and focused.
     */
    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, boolean focused) {
        int y = minecraft.getWindow().getGuiScaledHeight() - 40;
        for (int i = scrollPos; i < Math.min(messages.size(), scrollPos + 10); i++, y -= 9) {
            graphics.drawString(minecraft.font, messages.get(i), 4, y, 0xFFFFFFFF, true);
        }
    }
}
