/*
 * Listens, only when the sablespawner mod is loaded, for that mod's ship-destroyed event and flags
 * each enemy core on the reported ship. It uses reflection, so this mod does not need Spawner's
 * classes to compile or run. setup queues register; register finds the event class and its getShip
 * method; listen adds a bus listener that reads the ship and passes it to disableCores.
 * isDestroyed separately reads a boolean flag from a ship's user data tag.
 */
package com.mibelia.vsie.integration.spawner;

import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreBlockEntity;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Marks enemy cores on ships that Spawner reports as destroyed.
 */
public final class SpawnerDestructionCompat {
    /**
     * isDestroyed reads this key from the ship's user data; this class only reads it.
     */
    private static final String DESTROYED_TAG = "sablespawner:destroyed";

    private SpawnerDestructionCompat() {}

    public static boolean isDestroyed(ServerSubLevel ship) {
        // A ship with no user data tag counts as not destroyed, and a missing key reads as false.
        return ship.getUserDataTag() != null
            && ship.getUserDataTag().getBoolean(DESTROYED_TAG);
    }

    public static void setup(FMLCommonSetupEvent event) {
        // enqueueWork defers registration to the setup work queue, and nothing is registered when
        // Spawner is absent.
        if (ModList.get().isLoaded("sablespawner")) event.enqueueWork(SpawnerDestructionCompat::register);
    }

    private static void register() {
        try {
            Class<? extends Event> eventType =
                Class.forName("dev.sablespawner.api.event.EnemyShipDestroyedEvent").asSubclass(Event.class);
            listen(eventType, eventType.getMethod("getShip"));
        } catch (ReflectiveOperationException exception) {
            LogUtils.getLogger().warn(
                "Spawner has no destruction event API; persistent wreck checks remain active",
                exception
            );
        }
    }

    private static <T extends Event> void listen(Class<T> eventType, Method shipAccessor) {
        // The false argument means the listener skips events that were already cancelled.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, eventType, event -> {
            try {
                // getShip is invoked reflectively on each event, and its result is cast to
                // ServerSubLevel.
                disableCores((ServerSubLevel) shipAccessor.invoke(event));
            } catch (ReflectiveOperationException exception) {
                // Checked reflection failures are rethrown unchecked because the lambda cannot
                // throw checked exceptions.
                throw new IllegalStateException("Unable to read Spawner ship destruction event", exception);
            }
        });
    }

    private static void disableCores(ServerSubLevel ship) {
        // Only chunks currently loaded for the ship's plot are scanned, so cores in unloaded
        // chunks are not marked.
        for (PlotChunkHolder holder : ship.getPlot().getLoadedChunks()) {
            var chunk = holder.getChunk();
            if (chunk == null) continue;
            // Loops over a snapshot of the block entities, so changes to the chunk's map during
            // marking do not affect the loop.
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                if (!(blockEntity instanceof EnemyCoreBlockEntity core)) continue;
                // Marks the core only when its position resolves back to this same ship object.
                if (ship == ServerShipUtils.getSubLevelAtBlockPos(ship.getLevel(), core.getBlockPos())) {
                    core.markSpawnerDestroyed();
                }
            }
        }
    }
}
