// Stand-in for Ritchie's Projectile Lib, written from how vsie calls it; not the real code.
package rbasamoyai.ritchiesprojectilelib.projectile_burst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A spray of fragments carried by one entity. Each fragment has a displacement from the entity's
 * position and a velocity per tick; on the server every fragment takes one step a tick, losing a
 * little speed to drag and falling under gravity, and is dropped when it hits a block or an
 * entity. The burst is removed when no fragment is left or its lifetime is over.
 */
public abstract class ProjectileBurst extends Entity {
    protected static final double GRAVITY = -0.05;
    protected static final double DRAG = 0.99;
    protected static final int LIFETIME = 20;

    private final List<SubProjectile> subProjectiles = new ArrayList<>();

    protected ProjectileBurst(EntityType<? extends ProjectileBurst> type, Level level) {
        super(type, level);
    }

    public List<SubProjectile> getSubProjectiles() {
        return Collections.unmodifiableList(subProjectiles);
    }

    /** A fragment made as the burst is: its offset from the burst and its velocity per tick. */
    public void addSubProjectile(Vec3 displacement, Vec3 velocity) {
        subProjectiles.add(new SubProjectile(
                new double[] {displacement.x, displacement.y, displacement.z}, new double[] {velocity.x, velocity.y, velocity.z}));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        for (Iterator<SubProjectile> it = subProjectiles.iterator(); it.hasNext(); ) {
            SubProjectile fragment = it.next();
            double[] d = fragment.displacement();
            double[] v = fragment.velocity();
            Vec3 from = position().add(d[0], d[1], d[2]);
            Vec3 to = from.add(v[0], v[1], v[2]);
            HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 reach = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
            for (Entity entity : level().getEntities(this, new AABB(from, reach).inflate(1.0), Entity::canBeHitByProjectile)) {
                Vec3 at = entity.getBoundingBox().clip(from, reach).orElse(null);
                if (at != null && at.distanceToSqr(from) < hit.getLocation().distanceToSqr(from)) hit = new EntityHitResult(entity, at);
            }
            if (hit.getType() != HitResult.Type.MISS) {
                onSubProjectileHit(hit, fragment);
                it.remove();
                continue;
            }
            for (int i = 0; i < 3; i++) {
                d[i] += v[i];
                v[i] *= DRAG;
            }
            v[1] += GRAVITY;
        }
        if (subProjectiles.isEmpty() || tickCount >= LIFETIME) discard();
    }

    /** Called for every fragment that hits something, before the fragment is dropped. */
    protected void onSubProjectileHit(HitResult result, SubProjectile subProjectile) {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** One fragment: displacement from the burst's position and velocity per tick, both x, y, z. */
    public record SubProjectile(double[] displacement, double[] velocity) {}
}
