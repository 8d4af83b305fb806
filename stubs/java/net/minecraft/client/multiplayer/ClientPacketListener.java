// Stand-in for the game's connection to a server: it records what the client sends and
// delivers server chat to the hud, as the game's chat listener does.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ClientPacketListener {

    private final Minecraft minecraft;
    public final String address;
    public final List<String> sent = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, String address) {
        this.minecraft = minecraft;
        this.address = address;
    }

    public void sendChat(String message) {
        sent.add(message);
    }

    public void sendCommand(String command) {
        // Recorded with a slash; the game sends a command packet.
        sent.add("/" + command);
    }

    public void handleSystemChat(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }
}
