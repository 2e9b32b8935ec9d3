// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level;

/** A block getter that colour handlers read tints through. */
public interface BlockAndTintGetter extends BlockGetter {
}
