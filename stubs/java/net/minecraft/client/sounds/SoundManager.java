// Stand-in for the game's sound engine: it records what it was asked to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {

    public final List<ResourceLocation> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) {
        played.add(sound.getLocation());
    }
}
