// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** "Draws" a mesh: it is kept in the list of meshes drawn this frame. */
public final class BufferUploader {
    private static final List<MeshData> DRAWN = new ArrayList<>();

    private BufferUploader() {
    }

    public static synchronized void drawWithShader(MeshData mesh) {
        DRAWN.add(mesh);
    }

    public static synchronized List<MeshData> drainDrawn() {
        List<MeshData> drawn = new ArrayList<>(DRAWN);
        DRAWN.clear();
        return drawn;
    }
}
