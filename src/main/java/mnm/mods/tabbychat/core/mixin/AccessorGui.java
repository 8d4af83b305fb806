package mnm.mods.tabbychat.core.mixin;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets the mod put its chat component in place of the game's.
 */
@Mixin(Gui.class)
public interface AccessorGui {

    @Mutable
    @Accessor("chat")
    void tc$setChat(ChatComponent chat);
}
