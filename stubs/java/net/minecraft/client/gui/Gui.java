// Stand-in for the game's hud: counts gui ticks and draws the chat component each frame.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;

public class Gui {

    private final Minecraft minecraft;
    private final ChatComponent chat;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    public void tick() {
        tickCount++;
    }

    /**
     * Draws only the chat, unlike the game's hud, which also draws the hotbar and the other
     * overlays.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        chat.render(graphics, tickCount, mouseX, mouseY, minecraft.screen instanceof ChatScreen);
    }
}
