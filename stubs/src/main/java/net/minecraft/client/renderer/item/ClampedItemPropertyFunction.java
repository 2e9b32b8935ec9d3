// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A number an item model's overrides choose by. */
@FunctionalInterface
public interface ClampedItemPropertyFunction {
    /**
     * Lacks Minecraft's default call, which clamps this to 0 to 1.
     */
    float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
