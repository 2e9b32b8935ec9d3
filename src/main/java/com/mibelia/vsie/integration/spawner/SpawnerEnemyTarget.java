/*
 * Looks up, through reflection into Spawner's global control, the online player that an enemy ship
 * is targeting, and returns null when none is found. The path goes from global control, to the
 * controller for the ship's dimension, to its enemy tracker, to the ship's entry by UUID, to the
 * target UUID. A null at any step returns null. Any failure also returns null and is logged once.
 */
package com.mibelia.vsie.integration.spawner;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Best-effort, optional Spawner lookup of the player an enemy ship is targeting.
 */
public final class SpawnerEnemyTarget {

    /**
     * Set on the first failure so that later failures return null without logging again.
     */
    private static boolean reportedFailure = false;

    private SpawnerEnemyTarget() {}

    @Nullable
    public static ServerPlayer find(ServerLevel level, ServerSubLevel ship) {
        if (!ModList.get().isLoaded("sablespawner")) return null;
        try {
            // getGlobalControl is static, so it is invoked with a null receiver.
            Object global = Class.forName("dev.sablespawner.util.AccessUtil")
                .getMethod("getGlobalControl").invoke(null);
            if (global == null) return null;
            Object controllers = global.getClass().getField("CONTROLLERS").get(global);
            // Controllers are keyed by the dimension's resource location string, such as
            // "minecraft:overworld".
            Object controller = ((Map<?, ?>) controllers).get(level.dimension().location().toString());
            if (controller == null) return null;
            Object tracker = controller.getClass().getMethod("getENEMY_TRACKER").invoke(controller);
            Object data = tracker.getClass().getMethod("get", UUID.class).invoke(tracker, ship.getUniqueId());
            if (data == null) return null;
            UUID player = (UUID) data.getClass().getMethod("getTarget").invoke(data);
            // A target who is offline or is not a ServerPlayer yields null.
            return player != null && level.getPlayerByUUID(player) instanceof ServerPlayer target
                ? target
                : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            if (!reportedFailure) {
                reportedFailure = true;
                LogUtils.getLogger().warn(
                    "Unable to resolve Spawner escape owner; using combat target player",
                    exception
                );
            }
            return null;
        }
    }
}
