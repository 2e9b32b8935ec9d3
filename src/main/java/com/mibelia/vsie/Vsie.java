/*
 * Mod constructor that wires everything at load: it hands each registry and config to the mod
 * event bus, enables NeoForge's milk fluid, and attaches static handlers to two buses. Mod-bus
 * listeners run during startup setup. The NeoForge game-bus listeners react at run time to level
 * ticks, server ticks, entity joins, players joining or changing dimension, and server start and
 * stop. Every handler is a static method elsewhere, so this class keeps no state and only fixes
 * which bus each handler hears.
 */
package com.mibelia.vsie;

import com.mibelia.vsie.config.EnemyAiServerConfig;
import com.mibelia.vsie.config.SeatControlClientConfig;
import com.mibelia.vsie.content.fluid.IceCreamFlavor;
import com.mibelia.vsie.content.misc.enemy_core.EnemyTargetIndex;
import com.mibelia.vsie.foundation.ServerPerformanceDiagnostics;
import com.mibelia.vsie.foundation.projectile.ProjectileFlightManager;
import com.mibelia.vsie.integration.blueprint.SableBlueprintCompat;
import com.mibelia.vsie.integration.spawner.SpawnerDestructionCompat;
import com.mibelia.vsie.integration.spawner.SpawnerShipLabels;
import com.mibelia.vsie.registries.ModMenuTypes;
import com.mibelia.vsie.registries.ModNetworking;
import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mibelia.vsie.registries.vsieBlocks;
import com.mibelia.vsie.registries.vsieEntityTypes;
import com.mibelia.vsie.registries.vsieFluids;
import com.mibelia.vsie.registries.vsieItems;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;

/** Entry point: registers what the rest of the mod leaves to be registered. */
@Mod(Vsie.MOD_ID)
public final class Vsie {
    public static final String MOD_ID = "vsie";

    /**
     * NeoForge supplies the mod bus, this mod's container and the physical side; everything here
     * runs once, during mod construction.
     */
    public Vsie(IEventBus modBus, ModContainer container, Dist dist) {
        vsieBlocks.register(modBus);
        vsieItems.register(modBus);
        vsieBlockEntities.register(modBus);
        vsieEntityTypes.register(modBus);
        vsieFluids.register(modBus);
        IceCreamFlavor.register(modBus);
        // NeoForge only registers its milk fluid when a mod asks for it.
        NeoForgeMod.enableMilkFluid();
        ModMenuTypes.register(modBus);
        ModNetworking.register(modBus);
        EnemyAiServerConfig.register(container, modBus);
        // Client settings are registered only on the physical client, so a dedicated server never
        // holds that config.
        if (dist.isClient()) SeatControlClientConfig.register(container, modBus);
        modBus.addListener(SableBlueprintCompat::setup);
        modBus.addListener(SpawnerDestructionCompat::setup);
        EnemyTargetIndex.registerLoadingTicket();
        // addListener infers the event type from each method's parameter, so these references
        // alone decide which game event each handler receives.
        NeoForge.EVENT_BUS.addListener(EnemyTargetIndex::clearSavedLeases);
        NeoForge.EVENT_BUS.addListener(ServerPerformanceDiagnostics::beforeLevel);
        NeoForge.EVENT_BUS.addListener(ServerPerformanceDiagnostics::afterLevel);
        NeoForge.EVENT_BUS.addListener(ServerPerformanceDiagnostics::stopped);
        NeoForge.EVENT_BUS.addListener(SpawnerShipLabels::onServerStarting);
        NeoForge.EVENT_BUS.addListener(ProjectileFlightManager::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(ProjectileFlightManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(ProjectileFlightManager::playerJoined);
        NeoForge.EVENT_BUS.addListener(ProjectileFlightManager::playerChangedDimension);
        NeoForge.EVENT_BUS.addListener(ProjectileFlightManager::onServerStopped);
    }
}
