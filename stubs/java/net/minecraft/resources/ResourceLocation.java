// Stand-in for the game's namespaced id.
package net.minecraft.resources;

/**
 * No id check here; the game throws on invalid characters.
 */
public record ResourceLocation(String namespace, String path) {

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
