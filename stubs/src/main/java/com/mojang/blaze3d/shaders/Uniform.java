// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.shaders;

/** One float uniform of a shader program; there is no GPU to upload it to. */
public class Uniform {
    /**
     * The value is ignored here, unlike Minecraft, which stores it.
     */
    public void set(float value) {
    }

    public void upload() {
    }
}
