/*
 * Registers every item of the mod in one deferred register under the vsie namespace, where each
 * name becomes the registry path, as in vsie:targetframe. Each field is a supplier that yields its
 * item only once register has attached the register to the mod bus and the item registry has been
 * filled. Besides the standalone items, the list holds a BlockItem for blocks of vsieBlocks and
 * the tool items of the custom device system.
 */
package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.aeroie_custom.CustomDevicePlacerItem;
import com.mibelia.vsie.content.aeroie_custom.CustomTurretTerminalItem;
import com.mibelia.vsie.content.aeroie_custom.export.RegionObjExportToolItem;
import com.mibelia.vsie.content.item.HUD.horizontal_mark;
import com.mibelia.vsie.content.item.HUD.screen_bg;
import com.mibelia.vsie.content.item.HUD.targetframe;
import com.mibelia.vsie.content.item.HUD.targetframe_ally;
import com.mibelia.vsie.content.item.HUD.targetframe_enemy;
import com.mibelia.vsie.content.item.HUD.targetframe_enemy_locked;
import com.mibelia.vsie.content.item.particlecontainer.ParticleContainerItem;
import com.mibelia.vsie.content.item.testItem.testItem;
import com.mibelia.vsie.content.worldobj.WorldObjToolItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's items. */
public final class vsieItems {
    /**
     * This is a separate register from the one in vsieFluids, which also adds items to the vsie
     * namespace, so a path used there, such as ice_cream_bucket, must not be reused here.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "vsie");

    /**
     * Each item gets fresh default properties, so no stack size or other setting is chosen here;
     * any behaviour comes from the item class itself.
     */
    public static final Supplier<Item> HORIZONTAL_MARK = ITEMS.register("horizontal_mark", () -> new horizontal_mark(new Item.Properties()));
    public static final Supplier<Item> SCREEN_BG = ITEMS.register("screen_bg", () -> new screen_bg(new Item.Properties()));
    public static final Supplier<Item> TARGETFRAME = ITEMS.register("targetframe", () -> new targetframe(new Item.Properties()));
    public static final Supplier<Item> TARGETFRAME_ALLY = ITEMS.register("targetframe_ally", () -> new targetframe_ally(new Item.Properties()));
    public static final Supplier<Item> TARGETFRAME_ENEMY = ITEMS.register("targetframe_enemy", () -> new targetframe_enemy(new Item.Properties()));
    public static final Supplier<Item> TARGETFRAME_ENEMY_LOCKED = ITEMS.register("targetframe_enemy_locked",
            () -> new targetframe_enemy_locked(new Item.Properties()));
    public static final Supplier<Item> PARTICLE_CONTAINER = ITEMS.register("particle_container", () -> new ParticleContainerItem(new Item.Properties()));
    public static final Supplier<Item> TEST_ITEM = ITEMS.register("test_item", () -> new testItem(new Item.Properties()));
    /**
     * The block is looked up inside the supplier rather than when this field initialises, because
     * the blocks exist only once the block registry has been filled, which happens before the item
     * registry is.
     */
    public static final Supplier<Item> CONTROL_SEAT = ITEMS.register("control_seat", () -> new BlockItem(vsieBlocks.CONTROL_SEAT.get(), new Item.Properties()));
    public static final Supplier<Item> VEHICLE_CONTROL_SEAT = ITEMS.register("vehicle_control_seat", () -> new BlockItem(vsieBlocks.VEHICLE_CONTROL_SEAT.get(), new Item.Properties()));
    public static final Supplier<Item> BASIC_THRUSTER = ITEMS.register("basic_thruster", () -> new BlockItem(vsieBlocks.BASIC_THRUSTER.get(), new Item.Properties()));
    public static final Supplier<Item> LARGE_THRUSTER = ITEMS.register("large_thruster", () -> new BlockItem(vsieBlocks.LARGE_THRUSTER.get(), new Item.Properties()));
    public static final Supplier<Item> ENEMY_THRUSTER = ITEMS.register("enemy_thruster", () -> new BlockItem(vsieBlocks.ENEMY_THRUSTER.get(), new Item.Properties()));
    public static final Supplier<Item> ENEMY_CORE = ITEMS.register("enemy_core", () -> new BlockItem(vsieBlocks.ENEMY_CORE.get(), new Item.Properties()));
    public static final Supplier<Item> SMALL_FUELTANK = ITEMS.register("small_fueltank", () -> new BlockItem(vsieBlocks.SMALL_FUELTANK.get(), new Item.Properties()));
    public static final Supplier<Item> MEDIUM_FUELTANK = ITEMS.register("medium_fueltank", () -> new BlockItem(vsieBlocks.MEDIUM_FUELTANK.get(), new Item.Properties()));
    public static final Supplier<Item> LARGE_FUELTANK = ITEMS.register("large_fueltank", () -> new BlockItem(vsieBlocks.LARGE_FUELTANK.get(), new Item.Properties()));
    public static final Supplier<Item> MEDIUM_ENERGY_BATTERY = ITEMS.register("medium_energy_battery", () -> new BlockItem(vsieBlocks.MEDIUM_ENERGY_BATTERY.get(), new Item.Properties()));
    public static final Supplier<Item> LARGE_ENERGY_BATTERY = ITEMS.register("large_energy_battery", () -> new BlockItem(vsieBlocks.LARGE_ENERGY_BATTERY.get(), new Item.Properties()));
    public static final Supplier<Item> HEAVY_LASER_TURRET = ITEMS.register("heavy_laser_turret", () -> new BlockItem(vsieBlocks.HEAVY_LASER_TURRET.get(), new Item.Properties()));
    public static final Supplier<Item> HEAVY_ELECTROMAGNET_TURRET = ITEMS.register("heavy_electromagnet_turret", () -> new BlockItem(vsieBlocks.HEAVY_ELECTROMAGNET_TURRET.get(), new Item.Properties()));

    /**
     * CUSTOM_TURRET_TERMINAL is the item the editor tests use to open the custom device editor.
     */
    public static final Supplier<Item> CUSTOM_TURRET_TERMINAL = ITEMS.register("custom_turret_terminal", () -> new CustomTurretTerminalItem(new Item.Properties()));
    public static final Supplier<Item> CUSTOM_DEVICE_PLACER = ITEMS.register("custom_device_placer", () -> new CustomDevicePlacerItem(new Item.Properties()));
    public static final Supplier<Item> REGION_OBJ_EXPORT_TOOL = ITEMS.register("region_obj_export_tool", () -> new RegionObjExportToolItem(new Item.Properties()));
    public static final Supplier<Item> WORLD_OBJ_TOOL = ITEMS.register("world_obj_tool", () -> new WorldObjToolItem(new Item.Properties()));

    private vsieItems() {
    }

    /**
     * Must be called once with the mod event bus during mod construction; without it none of the
     * suppliers above is ever filled.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
