/*
 * Entity for a custom turret's bullet. It carries a projectile model, the block position whose
 * device supplied that model, and a model scale. Its flight runs through ManagedProjectile:
 * managedFlight packs position, velocity, age, a fixed lifetime and managedData, and
 * restoreManaged reads the fields and age back from such data. Saving and managedData write the
 * same three tag keys, so that NBT round trip is the only state passed between the two. A hit just
 * discards the entity.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.mibelia.vsie.foundation.projectile.CachedFlightProjectile;
import com.mibelia.vsie.foundation.projectile.ManagedProjectile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * The projectile of a custom turret, carrying its visual model and the device that fired it. Its
 * flight is a managed bullet flight.
 */
public class CustomTurretProjectileEntity extends Entity implements CachedFlightProjectile {
    /**
     * Lifetime in ticks handed to ManagedProjectile, 10 seconds at the standard 20 ticks per
     * second.
     */
    private static final int LIFETIME = 200;
    private CustomProjectileModel projectileModel = new CustomProjectileModel();
    /**
     * The origin until a tag is read.
     */
    private BlockPos modelSourcePos = BlockPos.ZERO;
    private float projectileModelScale = 1f;

    public CustomTurretProjectileEntity(EntityType<? extends CustomTurretProjectileEntity> type, Level level) {
        super(type, level);
    }

    /** Never null; a disabled model draws the plain bullet. */
    public CustomProjectileModel projectileModel() {
        return projectileModel;
    }

    public BlockPos modelSourcePos() {
        return modelSourcePos;
    }

    public float projectileModelScale() {
        return projectileModelScale;
    }

    @Override
    public ManagedProjectile managedFlight() {
        // The level is cast to ServerLevel, so this must be called on the server; on a client
        // level the cast throws.
        return new ManagedProjectile(getUUID(), (ServerLevel) level(), getType(), ManagedProjectile.Kind.BULLET,
                position(), getDeltaMovement(), tickCount, LIFETIME, managedData());
    }

    @Override
    public void restoreManaged(CompoundTag data, int elapsedGameTicks) {
        // Fields are read first, then tickCount is overwritten with the elapsed ticks, so the age
        // and lifetime keep counting from launch and do not restart.
        readAdditionalSaveData(data);
        tickCount = elapsedGameTicks;
    }

    @Override
    public void managedHit(HitResult result) {
        // A hit applies nothing here; the entity is simply removed.
        discard();
    }

    @Override
    public CompoundTag managedData() {
        CompoundTag tag = new CompoundTag();
        // Reuses the save format, so readAdditionalSaveData and restoreManaged can read this tag
        // directly.
        addAdditionalSaveData(tag);
        return tag;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        projectileModel = CustomProjectileModel.fromTag(tag.getCompound("ProjectileModel"));
        // A missing key reads as 0, which BlockPos.of unpacks to the origin.
        modelSourcePos = BlockPos.of(tag.getLong("ModelSource"));
        // A missing scale falls back to 1, where getFloat alone would give 0 and draw nothing.
        projectileModelScale = tag.contains("ModelScale") ? tag.getFloat("ModelScale") : 1f;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("ProjectileModel", projectileModel.toTag());
        tag.putLong("ModelSource", modelSourcePos.asLong());
        tag.putFloat("ModelScale", projectileModelScale);
    }
}
