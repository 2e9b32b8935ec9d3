/*
 * Runs a thruster on both sides of the game. On the server, each tick spends fuel, pushes the
 * ship, updates the flame length, then saves and syncs; on the client it only records the flame
 * trail. applyThrottleDemand and setThrottleLimit both change the throttle through setThrottle, so
 * thrusterData holds the same value as a fraction. raycastDistance is the one value the server
 * works out for the client: write and read carry it with the throttle and limit, and the renderer,
 * trail and flame checks read it from there. Subclasses supply thrust, fuel rate, flame sizes and
 * the working check.
 */
package com.mibelia.vsie.content.thruster;

import com.mibelia.vsie.content.vectorthruster.ThrusterData;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.joml.Vector3d;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A thruster pushes its ship along its FACING; the flame leaves the opposite face. The throttle is
 * kept in percent and capped by the limit set on its screen. Each server tick it burns
 * fuelconsumptionperthrottle() × throttle fraction (at least 1 mB) from its own tank and, if the
 * tank held that much, applies throttle × getMaxThrust() at its centre. The flame length eases
 * toward throttle × getMaxFlameDistance(), cut short where the exhaust hits a block.
 */
public abstract class AbstractThrusterBlockEntity extends SmartBlockEntity implements GeoBlockEntity {
    /** Client ticks of trail kept: two seconds. */
    private static final int MAX_TRAIL_SAMPLES = 40;

    /** Percent of full thrust, 0 to 100. */
    protected int throttle;
    /**
     * Holds the throttle as a fraction from 0 to 1, kept in step by setThrottle, the only method
     * here that writes throttle.
     */
    public final ThrusterData thrusterData = new ThrusterData();
    /**
     * The cap on throttle, in percent from 0 to 100. The default of 100 leaves the throttle
     * uncapped, and a tag without ThrottleLimit reads back as 100.
     */
    private double throttleLimit = 100;
    /**
     * Current flame length in blocks. It is worked out on the server and sent in the sync data;
     * clients only read it.
     */
    private float raycastDistance;
    /**
     * Client-side trail points, filled by tickClientTrail and held to at most MAX_TRAIL_SAMPLES.
     */
    private final List<Vec3> trailPoints = new ArrayList<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    protected AbstractThrusterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Registers nothing here. burnFuel looks for a SmartFluidTankBehaviour among the behaviours,
     * so without one the thruster fires only when its burn rounds to 0.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /**
     * Force at throttle 100; push scales it linearly, so 1000 at throttle 40 gives 400.
     */
    public abstract float getMaxThrust();

    /**
     * Used as the flame's half-width at the nozzle by the flame layer.
     */
    public abstract float getflamewidth();

    /**
     * mB burned per tick at throttle 100. For example, 5 at throttle 30 gives ceil(1.5) = 2 mB per
     * tick.
     */
    public abstract int fuelconsumptionperthrottle();

    /**
     * Where the flame mesh starts along the exhaust, measured from the top face. The flame layer
     * subtracts it from the length so the tip still lands at raycastDistance.
     */
    public abstract float getZAxisOffset();

    /**
     * Flame length at full throttle. It also sets the per-tick change limit and the scale of
     * getTrailAlpha.
     */
    public abstract float getMaxFlameDistance();

    /**
     * Gates firing on the server and flame drawing on the client.
     */
    protected abstract boolean isWorking();

    /**
     * Prefix of the model, texture and animation file names.
     */
    public abstract String getthrustertype();

    /**
     * The client returns before any physics or fuel code, so it never drains fuel or pushes. The
     * server's flame length is set again every tick, including while not firing, when its target
     * is 0.
     */
    @Override
    public void tick() {
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {
            tickClientTrail(level);
            return;
        }
        // Order matters: burnFuel drains fuel when called, so it runs last and only for a nonzero
        // throttle on a working thruster.
        boolean firing = throttle > 0 && isWorking() && burnFuel();
        if (firing) push();
        float previous = raycastDistance;
        // For example, throttle 50 with a longest flame of 8 aims for 4 blocks, cut short by
        // anything flameReach hits.
        float target = firing ? flameReach(throttle / 100f * getMaxFlameDistance()) : 0;
        // Passes the current length, the target and the per-tick limit.
        raycastDistance = ThrusterVisualDemand.flameLength(raycastDistance, target, getFlameLengthChangeSpeedLimit());
        // An exact float compare, so once the length has settled no further saves or packets are
        // sent.
        if (previous != raycastDistance) {
            setChanged();
            sendData();
        }
    }

