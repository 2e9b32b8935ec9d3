/*
 * An entity that exists only to hand a warp over to the managed projectile system. managedFlight
 * packs its range, source size and launch ship into a WARP flight whose last tick covers the
 * range. managedData and restoreManaged pass the same Range and SourceSize keys the entity saves,
 * so a flight can rebuild the entity. When the flight is done, playFinalFxAt is called with the
 * end point to move the ship there and broadcast the end effect.
 */
package com.mibelia.vsie.content.warpprojectile;

import com.mibelia.vsie.content.controlseat.server.WarpUtils;
import com.mibelia.vsie.foundation.projectile.CachedFlightProjectile;
import com.mibelia.vsie.foundation.projectile.ManagedProjectile;
import com.mibelia.vsie.network.fx.FxPositionS2CPacket;
import com.mibelia.vsie.registries.ModNetworking;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * What a warp sends ahead of its ship: as it joins a server level it becomes a managed WARP flight,
 * which goes straight along its motion until it has covered its range, where the warp's end effect
 * plays.
 */
public class WarpProjecTileEntity extends Entity implements CachedFlightProjectile {
    /**
     * The effect id sent to clients in the end packet.
     */
    public static final ResourceLocation END_FX = ResourceLocation.fromNamespaceAndPath("vsie", "warp_end");

    /**
     * Distance in blocks; it fixes the flight's lifetime in managedFlight.
     */
    private double range;
    /**
     * Carried through to the end effect as its uniform scale.
     */
    private double sourceSize;
    /**
     * Set by managedLaunchShip and copied onto the flight.
     */
    private UUID launchShip;

    public WarpProjecTileEntity(EntityType<? extends WarpProjecTileEntity> type, Level level) {
        super(type, level);
    }

    /** How far the warp goes, and the size of the ship it leaves from. */
    public void setWarp(double range, double sourceSize) {
        this.range = range;
        this.sourceSize = sourceSize;
    }

    /**
     * A warp flight has covered its range: its ship arrives here, and the end effect, sized for
     * that ship, plays.
     */
    public static void playFinalFxAt(Vec3 position, Vec3 velocity, double sourceSize) {
        // The arrival runs before the effect is sent, so the effect plays at the spot the ship was
        // moved to.
        WarpUtils.arrive(position);
        // The effect stays where the ship arrives, its +z along the way the warp came, every player seeing it.
        Quaternionf rotation = velocity.lengthSqr() > 1.0E-10
                ? new Quaternionf().rotationTo(0.0F, 0.0F, 1.0F, (float) velocity.x, (float) velocity.y, (float) velocity.z) : new Quaternionf();
        // The source size scales the effect equally on all three axes, and it gets no velocity of
        // its own.
        ModNetworking.sendToAll(new FxPositionS2CPacket(END_FX, position, rotation, Vec3.ZERO, new Vector3f((float) sourceSize)));
    }

    /**
     * With range 100 the flight lasts ceil(100 / 3) = 34 ticks past the current tickCount; with
     * range 0 it ends on the tick it starts.
     */
    @Override
    public ManagedProjectile managedFlight() {
        // The manager moves a warp flight 3 blocks a tick, so its lifetime covers the whole range.
        ManagedProjectile flight = new ManagedProjectile(getUUID(), (ServerLevel) level(), getType(),
                ManagedProjectile.Kind.WARP, position(), getDeltaMovement(), tickCount,
                tickCount + (int) Math.ceil(range / 3.0), managedData());
        // The warp's own values go onto the flight directly, alongside the copy inside
        // managedData.
        flight.range = range;
        flight.sourceSize = sourceSize;
        flight.launchShip = launchShip;
        return flight;
    }

    @Override
    public void restoreManaged(CompoundTag data, int elapsedGameTicks) {
        // Reads the same keys managedData wrote, then sets the age to the ticks already flown, so
        // the entity resumes at the right point.
        readAdditionalSaveData(data);
        tickCount = elapsedGameTicks;
    }

    /** Whatever the warp meets ends it there. */
    @Override
    public void managedHit(HitResult result) {
        // The entity is removed on any hit, whatever the hit result is.
        discard();
    }

    @Override
    public void managedLaunchShip(UUID shipId) {
        launchShip = shipId;
    }

    @Override
    public CompoundTag managedData() {
        // Built from the save keys, so readAdditionalSaveData is its exact inverse.
        CompoundTag tag = new CompoundTag();
        addAdditionalSaveData(tag);
        return tag;
    }

    /**
     * The entity has no synced fields; clients get nothing beyond the base entity data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing key reads as 0, which gives a range-0 flight that ends at once.
        range = tag.getDouble("Range");
        sourceSize = tag.getDouble("SourceSize");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putDouble("Range", range);
        tag.putDouble("SourceSize", sourceSize);
    }
}
