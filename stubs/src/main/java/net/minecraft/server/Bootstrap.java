// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** Fills the built-in registries with the game's own entries, once. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Only loads these classes so their statics run; the game's bootStrap also fills and
        // freezes the built-in registries.
        Object[] touched = {Blocks.AIR, Fluids.EMPTY, Items.AIR, EntityType.MARKER, MobEffects.HEAL, DataComponents.CUSTOM_DATA};
    }
}
