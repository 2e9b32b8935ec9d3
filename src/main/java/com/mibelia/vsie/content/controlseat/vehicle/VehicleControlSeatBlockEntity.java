/*
 * Turns a control seat into a ground vehicle driver. Held forward and reverse keys temporarily
 * replace the stored throttle, and the seat restores that throttle on release, on timeout or when
 * input is cleared. Each server tick it sends linked wheels an rpm and a steering signal, worked
 * out from the throttle and from each wheel's position relative to the ship's plot center. Flight
 * assists, force and torque are zeroed on construction, on every input and on every pilot tick.
 * Steering is synced to clients, which ease a wheel animation toward it.
 */
package com.mibelia.vsie.content.controlseat.vehicle;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.server.WarpUtils;
import com.mibelia.vsie.foundation.ServerShipUtils;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class VehicleControlSeatBlockEntity extends ControlSeatBlockEntity {
    /**
     * True while forward or reverse is held, so the throttle is then forced to ±100.
     */
    private boolean throttleOverride;
    /**
     * Throttle saved when the override began, put back when the keys are released.
     */
    private int restoredThrottle;
    /**
     * Always -1, 0 or 1 (left positive), because setSteering and read clamp it.
     */
    private int steering;
    private float previousWheelDegrees;
    private float wheelDegrees;
    /**
     * Tick of the last drive input; Long.MIN_VALUE means no input since the last clear.
     */
    private long lastDriveInput = Long.MIN_VALUE;
    /**
     * Tick on which the saved throttle was restored; base pilot handling is skipped on that tick.
     */
    private long throttleRestoredTick = Long.MIN_VALUE;

    public VehicleControlSeatBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
        this.disableFlightControls();
    }

    @Override
    public boolean allowsDirectBodyControl() {
        return false;
    }

    @Override
    public boolean supportsLinkedPeripheralType(final int type) {
        // Also accepts type 10, the same id used to iterate and confirm wheel links in tick.
        return super.supportsLinkedPeripheralType(type) || type == 10;
    }

    @Override
    protected void tickWithoutDirectForce(final ServerSubLevel ship, final RigidBodyHandle handle) {
        super.tickWithoutDirectForce(ship, handle);

        // While a warp is being prepared, builds the seat's forward, up and right axes in world
        // space for the warp launch. For example, FACING NORTH gives forward (0,0,1) and right =
        // forward × up = (-1,0,0), before the ship's orientation rotates them.
        if (controlseatData.isWarpPreparing && handle != null && handle.isValid()) {
            final Direction facing = getBlockState().getValue(BlockStateProperties.FACING).getOpposite();
            final Vector3d forward = new Vector3d(facing.getStepX(), 0.0, facing.getStepZ());
            final Vector3d up = new Vector3d(0.0, 1.0, 0.0);
            final Vector3d right = new Vector3d(forward).cross(up);
            ship.logicalPose().orientation().transform(forward);
            ship.logicalPose().orientation().transform(up);
            ship.logicalPose().orientation().transform(right);

            WarpUtils.tryLaunchWarpProjectile(
                    this.controlseatData,
                    ship,
                    handle.getAngularVelocity(new Vector3d()),
                    new Vec3(forward.x, forward.y, forward.z),
                    new Vec3(up.x, up.y, up.z),
                    new Vec3(right.x, right.y, right.z)
            );
            return;
        }
    }

    @Override
    public boolean applyGroundDriveInput(
            final boolean forward,
            final boolean reverse,
            final boolean left,
            final boolean right,
            final int requestedThrottle,
            final long tick) {
        final boolean held = forward || reverse;
        // Saves the throttle only on the first held input, so repeated held ticks do not save the
        // ±100 override.
        if (held && !this.throttleOverride) {
            this.restoredThrottle = this.controlseatData.getThrottle();
        }
        // Both keys held gives 0, forward gives 100, reverse gives -100. On the first release the
        // saved throttle is used; otherwise the requested throttle passes through.
        final int throttle = held
                ? forward == reverse ? 0 : forward ? 100 : -100
                : this.throttleOverride ? this.restoredThrottle : requestedThrottle;
        if (!held && this.throttleOverride) {
            this.throttleRestoredTick = tick;
        }
        this.throttleOverride = held;

        // Left alone gives +1, right alone gives -1, and both or neither give 0.
        int requestedSteering = (left ? 1 : 0) - (right ? 1 : 0);
        this.lastDriveInput = tick;
        this.controlseatData.setThrottle(throttle);
        // During warp preparation or a pending warp teleport, the seat can neither drive nor
        // steer.
        if (this.controlseatData.isWarpPreparing || this.controlseatData.hasPendingWarpTeleport) {
            this.controlseatData.setThrottle(0);
            requestedSteering = 0;
        }
        this.setSteering(requestedSteering);
        this.disableFlightControls();
        return true;
    }

    @Override
    protected void tickPilotControls(final long tick) {
        // Input counts as stale if there was none, if the tick went backwards, if it is more than
        // 10 ticks old, or if no player is seated. Stale input ends the override and centers the
        // steering.
        if (this.lastDriveInput == Long.MIN_VALUE
                || tick < this.lastDriveInput
                || tick - this.lastDriveInput > 10L
                || this.controlseatData.getPlayer() == null) {
            if (this.throttleOverride) {
                this.controlseatData.setThrottle(this.restoredThrottle);
                this.throttleRestoredTick = tick;
            }
            this.throttleOverride = false;
            this.setSteering(0);
        }
        // Base pilot handling runs only when no override is active and the throttle was not
        // restored on this same tick.
        if (!this.throttleOverride && tick != this.throttleRestoredTick) {
            super.tickPilotControls(tick);
        }
        this.disableFlightControls();
    }

    private void setSteering(final int direction) {
        final int next = Mth.clamp(direction, -1, 1);
        // Sends data only when the value changes, and only from the server.
        if (this.steering == next) {
            return;
        }

        this.steering = next;
        if (this.level != null && !this.level.isClientSide) {
            this.sendData();
        }
    }

    @Override
    public void clientTick() {
        super.clientTick();
        this.previousWheelDegrees = this.wheelDegrees;
        final float target = this.steering * 180.0F;
        // Each client tick moves the wheel 32% of the remaining distance to ±180°. From 0 toward
        // 180 it reaches 57.6, then about 96.8, and it snaps to the target once within 0.05°.
        this.wheelDegrees = Mth.lerp(0.32F, this.wheelDegrees, target);
        if (Math.abs(this.wheelDegrees - target) < 0.05F) {
            this.wheelDegrees = target;
        }
    }

    public float getRenderedWheelRadians(final float partialTick) {
        // Interpolates between the last two client ticks and converts to radians, so 180° becomes
        // π.
        return Mth.lerp(Mth.clamp(partialTick, 0.0F, 1.0F), this.previousWheelDegrees, this.wheelDegrees) * (float) (Math.PI / 180.0);
    }

    private void disableFlightControls() {
        this.controlseatData.isforceassiston = false;
        this.controlseatData.istorqueassiston = false;
        this.controlseatData.isantigravityon = false;
        this.controlseatData.isAutoLevelOn = false;
        this.controlseatData.setForce(Vec3.ZERO);
        this.controlseatData.setTorque(Vec3.ZERO);
    }

    @Override
    public void tick() {
        super.tick();
        // Wheels are driven only on the server and only while the seat exists.
        if (this.level == null || this.level.isClientSide || this.isRemoved()) {
            return;
        }

        final boolean driving = this.controlseatData.getPlayer() != null
                && !this.controlseatData.isWarpPreparing
                && !this.controlseatData.hasPendingWarpTeleport;
        final SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(this.level, this.getBlockPos());
        if (!(ship instanceof ServerSubLevel)) {
            return;
        }

        final BoundingBox3ic bounds = ship.getPlot().getBoundingBox();
        if (bounds == null || bounds.volume() <= 0) {
            return;
        }

        // The +1 counts the max block as a whole block, so minX 0 and maxX 3 give a center of 2.0.
        final double centerX = (bounds.minX() + bounds.maxX() + 1.0) * 0.5;
        final double centerZ = (bounds.minZ() + bounds.maxZ() + 1.0) * 0.5;
        final Direction forward = this.getBlockState().getValue(BlockStateProperties.FACING).getOpposite();

        this.forEachLinkedPeripheral(position -> {
            final BlockPos pos = BlockPos.containing(position);
            if (!this.level.hasChunkAt(pos)) {
                return;
            }
            final BlockEntity be = this.level.getBlockEntity(pos);
            if (be instanceof VehicleWheelControl wheel) {
                // A wheel bound to a different seat loses its link immediately.
                if (!this.getBlockPos().equals(wheel.vsie$getVehicleSeat())) {
                    this.removeLinkedPeripheralImmediately(position, 10);
                    return;
                }
                // A wheel on another sub-level is stopped but its link is not confirmed.
                if (ServerShipUtils.getSubLevelAtBlockPos(this.level, pos) != ship) {
                    wheel.vsie$drive(0.0F, 0);
                    return;
                }
                this.confirmLinkedPeripheralPresent(position, 10);
                final BlockState state = be.getBlockState();
                if (!state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                    return;
                }
                final Direction.Axis axle = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis();
                // The sign depends on the wheel's axle axis and the seat's forward direction. With
                // forward SOUTH (0,0,1) and an X axle it is 1.
                final int direction = axle == Direction.Axis.X ? forward.getStepZ() : -forward.getStepX();
                // Distance of the wheel center along forward from the plot center. With forward
                // SOUTH, centerZ 8 and a wheel at z 10, it is 2.5.
                final double longitudinal = (pos.getX() + 0.5 - centerX) * forward.getStepX()
                        + (pos.getZ() + 0.5 - centerZ) * forward.getStepZ();
                // Wheels ahead of center get -15 × steering and wheels behind get +15 × steering,
                // so the front and rear steer opposite ways. Wheels within 0.05 of center do not
                // steer.
                final int signal = driving && !(Math.abs(longitudinal) < 0.05)
                        ? (longitudinal > 0.0 ? -15 : 15) * this.steering
                        : 0;
                // A throttle of 100 gives 256 rpm, signed by the axle direction.
                final float rpm = driving ? this.controlseatData.getThrottle() * 2.56F * direction : 0.0F;
                wheel.vsie$drive(rpm, signal);
                return;
            }
            // A linked position without a wheel block entity is queued for removal.
            this.removeLinkedPeripheral(position, 10);
        }, 10);
    }

    @Override
    public void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // While an override is active, a save stores the pre-override throttle under Throttle,
        // replacing any value already under that key.
        if (!clientPacket && this.throttleOverride) {
            tag.putInt("Throttle", this.restoredThrottle);
        }
        if (clientPacket) {
            tag.putInt("VehicleSteering", this.steering);
        }
    }

    @Override
    public void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (clientPacket && tag.contains("VehicleSteering")) {
            // Client updates take synced steering; full loads reset it to 0.
            this.steering = Mth.clamp(tag.getInt("VehicleSteering"), -1, 1);
        } else if (!clientPacket) {
            this.steering = 0;
        }
    }

    @Override
    public void clearControlInput() {
        // Captured before the override flag is cleared. It is reapplied after the base clear, so
        // clearing input keeps the pre-override throttle.
        final int throttle = this.throttleOverride ? this.restoredThrottle : this.controlseatData.getThrottle();
        this.throttleOverride = false;
        this.setSteering(0);
        this.lastDriveInput = Long.MIN_VALUE;
        super.clearControlInput();
        this.controlseatData.setThrottle(throttle);
        this.stopWheels();
    }

    private void stopWheels() {
        if (this.level == null || this.level.isClientSide) {
            return;
        }
        this.forEachLinkedPeripheral(position -> {
            final BlockPos pos = BlockPos.containing(position);
            if (!this.level.hasChunkAt(pos)) {
                return;
            }
            final BlockEntity be = this.level.getBlockEntity(pos);
            // Stops only wheels bound to this seat, leaving links in place.
            if (be instanceof VehicleWheelControl wheel && this.getBlockPos().equals(wheel.vsie$getVehicleSeat())) {
                wheel.vsie$drive(0.0F, 0);
            }
        }, 10);
    }

    @Override
    public void onRemove() {
        // Wheels are stopped while the seat's links are still available.
        this.stopWheels();
        super.onRemove();
    }

}
