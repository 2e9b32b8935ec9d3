/*
 * Registers the mod's blocks under the vsie namespace, each built lazily when the block registry
 * fires. Most blocks share a hardness of 3 and a blast resistance of 6. The two seats break faster
 * at 2, and the world OBJ anchor is weak and has no collision. The four custom device blocks are
 * separate registrations of one block class, which the block-entity registry binds to a single
 * shared type. The world OBJ block is wrapped in Entry so callers can take its default state
 * directly.
 */
package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceBlock;
import com.mibelia.vsie.content.controlseat.block.ControlSeatBlock;
import com.mibelia.vsie.content.controlseat.vehicle.VehicleControlSeatBlock;
import com.mibelia.vsie.content.misc.electromagnet_rail.ElectroMagnetRailBlock;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreBlock;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterBlock;
import com.mibelia.vsie.content.storage.energybattery.block.LargeEnergyBatteryBlock;
import com.mibelia.vsie.content.storage.energybattery.block.MediumEnergyBatteryBlock;
import com.mibelia.vsie.content.storage.fueltank.block.LargeFuelTankBlock;
import com.mibelia.vsie.content.storage.fueltank.block.MediumFuelTankBlock;
import com.mibelia.vsie.content.storage.fueltank.block.SmallFuelTankBlock;
import com.mibelia.vsie.content.thruster.block.BasicThrusterBlock;
import com.mibelia.vsie.content.thruster.block.LargeThrusterBlock;
import com.mibelia.vsie.content.turret.heavyturret.heavyelectromagnetturret.HeavyElectroMagnetTurretBlock;
import com.mibelia.vsie.content.turret.heavyturret.heavylaserturret.HeavyLaserTurretBlock;
import com.mibelia.vsie.content.worldobj.WorldObjBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks. */
public final class vsieBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "vsie");

    /**
     * strength(3.0F, 6.0F) sets destroy time 3 and explosion resistance 6. The same pair repeats
     * on every block down to the enemy core.
     */
    public static final Supplier<Block> ELECTROMAGNET_RAIL = BLOCKS.register("electromagnet_rail",
            () -> new ElectroMagnetRailBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> SMALL_FUELTANK = BLOCKS.register("small_fueltank",
            () -> new SmallFuelTankBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> MEDIUM_FUELTANK = BLOCKS.register("medium_fueltank",
            () -> new MediumFuelTankBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> LARGE_FUELTANK = BLOCKS.register("large_fueltank",
            () -> new LargeFuelTankBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> MEDIUM_ENERGY_BATTERY = BLOCKS.register("medium_energy_battery",
            () -> new MediumEnergyBatteryBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> LARGE_ENERGY_BATTERY = BLOCKS.register("large_energy_battery",
            () -> new LargeEnergyBatteryBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> HEAVY_LASER_TURRET = BLOCKS.register("heavy_laser_turret",
            () -> new HeavyLaserTurretBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> HEAVY_ELECTROMAGNET_TURRET = BLOCKS.register("heavy_electromagnet_turret",
            () -> new HeavyElectroMagnetTurretBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> BASIC_THRUSTER = BLOCKS.register("basic_thruster",
            () -> new BasicThrusterBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> LARGE_THRUSTER = BLOCKS.register("large_thruster",
            () -> new LargeThrusterBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> ENEMY_THRUSTER = BLOCKS.register("enemy_thruster",
            () -> new EnemyThrusterBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    /**
     * The block the enemy core block entity is bound to.
     */
    public static final Supplier<Block> ENEMY_CORE = BLOCKS.register("enemy_core",
            () -> new EnemyCoreBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));

    /**
     * Destroy time 2 instead of 3, so the two seats break faster than the machines, with the same
     * resistance of 6.
     */
    public static final Supplier<Block> CONTROL_SEAT = BLOCKS.register("control_seat",
            () -> new ControlSeatBlock(BlockBehaviour.Properties.of().strength(2.0F, 6.0F)));
    public static final Supplier<Block> VEHICLE_CONTROL_SEAT = BLOCKS.register("vehicle_control_seat",
            () -> new VehicleControlSeatBlock(BlockBehaviour.Properties.of().strength(2.0F, 6.0F)));

    /**
     * Four registrations of CustomDeviceBlock under different ids give four distinct blocks. They
     * differ here only by id and share one block-entity type.
     */
    public static final Supplier<Block> CUSTOM_TURRET_BLOCK = BLOCKS.register("custom_turret",
            () -> new CustomDeviceBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> CUSTOM_WEAPON_BLOCK = BLOCKS.register("custom_weapon",
            () -> new CustomDeviceBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> CUSTOM_THRUSTER_BLOCK = BLOCKS.register("custom_thruster",
            () -> new CustomDeviceBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));
    public static final Supplier<Block> CUSTOM_DECORATION_BLOCK = BLOCKS.register("custom_decoration",
            () -> new CustomDeviceBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));

    /** The anchor of a world OBJ; only the World OBJ tool places it. */
    public static final Entry<Block> WORLD_OBJ_BLOCK = new Entry<>(BLOCKS.register("world_obj",
            () -> new WorldObjBlock(BlockBehaviour.Properties.of().strength(1.0F).noCollission())));

    /** A registered block that also hands out its default state. */
    public record Entry<T extends Block>(Supplier<T> holder) implements Supplier<T> {
        @Override
        public T get() {
            return holder.get();
        }

        /**
         * Calls get, so it can only be used once the block registry has been filled.
         */
        public BlockState getDefaultState() {
            return get().defaultBlockState();
        }
    }

    private vsieBlocks() {
    }

    /**
     * Call once with the mod bus, before the block-entity types are used, since their factories
     * and valid-block lists read these suppliers.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
