/*
 * Hooks the return of the spawner's applyName method and passes the resulting sub-level, with the
 * schematic property it was built from, to SpawnerShipLabels.capture. @Pseudo lets the mixin name
 * a target class that may not be present, and remap = false keeps the given names as written.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.integration.spawner.SpawnerShipLabels;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.sablespawner.spawn.Spawner", remap = false)
public abstract class SpawnerShipLabelMixin {

    @Inject(
            method = "applyName(Ljava/util/Map;Ldev/sablespawner/manager/datapack/property/sublevel/AbstractSchematicProperty;)Ldev/ryanhcode/sable/sublevel/ServerSubLevel;",
            at = @At("RETURN")
    )
    private void vsie$captureSpawnedShip(Map<UUID, UUID> result, @Coerce Object property,
            CallbackInfoReturnable<ServerSubLevel> cir) {
        SpawnerShipLabels.capture(cir.getReturnValue(), property);
    }
}
