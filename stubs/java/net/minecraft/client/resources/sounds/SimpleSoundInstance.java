// Stand-in for the game's one-shot sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Unlike the game's sound instance, only the id and pitch are kept.
 */
public record SimpleSoundInstance(ResourceLocation getLocation, float pitch) {

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.getLocation(), pitch);
    }
}
