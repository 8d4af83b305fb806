// Stand-in for the game's chat message tag (which the mod ignores).
package net.minecraft.client;

public record GuiMessageTag(int indicatorColor, String logTag) {
}
