// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.block;

/** How a block is drawn: not at all, by its block model, or by its block-entity renderer. */
public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
