// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.vertex;

/** A vertex layout by name; the buffers here keep positions and colours whatever the layout. */
public record VertexFormat(String name) {
    public enum Mode {
        LINES(2), DEBUG_LINES(2), TRIANGLES(3), TRIANGLE_STRIP(3), QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
