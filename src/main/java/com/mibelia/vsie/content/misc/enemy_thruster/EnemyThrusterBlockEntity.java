/*
 * A thruster that gives no thrust and burns no fuel, serving only as a flame and trail tied to an
 * enemy core. On the server, tick() forces the visual off whenever the core link is broken.
 * updateCoreDemand() turns the core's requested world force and torque into a throttle, and
 * updateVisualThrottle() eases the flame length toward it, syncing to clients only on change.
 * maxTrailLength bounds both the trail offset and the flame, with maximum flame = trail / 1.5. On
 * the client, tick() only advances the trail.
 */
package com.mibelia.vsie.content.misc.enemy_thruster;

import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreBlockEntity;
import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mibelia.vsie.content.thruster.ThrusterVisualDemand;
import com.mibelia.vsie.foundation.RelativeBlockPosNbt;
import com.mibelia.vsie.foundation.ServerShipUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class EnemyThrusterBlockEntity extends AbstractThrusterBlockEntity implements MenuProvider {
    /**
     * Nozzle size: half of it is the flame and trail width, and two-thirds of it shifts the trail
     * render position.
     */
    public static final float NOZZLE_SIDE = 0.75f;
    /**
     * Upper clamp for the trail length, so in effect any finite non-negative value is allowed.
     */
    public static final double MAX_TRAIL_LENGTH = Double.MAX_VALUE;

    /**
     * Default trail length, also restored by read() when the tag is missing or not finite.
     */
    private double maxTrailLength = 10.0;
    /**
     * A null link is stored as BlockPos.ZERO.
     */
    private BlockPos linkedEnemyCorePos = BlockPos.ZERO;
    /**
     * Current flame length, eased toward the throttle target and reported as the raycast distance.
     */
    private float flameDistance;

    public EnemyThrusterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void tick() {
        if (level == null) return;
        if (level.isClientSide) {
            tickClientTrail(level);
            return;
        }
        SubLevel ownShip = ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition);
        // The link holds only if the block there is an enemy core with its spawner intact, the
        // core lists this position as a thruster peripheral, and both blocks sit on the same
        // non-null sub-level.
        boolean linkedAndStillAttached = level.getBlockEntity(linkedEnemyCorePos) instanceof EnemyCoreBlockEntity core
                && !core.isSpawnerDestroyed()
                && core.hasLinkedPeripheral(Vec3.atLowerCornerOf(worldPosition), EnemyCoreBlockEntity.THRUSTER_PERIPHERAL)
                && ownShip != null
                && ownShip == ServerShipUtils.getSubLevelAtBlockPos(level, linkedEnemyCorePos);
        // This only ever switches the visual off; it is switched on through updateCoreDemand() or
        // setVisualActive().
        if (!linkedAndStillAttached) setVisualActive(false);
    }

    public BlockPos getLinkedEnemyCorePos() {
        return linkedEnemyCorePos;
    }

    public void setLinkedEnemyCorePos(BlockPos pos) {
        // Stores an immutable copy so a mutable position passed in cannot change the link later.
        this.linkedEnemyCorePos = pos == null ? BlockPos.ZERO : pos.immutable();
        setChanged();
    }

    public double getMaxTrailLength() {
        return maxTrailLength;
    }

    public void setMaxTrailLength(double maxTrailLength) {
        // Non-finite input is ignored, and negative values clamp to 0.
        if (!Double.isFinite(maxTrailLength)) return;
        this.maxTrailLength = Math.max(0, Math.min(MAX_TRAIL_LENGTH, maxTrailLength));
        // Shrinks the flame at once if the new limit is lower; for example, lowering the trail to
        // 6 caps the flame at 4.
        this.flameDistance = Math.min(this.flameDistance, getMaxFlameDistance());
        syncVisualSettings();
    }

    public void setVisualActive(boolean active) {
        updateVisualThrottle(active ? 1.0 : 0.0);
    }

    public void updateCoreDemand(ServerSubLevel ship, Vector3dc worldForce, Vector3dc worldTorque,
                                 double maxNegativeForce, double maxPositiveForce) {
        Vec3 massCenter = ServerShipUtils.getCenterOfMassWorld(ship);
        // Without a center of mass there is no lever arm, so the visual goes off.
        if (massCenter == null) {
            updateVisualThrottle(0.0);
            return;
        }
        Vec3 thrusterWorld = ServerShipUtils.getBlockCenterWorld(ship, worldPosition);
        Direction facing = getBlockState().getValue(EnemyThrusterBlock.FACING);
        Vector3d localForward = new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        // Rotates the block's FACING into world space using the ship's logical pose.
        Vector3d worldForward = ship.logicalPose().transformNormal(localForward, new Vector3d()).normalize();
        // Lever arm from the center of mass to the thruster, so torque demand can feed into the
        // throttle.
        Vector3d lever = new Vector3d(
                thrusterWorld.x - massCenter.x,
                thrusterWorld.y - massCenter.y,
                thrusterWorld.z - massCenter.z
        );
        double throttle = ThrusterVisualDemand.throttle(worldForward, lever, worldForce, worldTorque,
                maxNegativeForce, maxNegativeForce, maxPositiveForce);
        updateVisualThrottle(throttle);
    }

    private void updateVisualThrottle(double throttle) {
        // Previous values are captured so clients are synced only when something actually changed.
        int previousThrottle = this.throttle;
        float previousFlameDistance = flameDistance;
        double newThrottle = applyThrottleDemand(throttle);
        // Eases toward throttle × maximum flame distance, limited per call by the flame change
        // speed.
        flameDistance = ThrusterVisualDemand.flameLength(flameDistance,
                (float) newThrottle * getMaxFlameDistance(), getFlameLengthChangeSpeedLimit());
        // Flame changes of 1e-6 or less do not trigger a sync.
        if (previousThrottle != this.throttle || Math.abs(previousFlameDistance - flameDistance) > 1.0e-6f)
            syncVisualSettings();
    }

    private void syncVisualSettings() {
        setChanged();
        // Only the server sends block entity data to clients.
        if (level != null && !level.isClientSide) sendData();
    }

    @Override
    public float getRaycastDistance() {
        return flameDistance;
    }

    @Override
    public float getTrailAlpha() {
        // A zero trail length hides the trail.
        return maxTrailLength > 0 ? super.getTrailAlpha() : 0;
    }

    @Override
    protected double getTrailOffsetLength() {
        // Trail offset is 1.5 × flame, capped at the trail length; a flame of 4 gives 6.
        return Math.min(maxTrailLength, flameDistance * 1.5);
    }

    @Override
    public Vec3 getTrailRenderWorldPosition() {
        // Moves the render point 0.5 blocks (0.75 × 2/3) along the trail direction.
        return super.getTrailRenderWorldPosition().add(getTrailWorldDirection().scale(NOZZLE_SIDE * 2.0 / 3.0));
    }

    @Override
    protected Vec3 getTrailSampleWorldPosition() {
        // Samples half a block out along the opposite of FACING, rotated into world space when the
        // block is on a ship.
        Vec3 center = super.getTrailSampleWorldPosition();
        Direction facing = getBlockState().getValue(EnemyThrusterBlock.FACING).getOpposite();
        Vector3d direction = new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition);
        if (ship != null) ship.logicalPose().transformNormal(direction);
        return center.add(direction.x * 0.5,
                direction.y * 0.5,
                direction.z * 0.5);
    }

    @Override
    public boolean shouldRenderFlame() {
        return maxTrailLength > 0 && super.shouldRenderFlame();
    }

    @Override
    public float getMaxFlameDistance() {
        // Inverse of the 1.5 factor used for the trail offset: a trail length of 10 gives a
        // maximum flame of about 6.667.
        return (float) Math.min(Float.MAX_VALUE, maxTrailLength / 1.5);
    }

    @Override
    public float getZAxisOffset() {
        return 0;
    }

    @Override
    public float getMaxThrust() {
        return 0;
    }

    @Override
    public float getflamewidth() {
        return NOZZLE_SIDE * 0.5f;
    }

    @Override
    public int fuelconsumptionperthrottle() {
        return 0;
    }

    @Override
    protected boolean isWorking() {
        // Counts as working whenever the throttle exceeds 1e-6.
        return thrusterData.getThrottle() > 1.0e-6;
    }

    @Override
    public String getthrustertype() {
        return "enemy";
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The link is saved relative to this block's own position.
        RelativeBlockPosNbt.write(tag, "LinkedEnemyCorePos", worldPosition, linkedEnemyCorePos);
        tag.putDouble("MaxTrailLength", maxTrailLength);
        tag.putFloat("EnemyFlameDistance", flameDistance);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        linkedEnemyCorePos = RelativeBlockPosNbt.read(tag, "LinkedEnemyCorePos", worldPosition, false);
        double savedLength = tag.contains("MaxTrailLength") ? tag.getDouble("MaxTrailLength") : 10.0;
        maxTrailLength = Double.isFinite(savedLength) ? Math.max(0, Math.min(MAX_TRAIL_LENGTH, savedLength)) : 10.0;
        float savedFlameDistance = tag.getFloat("EnemyFlameDistance");
        // Clamped after maxTrailLength is restored, because getMaxFlameDistance() depends on it.
        flameDistance = Float.isFinite(savedFlameDistance) ? Math.max(0, Math.min(getMaxFlameDistance(), savedFlameDistance)) : 0;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.vsie.enemy_thruster");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu receives a snapshot of the current trail length for the screen to show.
        return new EnemyThrusterContainerMenu(containerId, inventory, worldPosition, maxTrailLength);
    }
}
