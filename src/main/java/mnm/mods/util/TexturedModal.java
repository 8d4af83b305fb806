package mnm.mods.util;

import net.minecraft.resources.ResourceLocation;

/**
 * A region of a texture.
 */
public record TexturedModal(ResourceLocation resourceLocation, int xPos, int yPos, int width, int height) {
}
