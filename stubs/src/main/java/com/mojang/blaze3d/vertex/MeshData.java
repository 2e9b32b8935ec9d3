// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The finished vertices of one buffer. */
public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<BufferBuilder.Vertex> vertices) implements AutoCloseable {
    /**
     * This is empty here; Minecraft frees the mesh's native buffers.
     */
    @Override
    public void close() {
    }
}
