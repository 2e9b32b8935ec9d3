/*
 * Client-side setup that NeoForge finds through the annotation and calls on the mod bus, only on
 * the physical client. Each handler answers one registration event: renderers for block entities
 * and entities, screens for menu types, tint providers for the two ice-cream fluids, and key
 * mappings for the controls. The tint path reads a flavor ingredient either from a fluid stack's
 * data component or from the block entity at a world position. Both then pass through one colour
 * rule, so fluid in an item and fluid placed in the world look alike.
 */
package com.mibelia.vsie;

import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceRenderer;
import com.mibelia.vsie.content.aeroie_custom.client.CustomProjectileRenderer;
import com.mibelia.vsie.content.controlseat.vehicle.client.VehicleControlSeatRenderer;
import com.mibelia.vsie.content.fluid.IceCreamFlavor;
import com.mibelia.vsie.content.fluid.IceCreamFlavorColors;
import com.mibelia.vsie.content.fluid.IceCreamLiquidBlockEntity;
import com.mibelia.vsie.content.aeroie_custom.client.WorldObjRenderer;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreScreen;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterRenderer;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterScreen;
import com.mibelia.vsie.content.thruster.client.AbstractThrusterGeoRenderer;
import com.mibelia.vsie.content.thruster.client.ThrusterScreen;
import com.mibelia.vsie.content.turret.heavyturret.heavyelectromagnetturret.HeavyElectroMagnetTurretGeoRenderer;
import com.mibelia.vsie.content.turret.heavyturret.heavylaserturret.HeavyLaserTurretGeoRenderer;
import com.mibelia.vsie.registries.ModMenuTypes;
import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mibelia.vsie.registries.vsieEntityTypes;
import com.mibelia.vsie.registries.vsieFluids;
import com.mibelia.vsie.registries.vsieKeyMappings;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.fluids.FluidStack;

/** Client-only registration: block-entity renderers, menu screens, key mappings and fluid looks. */
@EventBusSubscriber(modid = Vsie.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VsieClient {
    /**
     * Only static handlers, so no instance is made.
     */
    private VsieClient() {
    }

    /**
     * Block-entity and entity types are read with get() inside the event, when their registration
     * has already run.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(vsieBlockEntities.CUSTOM_TURRET_BLOCK_ENTITY.get(), CustomDeviceRenderer::new);
        event.registerEntityRenderer(vsieEntityTypes.CUSTOM_TURRET_PROJECTILE.get(), CustomProjectileRenderer::new);
        // The control-seat mount and the warp projectile get a renderer that draws nothing, so
        // they have a registered renderer but no visible form.
        event.registerEntityRenderer(vsieEntityTypes.CONTROL_SEAT_MOUNT.get(), NoopRenderer::new);
        event.registerEntityRenderer(vsieEntityTypes.WARP_PROJECTILE.get(), NoopRenderer::new);
        event.registerBlockEntityRenderer(vsieBlockEntities.VEHICLE_CONTROL_SEAT_BLOCK_ENTITY.get(), VehicleControlSeatRenderer::new);
        event.registerBlockEntityRenderer(vsieBlockEntities.HEAVY_LASER_TURRET_BLOCK_ENTITY.get(), HeavyLaserTurretGeoRenderer::new);
        event.registerBlockEntityRenderer(vsieBlockEntities.HEAVY_ELECTROMAGNET_TURRET_BLOCK_ENTITY.get(), HeavyElectroMagnetTurretGeoRenderer::new);
        // Basic and large thrusters share one renderer class through its constructor reference.
        event.registerBlockEntityRenderer(vsieBlockEntities.BASIC_THRUSTER_BLOCK_ENTITY.get(), AbstractThrusterGeoRenderer::new);
        event.registerBlockEntityRenderer(vsieBlockEntities.LARGE_THRUSTER_BLOCK_ENTITY.get(), AbstractThrusterGeoRenderer::new);
        event.registerBlockEntityRenderer(vsieBlockEntities.ENEMY_THRUSTER_BLOCK_ENTITY.get(), EnemyThrusterRenderer::new);
        event.registerBlockEntityRenderer(vsieBlockEntities.WORLD_OBJ_BLOCK_ENTITY.get(), WorldObjRenderer::new);
    }

    /**
     * Ties each menu type to the screen that is built when the server opens that menu on this
     * client.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.THRUSTER_MENU.get(), ThrusterScreen::new);
        event.register(ModMenuTypes.ENEMY_THRUSTER_MENU.get(), EnemyThrusterScreen::new);
        event.register(ModMenuTypes.ENEMY_CORE_MENU.get(), EnemyCoreScreen::new);
    }

    /** Ice-cream fluids are tinted with their flavor's colour, white when plain. */
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // One anonymous extension serves both ice-cream fluid types, so base and flavored fluid
        // keep the same tint rule.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public int getTintColor(FluidStack stack) {
                // For fluid in a stack the flavor comes from the stack's ingredient data
                // component, null when the stack has none.
                return tint(stack.get(IceCreamFlavor.INGREDIENT.get()));
            }

            @Override
            public int getTintColor(FluidState state, BlockAndTintGetter getter, BlockPos pos) {
                // For placed fluid the flavor is looked up by block position; the state argument
                // is not used.
                return tint(IceCreamLiquidBlockEntity.ingredientAt(getter, pos));
            }
        }, vsieFluids.ICE_CREAM_BASE.getSource().getFluidType(), vsieFluids.ICE_CREAM.getSource().getFluidType());
    }

    /**
     * Null means no ingredient; 0xFFFFFFFF is opaque white in ARGB, which leaves the texture's own
     * colours unchanged, so a plain fluid shows untinted.
     */
    private static int tint(ResourceLocation ingredient) {
        return ingredient == null ? 0xFFFFFFFF : IceCreamFlavorColors.get(ingredient);
    }

    /**
     * Each mapping must be registered here to appear in the controls menu and have its binding
     * saved; the seat keys share this one list.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(vsieKeyMappings.KEY_AUTHORING_WHEEL);
        event.register(vsieKeyMappings.KEY_TOGGLE_LOCK);
        event.register(vsieKeyMappings.SEAT_THROTTLE_UP);
        event.register(vsieKeyMappings.SEAT_THROTTLE_DOWN);
        event.register(vsieKeyMappings.SEAT_ROLL_LEFT);
        event.register(vsieKeyMappings.SEAT_ROLL_RIGHT);
        event.register(vsieKeyMappings.SEAT_FORCE_HOLD);
        event.register(vsieKeyMappings.SEAT_TORQUE_HOLD);
        event.register(vsieKeyMappings.SEAT_THROTTLE_COUPLING);
        event.register(vsieKeyMappings.SEAT_TORQUE_COUPLING);
        event.register(vsieKeyMappings.SEAT_FORCE_COUPLING);
        event.register(vsieKeyMappings.SEAT_FORCE_ASSIST);
        event.register(vsieKeyMappings.SEAT_TORQUE_ASSIST);
        event.register(vsieKeyMappings.SEAT_ANTIGRAVITY);
        event.register(vsieKeyMappings.SEAT_AUTO_LEVEL);
        event.register(vsieKeyMappings.SEAT_WARP);
        event.register(vsieKeyMappings.SEAT_WARP_CANCEL);
    }
}
