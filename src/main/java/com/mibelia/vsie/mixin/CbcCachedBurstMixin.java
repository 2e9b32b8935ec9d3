/*
 * Lets CBC projectile bursts prepare cached terrain along the next step of each fragment's flight
 * on the server. Each sub-projectile's path starts at the burst position offset by the fragment's
 * displacement and runs one velocity step further.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedEntity;
import com.mibelia.vsie.foundation.projectile.CbcCachedTerrain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

@Mixin(value = CBCProjectileBurst.class, remap = false)
public abstract class CbcCachedBurstMixin implements CbcCachedEntity {

    @Override
    public void aeroie$prepareCachedFlight() {
        final Entity self = (Entity)(Object)this;
        // On the client, or in any level that is not a ServerLevel, nothing is prepared.
        if (!(self.level() instanceof ServerLevel level)) return;

        for (ProjectileBurst.SubProjectile fragment : ((ProjectileBurst)(Object)this).getSubProjectiles()) {
            final Vec3 start = self.position().add(
                fragment.displacement()[0], fragment.displacement()[1], fragment.displacement()[2]);
            // For example, a burst at (10,64,10) with a fragment displacement of (1,0,0) and
            // velocity (0,-2,0) prepares the segment from (11,64,10) to (11,62,10).
            final Vec3 end = start.add(
                fragment.velocity()[0], fragment.velocity()[1], fragment.velocity()[2]);
            CbcCachedTerrain.prepare(level, start, end);
        }
    }
}
