// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.texture;

/** A texture the texture manager holds; there is no GPU object behind it. */
public abstract class AbstractTexture {
}
