// The example run (the host's part): starts the game stand-in and the mod, joins a server that
// delivers three messages, types a line in the chat screen and prints what happened.
package stubs;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Message;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class Example {

    public static void main(String[] args) {
        Minecraft mc = Host.start();
        ClientPacketListener server = Host.join("localhost");
        server.handleSystemChat(Component.literal("<Alex> hello there"));
        server.handleSystemChat(Component.literal("<Steve> hi Alex"));
        server.handleSystemChat(Component.literal("[Server] Welcome to the server"));
        long window = mc.getWindow().getWindow();
        mc.keyboardHandler.keyPress(window, GLFW.GLFW_KEY_T, 0, GLFW.GLFW_PRESS, 0);
        mc.runTick();
        for (char c : "good morning everyone".toCharArray()) {
            mc.keyboardHandler.charTyped(window, c, 0);
        }
        mc.keyboardHandler.keyPress(window, GLFW.GLFW_KEY_ENTER, 0, GLFW.GLFW_PRESS, 0);
        mc.runTick();

        System.out.println("Server received: " + server.sent);
        for (ChatChannel ch : TabbyChat.getInstance().getChat().getChannels()) {
            System.out.println("Channel " + ch.getDisplayName() + ":");
            for (Message m : ch.getMessages()) {
                System.out.println("  " + m.getMessageWithOptionalTimestamp().getString());
            }
        }
        System.out.println("Frame drew:");
        for (Font.Drawn d : mc.font.drawn) {
            System.out.println("  (" + d.x() + ", " + d.y() + ") " + d.text());
        }
        System.exit(0);
    }
}
