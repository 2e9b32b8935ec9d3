// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item;

public enum UseAnim {
    /**
     * Minecraft's enum has more values.
     */
    NONE, EAT, DRINK
}
