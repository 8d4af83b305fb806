/*
 * Exposes the buffer source that GuiGraphics draws through, which that class keeps private, as a
 * generated accessor method.
 */
package mnm.mods.tabbychat.core.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiGraphics.class)
public interface AccessorGuiGraphics {

    @Accessor("bufferSource")
    MultiBufferSource.BufferSource tc$bufferSource();
}
