// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.munitions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.ritchiesprojectilelib.RitchiesProjectileLib;

/**
 * A cannon shell: on the server it moves by its velocity each tick, losing a little speed to drag
 * and falling under gravity, and stops at the first block or entity in its path.
 */
public abstract class AbstractCannonProjectile extends Entity {
    protected static final double GRAVITY = -0.05;
    protected static final double DRAG = 0.99;
    /** Share of the shell's velocity given to an entity it hits. */
    protected static final double KNOCKBACK = 0.2;
    protected static final int MAX_IN_GROUND_TICKS = 100;

    /** The velocity of the next flight step; null until the first step. */
    protected Vec3 nextVelocity;
    protected boolean inGround;
    private int inGroundTicks;

    protected AbstractCannonProjectile(EntityType<? extends AbstractCannonProjectile> type, Level level) {
        super(type, level);
    }

    /** Kept to a single exit, so code added at the end of the tick always runs. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && !isRemoved()) {
            if (inGround) {
                if (++inGroundTicks >= MAX_IN_GROUND_TICKS) discard();
            } else {
                flightStep();
            }
        }
    }

    private void flightStep() {
        Vec3 velocity = getDeltaMovement();
        Vec3 start = position();
        Vec3 end = start.add(velocity);
        // Asks RPL to keep the chunk of the step's end loaded, so the shell does not stall there.
        if (level() instanceof ServerLevel server) {
            RitchiesProjectileLib.queueForceLoad(server, (int) Math.floor(end.x) >> 4, (int) Math.floor(end.z) >> 4);
        }
        ProjectileContext context = new ProjectileContext();
        HitResult hit = clipAndDamage(start, end, context);
        if (isRemoved()) return;
        if (hit.getType() == HitResult.Type.MISS) {
            setPos(end);
            nextVelocity = velocity.scale(DRAG).add(0.0, GRAVITY, 0.0);
            setDeltaMovement(nextVelocity);
            return;
        }
        setPos(hit.getLocation());
        nextVelocity = Vec3.ZERO;
        setDeltaMovement(Vec3.ZERO);
        inGround = hit.getType() == HitResult.Type.BLOCK;
        onImpact(hit, context);
        // A shell stopped by an entity has nothing left to stick in.
        if (!inGround && !isRemoved()) discard();
    }

    /**
     * Clips the segment against the blocks, then goes through the entities between start and the
     * block hit, nearest first, calling onHitEntity on each. Returns the entity hit that stopped
     * the shell, else the block hit, else a miss.
     */
    protected HitResult clipAndDamage(Vec3 start, Vec3 end, ProjectileContext context) {
        Level level = level();
        BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 reach = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        List<EntityHitResult> inPath = new ArrayList<>();
        for (Entity entity : level.getEntities(this, new AABB(start, reach).inflate(1.0), this::canHitEntity)) {
            Optional<Vec3> at = entity.getBoundingBox().inflate(entity.getPickRadius()).clip(start, reach);
            at.ifPresent(location -> inPath.add(new EntityHitResult(entity, location)));
        }
        inPath.sort(Comparator.comparingDouble(hit -> hit.getLocation().distanceToSqr(start)));
        for (EntityHitResult hit : inPath) {
            if (context.addHitEntity(hit.getEntity()) && onHitEntity(hit.getEntity(), context)) return hit;
        }
        return blockHit;
    }

    protected boolean canHitEntity(Entity entity) {
        return entity.canBeHitByProjectile() && !(entity instanceof AbstractCannonProjectile);
    }

    /** Pushes the entity along the shell's path; true when the shell stops on it. */
    protected boolean onHitEntity(Entity entity, ProjectileContext context) {
        entity.setDeltaMovement(entity.getDeltaMovement().add(getDeltaMovement().scale(KNOCKBACK)));
        return true;
    }

    /** After the shell has stopped at the hit; solid shot does nothing more. */
    protected void onImpact(HitResult hit, ProjectileContext context) {
    }

    public boolean isInGround() {
        return inGround;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        inGround = tag.getBoolean("InGround");
        inGroundTicks = tag.getInt("InGroundTicks");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("InGround", inGround);
        tag.putInt("InGroundTicks", inGroundTicks);
    }
}