    /**
     * Sets the throttle from a demand between 0 and 1, capped by the limit; returns the throttle
     * now set, as a fraction.
     */
    public double applyThrottleDemand(double demand) {
        // NaN or infinite demand gives 0, and anything else is clamped to 0..1.
        double fraction = Double.isFinite(demand) ? Math.max(0, Math.min(1, demand)) : 0;
        // Rounds to whole percent, then caps by the limit. For example, demand 0.756 gives 76;
        // with a limit of 62.5, min gives 62.5 and the int cast makes 62, so the method returns
        // 0.62.
        setThrottle((int) Math.min(Math.round(fraction * 100), throttleLimit));
        return throttle / 100.0;
    }

    public double getThrottleLimit() {
        return throttleLimit;
    }

    /** The limit in percent, clamped to 0..100; a throttle above it drops to it. */
    public void setThrottleLimit(double limit) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        throttleLimit = Math.max(0, Math.min(100, limit));
        // Lowers a throttle already above the new limit at once. For example, throttle 80 with
        // limit 50.5 becomes 50; a lower throttle is kept.
        setThrottle((int) Math.min(throttle, throttleLimit));
        // Saved and synced so clients, and the screen's starting value, see the new limit.
        setChanged();
        sendData();
    }

    /**
     * Every throttle change goes through here so thrusterData never lags behind.
     */
    private void setThrottle(int percent) {
        throttle = percent;
        thrusterData.setThrottle(percent / 100.0);
    }

    /** Drains this tick's burn from the first fluid tank; false, draining nothing, if it holds less. */
    private boolean burnFuel() {
        // ceil means any nonzero throttle burns at least 1 mB when the rate is positive. For
        // example, a rate of 3 at throttle 10 gives 0.3, which rounds up to 1.
        int burn = (int) Math.ceil(fuelconsumptionperthrottle() * throttle / 100.0);
        // A burn of 0, from a rate of 0, fires without touching any tank.
        if (burn <= 0) return true;
        // Only the first fluid-tank behaviour found is used; any later one is ignored.
        for (BlockEntityBehaviour behaviour : getAllBehaviours()) {
            if (!(behaviour instanceof SmartFluidTankBehaviour tank)) continue;
            FluidTank fuel = tank.getPrimaryHandler();
            // Simulating first means a tank holding too little loses nothing.
            if (fuel.drain(burn, IFluidHandler.FluidAction.SIMULATE).getAmount() < burn) return false;
            fuel.drain(burn, IFluidHandler.FluidAction.EXECUTE);
            return true;
        }
        // Reached only when there is no fluid-tank behaviour.
        return false;
    }

    private void push() {
        // A thruster outside a server sub-level applies no force.
        if (!(ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition) instanceof ServerSubLevel ship)) return;
        Direction facing = getBlockState().getValue(BlockStateProperties.FACING);
        // Turns the block-local FACING into world space through the ship's pose, then sets its
        // length to thrust times the throttle fraction.
        Vector3d force = ship.logicalPose().transformNormal(new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ()))
                .normalize(getMaxThrust() * throttle / 100.0);
        // Applied at the block's centre, so a thruster off the ship's centre of mass also turns
        // it.
        Vec3 at = ServerShipUtils.getBlockCenterWorld(ship, worldPosition);
        RigidBodyHandle.of(ship).applyForceAtPoint(force, new Vector3d(at.x, at.y, at.z));
    }

    /** How far the exhaust reaches, up to length, before it meets a block (on any ship or the world). */
    private float flameReach(float length) {
        Vec3 direction = getTrailWorldDirection();
        // Starts the ray 0.501 blocks out along the exhaust, just past the thruster's own face at
        // 0.5, so it cannot hit the thruster itself.
        Vec3 nozzle = ServerShipUtils.getBlockCenterWorld(ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition), worldPosition)
                .add(direction.scale(0.501));
        // Tests block collision shapes only, ignoring fluids, with no entity context.
        BlockHitResult hit = level.clip(new ClipContext(nozzle, nozzle.add(direction.scale(length)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, null));
        // A miss means the flame runs its full length.
        if (hit.getType() != HitResult.Type.BLOCK) return length;
        SubLevel hitShip = ServerShipUtils.getSubLevelAtBlockPos(level, hit.getBlockPos());
        // A hit on a ship is converted through that ship's pose into world coordinates before the
        // distance to the nozzle is measured.
        Vec3 at = hitShip == null ? hit.getLocation() : hitShip.logicalPose().transformPosition(hit.getLocation());
        // The min keeps the result within the requested length.
        return (float) Math.min(length, at.distanceTo(nozzle));
    }

    /** Most the flame length changes in one tick: a tenth of the longest flame. */
    public float getFlameLengthChangeSpeedLimit() {
        // For example, a longest flame of 8 allows 0.8 per tick, so growing from 0 to full takes
        // 10 ticks.
        return getMaxFlameDistance() / 10f;
    }

    public float getRaycastDistance() {
        return raycastDistance;
    }

    public boolean shouldRenderFlame() {
        // On the client this reads the synced length and the client's own isWorking.
        return isWorking() && getRaycastDistance() > 0;
    }

    /** The flame's share of its longest length. */
    public float getTrailAlpha() {
        // For example, 3 of 8 gives 0.375. A longest flame of 0 gives 0, avoiding a division by
        // zero.
        return getMaxFlameDistance() > 0 ? Math.max(0, Math.min(1, getRaycastDistance() / getMaxFlameDistance())) : 0;
    }

    /** How far behind the nozzle the trail starts: at the flame's tip. */
    protected double getTrailOffsetLength() {
        // Overridable, since both the tip position and the trail samples go through it.
        return getRaycastDistance();
    }

    /** The exhaust direction, opposite FACING, in the world. */
    public Vec3 getTrailWorldDirection() {
        // Exhaust is the face opposite FACING. For a thruster facing up, the flame points down.
        Direction exhaust = getBlockState().getValue(BlockStateProperties.FACING).getOpposite();
        Vector3d direction = new Vector3d(exhaust.getStepX(), exhaust.getStepY(), exhaust.getStepZ());
        SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition);
        // Off a ship the direction stays axis-aligned.
        if (ship != null) ship.logicalPose().transformNormal(direction).normalize();
        return new Vec3(direction.x, direction.y, direction.z);
    }

    /** Where the trail is drawn from now: the block's centre in the world. */
    public Vec3 getTrailRenderWorldPosition() {
        // Matches getTrailSampleWorldPosition here; subclasses may override either one on its own.
        return ServerShipUtils.getBlockCenterWorld(ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition), worldPosition);
    }

    /** Where each tick's trail point is taken from: the block's centre in the world. */
    protected Vec3 getTrailSampleWorldPosition() {
        return ServerShipUtils.getBlockCenterWorld(ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition), worldPosition);
    }

    /** Where the trail meets the flame now: the offset length out along the exhaust. */
    public Vec3 getTrailTipWorldPosition() {
        return getTrailRenderWorldPosition().add(getTrailWorldDirection().scale(getTrailOffsetLength()));
    }

    /** Keeps where the flame's tip was over the last ticks, while there is a flame. */
    public void tickClientTrail(Level level) {
        // With no flame the trail is cleared, so a flame that lights again does not join its old
        // points.
        if (getTrailAlpha() <= 0) {
            trailPoints.clear();
            return;
        }
        // One point per client tick, at the flame's tip.
        trailPoints.add(getTrailSampleWorldPosition().add(getTrailWorldDirection().scale(getTrailOffsetLength())));
        // Beyond 40 points the oldest is dropped, keeping the list ordered oldest first.
        if (trailPoints.size() > MAX_TRAIL_SAMPLES) trailPoints.removeFirst();
    }

    /** The trail's world points, oldest first. */
    public List<Vec3> getTrailPoints() {
        // Returns the live list itself, so callers see it change each tick.
        return trailPoints;
    }

    /**
     * The clientPacket flag is ignored, so saves and sync packets carry the same keys.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Throttle", throttle);
        tag.putDouble("ThrottleLimit", throttleLimit);
        tag.putFloat("RaycastDistance", raycastDistance);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Goes through setThrottle so thrusterData matches the loaded throttle.
        setThrottle(tag.getInt("Throttle"));
        throttleLimit = tag.contains("ThrottleLimit") ? tag.getDouble("ThrottleLimit") : 100;
        raycastDistance = tag.getFloat("RaycastDistance");
    }

    /**
     * No animation controllers are registered.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
