/*
 * Sends the tracer trail effect to a player who starts watching an enemy cannon shell on the
 * server. The public handler runs for every start-tracking event and returns unless Create Big
 * Cannons is loaded. Only then does it call the nested class, which holds the code that names the
 * big cannon projectile type. The nested class keeps a shell only if it carries a tracer and holds
 * the source-ship tag written by EnemyProjectileLaunchGuard.attach. For such a shell it sends a
 * packet naming TRAIL and the entity's network id to that one player.
 */
package com.mibelia.vsie.content.misc.enemy_cannon;

import com.mibelia.vsie.network.fx.FxEntityS2CPacket;
import com.mibelia.vsie.registries.ModNetworking;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

/**
 * Sends the enemy tracer effect to a player who starts tracking a tracer-equipped CBC projectile
 * that was fired by an enemy ship.
 */
@EventBusSubscriber(modid = "vsie")
public final class EnemyCannonTracerEffects {
    /**
     * The effect id combines the "vsie" namespace with the path in EnemyCannonTrailPolicy, so both
     * classes refer to the same registered effect.
     */
    public static final ResourceLocation TRAIL = ResourceLocation.fromNamespaceAndPath("vsie", EnemyCannonTrailPolicy.FX_PATH);

    private EnemyCannonTracerEffects() {}

    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking event) {
        // This check comes before any reference to CbcTracking, so the big cannon classes are only
        // needed when that mod is present.
        if (!ModList.get().isLoaded("createbigcannons")) return;
        CbcTracking.startTracking(event);
    }

    private static final class CbcTracking {
        private static void startTracking(PlayerEvent.StartTracking event) {
            // Projectiles fired by anything other than the enemy AI lack the SOURCE_SHIP tag and
            // are skipped, as are untraced shells and non-player trackers.
            if (!(event.getEntity() instanceof ServerPlayer player)
                    || !(event.getTarget() instanceof AbstractBigCannonProjectile projectile)
                    || !projectile.hasTracer()
                    || !projectile.getPersistentData().hasUUID(EnemyProjectileLaunchGuard.SOURCE_SHIP)) {
                return;
            }

            ModNetworking.sendToPlayer(new FxEntityS2CPacket(TRAIL, projectile.getId(), false), player);
        }
    }
}
