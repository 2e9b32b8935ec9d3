/*
 * Registers every vsie block-entity type and ties each to the block or blocks allowed to hold it.
 * It also adds a listener that exposes fluid and energy capabilities on fuel tanks, thrusters and
 * batteries. Each factory looks up its own type through the supplier it is being stored in. This
 * works because the lambda runs only when a block entity is created, long after registration has
 * filled the supplier. register both attaches the deferred register and adds the capability
 * listener, so calling it once covers both.
 */
package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.aeroie_custom.CustomTurretBlockEntity;
import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.vehicle.VehicleControlSeatBlockEntity;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreBlockEntity;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterBlockEntity;
import com.mibelia.vsie.content.storage.energybattery.block.LargeEnergyBatteryBlockEntity;
import com.mibelia.vsie.content.storage.energybattery.block.MediumEnergyBatteryBlockEntity;
import com.mibelia.vsie.content.storage.fueltank.block.LargeFuelTankBlockEntity;
import com.mibelia.vsie.content.storage.fueltank.block.MediumFuelTankBlockEntity;
import com.mibelia.vsie.content.storage.fueltank.block.SmallFuelTankBlockEntity;
import com.mibelia.vsie.content.thruster.block.BasicThrusterBlockEntity;
import com.mibelia.vsie.content.thruster.block.LargeThrusterBlockEntity;
import com.mibelia.vsie.content.turret.heavyturret.heavyelectromagnetturret.HeavyElectroMagnetTurretBlockEntity;
import com.mibelia.vsie.content.turret.heavyturret.heavylaserturret.HeavyLaserTurretBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's block-entity types. */
public final class vsieBlockEntities {
    /**
     * Filled when register attaches it to the mod bus, after blocks, so the vsieBlocks suppliers
     * used below are ready.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vsie");

    /**
     * Every factory follows this pattern. It passes its own registered type into the constructor
     * and lists the valid blocks, and build(null) gives no data-fixer type.
     */
    public static final Supplier<BlockEntityType<ControlSeatBlockEntity>> CONTROL_SEAT_BLOCK_ENTITY = BLOCK_ENTITIES.register("control_seat",
            () -> BlockEntityType.Builder.<ControlSeatBlockEntity>of((pos, state) -> new ControlSeatBlockEntity(vsieBlockEntities.CONTROL_SEAT_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.CONTROL_SEAT.get()).build(null));
    /**
     * Valid only on the vehicle control seat block.
     */
    public static final Supplier<BlockEntityType<VehicleControlSeatBlockEntity>> VEHICLE_CONTROL_SEAT_BLOCK_ENTITY = BLOCK_ENTITIES.register("vehicle_control_seat",
            () -> BlockEntityType.Builder.of((pos, state) -> new VehicleControlSeatBlockEntity(vsieBlockEntities.VEHICLE_CONTROL_SEAT_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.VEHICLE_CONTROL_SEAT.get()).build(null));
    /**
     * Exposed as a fluid handler through getTank in registerCapabilities.
     */
    public static final Supplier<BlockEntityType<SmallFuelTankBlockEntity>> SMALL_FUELTANK_BLOCK_ENTITY = BLOCK_ENTITIES.register("small_fueltank",
            () -> BlockEntityType.Builder.of((pos, state) -> new SmallFuelTankBlockEntity(vsieBlockEntities.SMALL_FUELTANK_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.SMALL_FUELTANK.get()).build(null));
    /**
     * Same capability wiring as the small tank, taken from this entity's getTank.
     */
    public static final Supplier<BlockEntityType<MediumFuelTankBlockEntity>> MEDIUM_FUELTANK_BLOCK_ENTITY = BLOCK_ENTITIES.register("medium_fueltank",
            () -> BlockEntityType.Builder.of((pos, state) -> new MediumFuelTankBlockEntity(vsieBlockEntities.MEDIUM_FUELTANK_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.MEDIUM_FUELTANK.get()).build(null));
    /**
     * Same capability wiring as the other tanks.
     */
    public static final Supplier<BlockEntityType<LargeFuelTankBlockEntity>> LARGE_FUELTANK_BLOCK_ENTITY = BLOCK_ENTITIES.register("large_fueltank",
            () -> BlockEntityType.Builder.of((pos, state) -> new LargeFuelTankBlockEntity(vsieBlockEntities.LARGE_FUELTANK_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.LARGE_FUELTANK.get()).build(null));
    /**
     * Exposed as energy storage through getEnergy in registerCapabilities.
     */
    public static final Supplier<BlockEntityType<MediumEnergyBatteryBlockEntity>> MEDIUM_ENERGY_BATTERY_BLOCK_ENTITY = BLOCK_ENTITIES.register("medium_energy_battery",
            () -> BlockEntityType.Builder.of((pos, state) -> new MediumEnergyBatteryBlockEntity(vsieBlockEntities.MEDIUM_ENERGY_BATTERY_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.MEDIUM_ENERGY_BATTERY.get()).build(null));
    /**
     * Same energy wiring as the medium battery.
     */
    public static final Supplier<BlockEntityType<LargeEnergyBatteryBlockEntity>> LARGE_ENERGY_BATTERY_BLOCK_ENTITY = BLOCK_ENTITIES.register("large_energy_battery",
            () -> BlockEntityType.Builder.of((pos, state) -> new LargeEnergyBatteryBlockEntity(vsieBlockEntities.LARGE_ENERGY_BATTERY_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.LARGE_ENERGY_BATTERY.get()).build(null));
    /**
     * Gets no capability here.
     */
    public static final Supplier<BlockEntityType<HeavyLaserTurretBlockEntity>> HEAVY_LASER_TURRET_BLOCK_ENTITY = BLOCK_ENTITIES.register("heavy_laser_turret",
            () -> BlockEntityType.Builder.of((pos, state) -> new HeavyLaserTurretBlockEntity(vsieBlockEntities.HEAVY_LASER_TURRET_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.HEAVY_LASER_TURRET.get()).build(null));
    /**
     * Gets no capability here, like the laser turret.
     */
    public static final Supplier<BlockEntityType<HeavyElectroMagnetTurretBlockEntity>> HEAVY_ELECTROMAGNET_TURRET_BLOCK_ENTITY = BLOCK_ENTITIES.register("heavy_electromagnet_turret",
            () -> BlockEntityType.Builder.of((pos, state) -> new HeavyElectroMagnetTurretBlockEntity(vsieBlockEntities.HEAVY_ELECTROMAGNET_TURRET_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.HEAVY_ELECTROMAGNET_TURRET.get()).build(null));
    /**
     * Exposed as a fluid handler through its tank's primary handler, not through a getTank method
     * like the fuel tanks.
     */
    public static final Supplier<BlockEntityType<BasicThrusterBlockEntity>> BASIC_THRUSTER_BLOCK_ENTITY = BLOCK_ENTITIES.register("basic_thruster",
            () -> BlockEntityType.Builder.of((pos, state) -> new BasicThrusterBlockEntity(vsieBlockEntities.BASIC_THRUSTER_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.BASIC_THRUSTER.get()).build(null));
    /**
     * Same fluid wiring as the basic thruster.
     */
    public static final Supplier<BlockEntityType<LargeThrusterBlockEntity>> LARGE_THRUSTER_BLOCK_ENTITY = BLOCK_ENTITIES.register("large_thruster",
            () -> BlockEntityType.Builder.of((pos, state) -> new LargeThrusterBlockEntity(vsieBlockEntities.LARGE_THRUSTER_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.LARGE_THRUSTER.get()).build(null));
    /**
     * Holds no capability here, unlike the player thrusters.
     */
    public static final Supplier<BlockEntityType<EnemyThrusterBlockEntity>> ENEMY_THRUSTER_BLOCK_ENTITY = BLOCK_ENTITIES.register("enemy_thruster",
            () -> BlockEntityType.Builder.of((pos, state) -> new EnemyThrusterBlockEntity(vsieBlockEntities.ENEMY_THRUSTER_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.ENEMY_THRUSTER.get()).build(null));
    /**
     * The entity the enemy core menus and settings packets look up and apply settings to.
     */
    public static final Supplier<BlockEntityType<EnemyCoreBlockEntity>> ENEMY_CORE_BLOCK_ENTITY = BLOCK_ENTITIES.register("enemy_core",
            () -> BlockEntityType.Builder.of((pos, state) -> new EnemyCoreBlockEntity(vsieBlockEntities.ENEMY_CORE_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.ENEMY_CORE.get()).build(null));

    /** One type for the placed custom devices of every device type. */
    public static final Supplier<BlockEntityType<CustomTurretBlockEntity>> CUSTOM_TURRET_BLOCK_ENTITY = BLOCK_ENTITIES.register("custom_turret",
            () -> BlockEntityType.Builder.of((pos, state) -> new CustomTurretBlockEntity(vsieBlockEntities.CUSTOM_TURRET_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.CUSTOM_TURRET_BLOCK.get(), vsieBlocks.CUSTOM_WEAPON_BLOCK.get(), vsieBlocks.CUSTOM_THRUSTER_BLOCK.get(),
                    vsieBlocks.CUSTOM_DECORATION_BLOCK.get()).build(null));
    /**
     * Only valid on the world OBJ block, whose holder is the Entry wrapper in vsieBlocks.
     */
    public static final Supplier<BlockEntityType<WorldObjBlockEntity>> WORLD_OBJ_BLOCK_ENTITY = BLOCK_ENTITIES.register("world_obj",
            () -> BlockEntityType.Builder.of((pos, state) -> new WorldObjBlockEntity(vsieBlockEntities.WORLD_OBJ_BLOCK_ENTITY.get(), pos, state),
                    vsieBlocks.WORLD_OBJ_BLOCK.get()).build(null));

    private vsieBlockEntities() {
    }

    /**
     * Call once, with the mod bus, during mod construction.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
        // The listener fires in the capability registration event. By then the types above are
        // registered, so the get() calls inside succeed.
        modBus.addListener(vsieBlockEntities::registerCapabilities);
    }

    /** Tanks and thrusters offer their fluid and batteries their energy on every side. */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored throughout, so each capability is the same from every face
        // and from no face.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, SMALL_FUELTANK_BLOCK_ENTITY.get(), (tank, side) -> tank.getTank());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, MEDIUM_FUELTANK_BLOCK_ENTITY.get(), (tank, side) -> tank.getTank());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, LARGE_FUELTANK_BLOCK_ENTITY.get(), (tank, side) -> tank.getTank());
        // Thrusters hand out only their tank's primary handler, so outside pipes reach that one
        // handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BASIC_THRUSTER_BLOCK_ENTITY.get(), (thruster, side) -> thruster.tank.getPrimaryHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, LARGE_THRUSTER_BLOCK_ENTITY.get(), (thruster, side) -> thruster.tank.getPrimaryHandler());
        // Batteries return their energy storage through getEnergy for any side.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, MEDIUM_ENERGY_BATTERY_BLOCK_ENTITY.get(), (battery, side) -> battery.getEnergy());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, LARGE_ENERGY_BATTERY_BLOCK_ENTITY.get(), (battery, side) -> battery.getEnergy());
    }
}
