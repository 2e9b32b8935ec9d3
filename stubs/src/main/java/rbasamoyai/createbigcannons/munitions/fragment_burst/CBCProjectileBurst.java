// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.munitions.fragment_burst;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

/** Shell fragments: an entity a fragment hits is pushed along the fragment's velocity. */
public class CBCProjectileBurst extends ProjectileBurst {
    /** Share of a fragment's velocity given to the entity it hits. */
    private static final double KNOCKBACK = 0.05;

    public CBCProjectileBurst(EntityType<? extends CBCProjectileBurst> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onSubProjectileHit(HitResult result, SubProjectile subProjectile) {
        super.onSubProjectileHit(result, subProjectile);
        if (!(result instanceof EntityHitResult hit)) return;
        double[] v = subProjectile.velocity();
        hit.getEntity().setDeltaMovement(hit.getEntity().getDeltaMovement().add(v[0] * KNOCKBACK, v[1] * KNOCKBACK, v[2] * KNOCKBACK));
    }
}
