// Stand-in for the game's built-in registries: a few of the game's sound events.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class BuiltInRegistries {

    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        for (String id : new String[] {"block.note_block.pling", "entity.experience_orb.pickup",
                "entity.player.levelup", "ui.button.click"}) {
            ResourceLocation loc = new ResourceLocation("minecraft", id);
            SOUND_EVENT.register(loc, SoundEvent.createVariableRangeEvent(loc));
        }
    }
}
