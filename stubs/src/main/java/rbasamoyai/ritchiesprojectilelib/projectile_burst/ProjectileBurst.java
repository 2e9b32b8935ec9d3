// Stand-in for Ritchie's Projectile Lib, written from how vsie calls it; not the real code.
package rbasamoyai.ritchiesprojectilelib.projectile_burst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A spray of fragments carried by one entity. Each fragment has a displacement from the entity's
 * position and a velocity per tick; on the server every fragment takes one step a tick and is
 * dropped when it hits a block or an entity. The burst is removed when no fragment is left or its
 * lifetime is over.
 */
public abstract class ProjectileBurst extends Entity {
    protected static final double GRAVITY = -0.05;
    protected static final double DRAG = 0.99;

    private final List<SubProjectile> subProjectiles = new ArrayList<>();
    private int lifetime = 20;

    protected ProjectileBurst(EntityType<? extends ProjectileBurst> type, Level level) {
        super(type, level);
    }

    public List<SubProjectile> getSubProjectiles() {
        return Collections.unmodifiableList(subProjectiles);
    }

    public void addSubProjectile(Vec3 displacement, Vec3 velocity) {
        subProjectiles.add(new SubProjectile(
                new double[] {displacement.x, displacement.y, displacement.z}, new double[] {velocity.x, velocity.y, velocity.z}));
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && !isRemoved()) {
            stepSubProjectiles();
            if (subProjectiles.isEmpty() || tickCount >= lifetime) discard();
        }
    }

    private void stepSubProjectiles() {
        Level level = level();
        for (Iterator<SubProjectile> it = subProjectiles.iterator(); it.hasNext(); ) {
            SubProjectile fragment = it.next();
            double[] d = fragment.displacement();
            double[] v = fragment.velocity();
            Vec3 from = position().add(d[0], d[1], d[2]);
            Vec3 to = from.add(v[0], v[1], v[2]);
            HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 reach = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
            double nearest = Double.MAX_VALUE;
            for (Entity entity : level.getEntities(this, new AABB(from, reach).inflate(1.0),
                    entity -> entity.canBeHitByProjectile() && !(entity instanceof ProjectileBurst))) {
                Vec3 at = entity.getBoundingBox().clip(from, reach).orElse(null);
                if (at != null && at.distanceToSqr(from) < nearest) {
                    nearest = at.distanceToSqr(from);
                    hit = new EntityHitResult(entity, at);
                }
            }
            if (hit.getType() != HitResult.Type.MISS) {
                onSubProjectileHit(hit, fragment);
                it.remove();
            } else {
                for (int i = 0; i < 3; i++) {
                    d[i] += v[i];
                    v[i] *= DRAG;
                }
                v[1] += GRAVITY;
            }
        }
    }

    /** Called for every fragment that hits something, before the fragment is dropped. */
    protected void onSubProjectileHit(HitResult result, SubProjectile subProjectile) {
        if (result instanceof EntityHitResult entityHit) onFragmentHitEntity(entityHit, subProjectile);
        else if (result instanceof BlockHitResult blockHit) onFragmentHitBlock(blockHit, subProjectile);
    }

    protected void onFragmentHitEntity(EntityHitResult result, SubProjectile subProjectile) {
    }

    protected void onFragmentHitBlock(BlockHitResult result, SubProjectile subProjectile) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        lifetime = tag.getInt("Lifetime");
        subProjectiles.clear();
        for (Tag entry : tag.getList("SubProjectiles", Tag.TAG_COMPOUND)) {
            CompoundTag fragment = (CompoundTag) entry;
            subProjectiles.add(new SubProjectile(
                    new double[] {fragment.getDouble("DX"), fragment.getDouble("DY"), fragment.getDouble("DZ")},
                    new double[] {fragment.getDouble("VX"), fragment.getDouble("VY"), fragment.getDouble("VZ")}));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Lifetime", lifetime);
        ListTag list = new ListTag();
        for (SubProjectile fragment : subProjectiles) {
            CompoundTag entry = new CompoundTag();
            entry.putDouble("DX", fragment.displacement()[0]);
            entry.putDouble("DY", fragment.displacement()[1]);
            entry.putDouble("DZ", fragment.displacement()[2]);
            entry.putDouble("VX", fragment.velocity()[0]);
            entry.putDouble("VY", fragment.velocity()[1]);
            entry.putDouble("VZ", fragment.velocity()[2]);
            list.add(entry);
        }
        tag.put("SubProjectiles", list);
    }

    /** One fragment: displacement from the burst's position and velocity per tick, both x, y, z. */
    public record SubProjectile(double[] displacement, double[] velocity) {}
}
