// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
