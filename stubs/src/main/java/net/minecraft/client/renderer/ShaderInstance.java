// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

/** A shader program; there is nothing to compile here. */
public class ShaderInstance {
    public final Uniform FOG_START = new Uniform();
    public final Uniform FOG_END = new Uniform();
}
