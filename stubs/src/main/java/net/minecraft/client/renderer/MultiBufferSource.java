// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** One buffer per render type; ending a batch keeps its vertices among those drawn. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final List<Map.Entry<RenderType, BufferBuilder>> drawn = new ArrayList<>();

        @Override
        public synchronized VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, key -> new BufferBuilder(key.mode(), key.format()));
        }

        /**
         * Draws nothing: Minecraft uploads and draws the buffers here, while this keeps them for
         * drainDrawn.
         */
        public synchronized void endBatch() {
            building.forEach((type, buffer) -> drawn.add(Map.entry(type, buffer)));
            building.clear();
        }

        public synchronized void endBatch(RenderType type) {
            BufferBuilder buffer = building.remove(type);
            if (buffer != null) drawn.add(Map.entry(type, buffer));
        }

        /** Every batch ended since the last call, then forgets them. */
        public synchronized List<Map.Entry<RenderType, BufferBuilder>> drainDrawn() {
            List<Map.Entry<RenderType, BufferBuilder>> copy = List.copyOf(drawn);
            drawn.clear();
            return copy;
        }
    }
}
