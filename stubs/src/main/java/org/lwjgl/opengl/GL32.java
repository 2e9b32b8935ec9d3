// Stand-in for LWJGL's OpenGL binding (no GPU here), written from how vsie calls it; not the real code.
package org.lwjgl.opengl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps the capabilities and integer state that code sets and reads back; draws nothing. */
public class GL32 extends GL11 {
    public static final int GL_DEPTH_CLAMP = 0x864F;
    private static final Set<Integer> ENABLED = new HashSet<>();
    private static final Map<Integer, Integer> INTEGERS = new HashMap<>(Map.of(GL_DEPTH_FUNC, 0x201));

    protected GL32() {
    }

    public static synchronized boolean glIsEnabled(int capability) {
        return ENABLED.contains(capability);
    }

    public static synchronized void glEnable(int capability) {
        ENABLED.add(capability);
    }

    public static synchronized void glDisable(int capability) {
        ENABLED.remove(capability);
    }

    public static synchronized int glGetInteger(int name) {
        // Names never set give 0 here; real GL returns the current context's value for any valid
        // name.
        return INTEGERS.getOrDefault(name, 0);
    }

    /** Used by the render-system stand-in when the depth function changes. */
    public static synchronized void setInteger(int name, int value) {
        INTEGERS.put(name, value);
    }
}
