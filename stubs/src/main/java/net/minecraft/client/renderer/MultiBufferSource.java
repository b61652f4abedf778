/* Plain stand-in for the host (Minecraft), written from the mod's callers: vertex buffers by render type, all discarding. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer NONE = new VertexConsumer() { };

        public VertexConsumer getBuffer(RenderType type) { return NONE; }
        public void endBatch(RenderType type) { }
    }
}
