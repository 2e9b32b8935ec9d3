/*
 * Keeps per-tick state in the tracking system. At the start of each tick, it rebuilds a set of
 * controller ship positions and asks ControllerSubLevelPolicy to force-load each such ship.
 * shouldLoad then answers true for a player in this system's level when the queried position is
 * one of the stored vectors. This depends on shouldLoad receiving the same vector instances that
 * logicalPose().position() returned during the tick.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.ControllerSubLevelPolicy;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ships containing a controller are loaded for every player in the same level,
 * regardless of distance. Other ships keep the normal tracking rules.
 */
@Mixin(value = SubLevelTrackingSystem.class, remap = false)
public abstract class SableControllerTrackingMixin {
    /**
     * Compared by reference with the player's level, so players in any other level fall back to
     * the normal rule.
     */
    @Shadow @Final private ServerLevel level;
    @Unique
    private final Set<Vector3dc> vsie$controllerPositions =
            Collections.newSetFromMap(new IdentityHashMap<>());

    @Inject(method = "tick", at = @At("HEAD"))
    private void vsie$refreshControllers(SubLevelContainer container, CallbackInfo ci) {
        // Clearing first means ships that lost their controller, or left the container, stop being
        // force-tracked from this tick on.
        vsie$controllerPositions.clear();
        for (SubLevel subLevel : container.getAllSubLevels()) {
            // Sub-levels that are not ServerSubLevel are skipped, as are server ships without a
            // controller.
            if (!(subLevel instanceof ServerSubLevel ship)
                    || !ControllerSubLevelPolicy.hasController(ship)) {
                continue;
            }

            // Called on every tick for each controller ship, so the policy also sees repeat calls
            // for ships it has already handled.
            ControllerSubLevelPolicy.ensureForceLoaded(ship);

            // Positions are matched by identity, so ships with equal coordinates stay distinct.
            vsie$controllerPositions.add(ship.logicalPose().position());
        }
    }

    @Inject(method = "shouldLoad", at = @At("HEAD"), cancellable = true)
    private void vsie$trackWithoutDistance(Player player, Vector3dc position,
                                           CallbackInfoReturnable<Boolean> cir) {
        // A result is set only when both tests pass; otherwise the original distance-based check
        // runs.
        if (player.level() == level && vsie$controllerPositions.contains(position)) {
            cir.setReturnValue(true);
        }
    }
}
