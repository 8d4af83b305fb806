// Stand-in for the game's message signature.
package net.minecraft.network.chat;

public record MessageSignature(byte[] bytes) {
}
