// Stand-in for the platform's mod loader: starts the game stand-in, loads the mod's texts and
// calls the mod's start and its join hook, as the loader and its events would.
package stubs;

import java.io.File;

import mnm.mods.tabbychat.TabbyChat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.locale.Language;

public final class Host {

    private Host() {}

    public static Minecraft start() {
        Minecraft mc = Minecraft.getInstance() != null ? Minecraft.getInstance()
                : new Minecraft(new File(System.getProperty("game.dir", "run")));
        Language.getInstance().load("tabbychat");
        TabbyChat.init();
        mc.runTick();
        return mc;
    }

    public static ClientPacketListener join(String address) {
        ClientPacketListener connection = Minecraft.getInstance().connect(address);
        TabbyChat.getInstance().onJoin(address);
        return connection;
    }
}
