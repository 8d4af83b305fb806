// Stand-in for the game's batched vertex buffers: nothing is buffered, so a flush does nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {

    class BufferSource implements MultiBufferSource {
        public void endBatch() {
        }
    }
}
