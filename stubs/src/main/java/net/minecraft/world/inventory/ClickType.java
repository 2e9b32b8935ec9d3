// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.inventory;

/** How a slot was clicked; PICKUP is a plain click. */
public enum ClickType {
    /**
     * Minecraft has six more click types.
     */
    PICKUP
}
