/*
 * Registers the mod's three entity types under the vsie namespace, all in MobCategory.MISC with
 * fixed box sizes. The id passed to build repeats the registry name.
 */
package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.aeroie_custom.CustomTurretProjectileEntity;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;
import com.mibelia.vsie.content.warpprojectile.WarpProjecTileEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's entity types. */
public final class vsieEntityTypes {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "vsie");

    /**
     * A zero-by-zero size gives the seat mount no hitbox, so it cannot be struck or collided with.
     */
    public static final Supplier<EntityType<ControlSeatMountEntity>> CONTROL_SEAT_MOUNT = ENTITY_TYPES.register("control_seat_mount",
            () -> EntityType.Builder.<ControlSeatMountEntity>of(ControlSeatMountEntity::new, MobCategory.MISC).sized(0.0F, 0.0F).build("control_seat_mount"));
    /**
     * A half-block box for the projectile's collision checks.
     */
    public static final Supplier<EntityType<WarpProjecTileEntity>> WARP_PROJECTILE = ENTITY_TYPES.register("warp_projectile",
            () -> EntityType.Builder.<WarpProjecTileEntity>of(WarpProjecTileEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).build("warp_projectile"));

    /**
     * A quarter-block box, smaller than the warp projectile's.
     */
    public static final Supplier<EntityType<CustomTurretProjectileEntity>> CUSTOM_TURRET_PROJECTILE = ENTITY_TYPES.register("custom_turret_projectile",
            () -> EntityType.Builder.<CustomTurretProjectileEntity>of(CustomTurretProjectileEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("custom_turret_projectile"));
    private vsieEntityTypes() {
    }

    /**
     * Call once with the mod bus so these types exist before any code creates the entities.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }
}
