// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.vertex;

/** A vertex layout by name; the buffers here keep positions and colours whatever the layout. */
public record VertexFormat(String name) {
    /**
     * There are fewer modes than in Minecraft, and they carry no vertex counts.
     */
    public enum Mode {
        LINES, DEBUG_LINES, TRIANGLES, TRIANGLE_STRIP, QUADS
    }
}
