// Stand-in for LWJGL's OpenGL binding (no GPU here), written from how vsie calls it; not the real code.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_DEPTH_BUFFER_BIT = 0x100;
    public static final int GL_LEQUAL = 0x203;
    public static final int GL_DEPTH_FUNC = 0xB74;

    protected GL11() {
    }
}
