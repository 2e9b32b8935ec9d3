/*
 * Runs a control seat on the server, where its state lives in ControlSeatServerData. Pilot packets
 * feed keys, stick axes, steering settings and toggles through applyPilotInput and toggle. Each
 * server tick finds the ship the seat is on and rebinds when that ship changes. It then updates
 * throttle and stick staleness, applies torque and drift-cancelling force, and passes the throttle
 * to thrusters. Finally it sends the pilot the throttle, the assist flags, the per-tick velocity
 * and, every fifth tick, nearby ships. seat, release and onRemove manage the mount and keep input
 * cleared whenever the pilot changes.
 */
package com.mibelia.vsie.content.controlseat.block;

import com.mibelia.vsie.content.controlseat.AbstractControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.ControlSeatCoupling;
import com.mibelia.vsie.content.controlseat.Initialize;
import com.mibelia.vsie.content.controlseat.SeatSteeringController;
import com.mibelia.vsie.content.controlseat.SeatSteeringSettings;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;
import com.mibelia.vsie.content.controlseat.server.ControlSeatServerData;
import com.mibelia.vsie.content.controlseat.server.WarpUtils;
import com.mibelia.vsie.content.controlseat.vehicle.VehicleWheelControl;
import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.integration.spawner.SpawnerShipLabels;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatC2SPacket;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatInputC2SPacket;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatInputS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatStatusS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.NearbyShipsS2CPacket;
import com.mibelia.vsie.registries.ModNetworking;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * The flight seat on the server. Each tick it binds itself to the ship it stands on, runs the
 * pilot's coupling, turns the ship at the pilot's rates, holds its drift while force assist is on,
 * hands the throttle to the ship's thrusters, and tells the pilot's client what the HUD shows.
 */
public class ControlSeatBlockEntity extends AbstractControlSeatBlockEntity {
    /**
     * One server tick at 20 ticks a second; it converts per-tick changes to per-second rates.
     */
    private static final double TICK_SECONDS = 0.05;
    /** The most the seat changes the ship's turn rate, radians per second squared. */
    private static final double MAX_ANGULAR_ACCELERATION = Math.toRadians(360.0);
    /** Stick command per unit of tilt (sine of the angle) while auto level rights the ship. */
    private static final double AUTO_LEVEL_GAIN = 2.0;
    /** Ships within this many blocks of the seat are shown to the pilot. */
    private static final double NEARBY_RANGE = 1024.0;

    /**
     * All pilot, input and assist state of this seat; only the throttle is saved with the block.
     */
    protected final ControlSeatServerData controlseatData = new ControlSeatServerData();

    public ControlSeatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ControlSeatServerData getControlSeatData() {
        return controlseatData;
    }

    /** Whether this seat turns and pushes the ship itself; a seat that does not ticks tickWithoutDirectForce instead. */
    public boolean allowsDirectBodyControl() {
        return true;
    }

    /** Drive keys for a ground vehicle; a flight seat takes none and returns false. */
    public boolean applyGroundDriveInput(boolean forward, boolean reverse, boolean left, boolean right, int requestedThrottle, long tick) {
        // A flight seat takes no drive input.
        return false;
    }

    /** Seats the player on a new mount here; false while someone (the player too) flies this seat. */
    public boolean seat(ServerPlayer player) {
        // Refused without a level or while any pilot is recorded.
        if (level == null || controlseatData.getPlayer() != null) return false;
        ControlSeatMountEntity mount = new ControlSeatMountEntity(level, worldPosition);
        // If the mount cannot be added, nothing about the seat has changed.
        if (!level.addFreshEntity(mount)) return false;
        player.startRiding(mount);
        controlseatData.setPlayer(player);
        // Drops any stick or throttle left from before, so the new pilot starts from rest.
        clearControlInput();
        ModNetworking.sendToPlayer(new ControlSeatS2CPacket(worldPosition, true), player);
        return true;
    }

    /** The pilot got off: the seat drops their input and tells their client. */
    public void release() {
        ServerPlayer player = controlseatData.getPlayer();
        // Does nothing when no one is seated. This only forgets the pilot and does not dismount
        // them; onRemove does that.
        if (player == null) return;
        controlseatData.setPlayer(null);
        // Clearing also sets the throttle to 0, so a released seat stops driving its thrusters.
        clearControlInput();
        ModNetworking.sendToPlayer(new ControlSeatS2CPacket(worldPosition, false), player);
    }

    /**
     * The pilot's keys and stick. Mouse right turns right, mouse down lowers the nose, and the right
     * key rolls right; the turn rates are clamped to their ranges here.
     */
    public void applyPilotInput(ControlSeatInputC2SPacket input, long tick) {
        ControlSeatCoupling coupling = controlseatData.coupling;
        coupling.setModes(input.modes());
        coupling.input(input.forward(), input.reverse(), input.forceHeld(), input.torqueHeld(), tick);
        // Stores (roll, yaw, pitch), in that order. steer turns x about the seat's forward, y
        // about its up and z about its right; the roll keys give -1, 0 or 1.
        controlseatData.axes.set((input.right() ? 1 : 0) - (input.left() ? 1 : 0), -input.yaw(), -input.pitch());
        controlseatData.steering = new SeatSteeringSettings(input.yawDegrees(), input.pitchDegrees(), input.rollDegrees(), input.response());
        // Stamps the input so tickPilotControls can let the stick go once packets stop.
        controlseatData.lastInputTick = tick;
    }

    public void toggle(int toggle) {
        // Each known toggle flips its flag; any other value is ignored.
        switch (toggle) {
            case ControlSeatC2SPacket.FORCE_ASSIST -> controlseatData.isforceassiston ^= true;
            case ControlSeatC2SPacket.TORQUE_ASSIST -> controlseatData.istorqueassiston ^= true;
            case ControlSeatC2SPacket.ANTIGRAVITY -> controlseatData.isantigravityon ^= true;
            case ControlSeatC2SPacket.AUTO_LEVEL -> controlseatData.isAutoLevelOn ^= true;
        }
    }

    /** Throttle from the coupling; the stick is let go once no input came for more than 10 ticks. */
    protected void tickPilotControls(long tick) {
        controlseatData.setThrottle(controlseatData.coupling.tickThrottle(controlseatData.getThrottle(), tick));
        // With the last input at tick 100, the stick is zeroed from tick 111 on; a tick earlier
        // than the stamp also zeroes it.
        if (tick < controlseatData.lastInputTick || tick - controlseatData.lastInputTick > 10L) controlseatData.axes.zero();
    }

    /** The ship tick of a seat that does not control the body directly; the flight seat has nothing to do here. */
    protected void tickWithoutDirectForce(ServerSubLevel ship, RigidBodyHandle handle) {
    }

    /** Lets go of every key, the stick and the throttle. */
    public void clearControlInput() {
        controlseatData.coupling.clearInput();
        controlseatData.axes.zero();
        // The stamp is set to the minimum so no later tick counts as fresh input.
        controlseatData.lastInputTick = Long.MIN_VALUE;
        controlseatData.setThrottle(0);
    }

    /** The seat block is going: the pilot gets off. */
    public void onRemove() {
        // Read before release clears it, so the same player can still be dismounted.
        ServerPlayer player = controlseatData.getPlayer();
        release();
        if (player != null) player.stopRiding();
    }

    public void clientTick() {
    }

    @Override
    public void tick() {
        super.tick();
        // Only a live block entity on the server steers.
        if (level == null || level.isClientSide || isRemoved()) return;
        // A seat not on a ship does nothing further, not even updating the throttle.
        if (!(ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition) instanceof ServerSubLevel ship)) return;
        // Re-initialises when the ship under the seat differs from the stored one, such as on the
        // first tick. Wheel mounts are linked again at the same point.
        if (controlseatData.serverShip != ship) {
            Initialize.initialize(level, worldPosition, getBlockState());
            linkWheelMounts(ship);
        }
        long tick = level.getGameTime();
        // Runs before steering, so stale stick input is already zeroed when torque is computed.
        tickPilotControls(tick);
        RigidBodyHandle handle = RigidBodyHandle.of(ship);
        // The flight seat always steers directly; subclasses that return false get
        // tickWithoutDirectForce instead.
        if (allowsDirectBodyControl()) {
            steer(ship, handle);
            driveThrusters(ship);
        } else {
            tickWithoutDirectForce(ship, handle);
        }
        // Steering above runs with or without a pilot; only the status packets need one.
        ServerPlayer pilot = controlseatData.getPlayer();
        if (pilot == null) return;
        ModNetworking.sendToPlayer(new ControlSeatInputS2CPacket(controlseatData.getThrottle(), controlseatData.coupling.modes()), pilot);
        // Scales velocity from blocks per second to blocks per tick.
        Vector3d velocity = handle.getLinearVelocity(new Vector3d()).mul(TICK_SECONDS);
        ModNetworking.sendToPlayer(new ControlSeatStatusS2CPacket(controlseatData.isforceassiston, controlseatData.istorqueassiston,
                controlseatData.isantigravityon, controlseatData.isAutoLevelOn, new Vec3(velocity.x, velocity.y, velocity.z)), pilot);
        // Nearby ships are sent every fifth tick, four times a second.
        if (tick % 5 == 0) ModNetworking.sendToPlayer(new NearbyShipsS2CPacket(nearbyShips(ship)), pilot);
    }

    /**
     * Every thruster on the ship takes the throttle as far as it pushes along the seat's forward:
     * all of it facing forward, none facing across, and a reverse throttle for one facing back.
     */
    private void driveThrusters(ServerSubLevel ship) {
        Vec3i forward = controlseatData.getDirectionForward();
        forEachShipBlockEntity(ship, entity -> {
            if (!(entity instanceof AbstractThrusterBlockEntity thruster) || thruster.isRemoved()) return;
            Direction facing = thruster.getBlockState().getValue(BlockStateProperties.FACING);
            // Both are unit axis directions, so the dot product is 1 facing forward, 0 facing
            // across and -1 facing back.
            double along = facing.getStepX() * forward.getX() + facing.getStepY() * forward.getY() + facing.getStepZ() * forward.getZ();
            // A forward thruster at throttle 80 gets 0.8. A rear-facing one gets a positive demand
            // only when the throttle is below zero, for example 0.5 at -50; otherwise the demand
            // is clamped to 0.
            thruster.applyThrottleDemand(Math.max(0.0, along * controlseatData.getThrottle() / 100.0));
        });
    }

    /** A seat that drives wheels binds the wheel mounts on its ship that no other seat has (peripheral type 10). */
    private void linkWheelMounts(ServerSubLevel ship) {
        // Only seats that accept type 10 bind wheels; the flight seat does not.
        if (!supportsLinkedPeripheralType(10)) return;
        forEachShipBlockEntity(ship, entity -> {
            // Skips block entities that are not wheel mounts and wheels already bound to another
            // seat; wheels bound to this seat are linked again.
            if (!(entity instanceof VehicleWheelControl wheel) || wheel.vsie$getVehicleSeat() != null
                    && !wheel.vsie$getVehicleSeat().equals(worldPosition)) return;
            wheel.vsie$setVehicleSeat(worldPosition);
            linkPeripheral(Vec3.atCenterOf(entity.getBlockPos()), 10);
        });
    }

    private static void forEachShipBlockEntity(ServerSubLevel ship, Consumer<BlockEntity> action) {
        // Only loaded chunks of the ship are visited; null chunks are skipped.
        for (PlotChunkHolder holder : ship.getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            // Iterates a copy, so the action may add or remove block entities.
            if (chunk != null) List.copyOf(chunk.getBlockEntities().values()).forEach(action);
        }
    }

    /**
     * Turns the ship toward the pilot's rates and, with force assist, takes out its sideways drift;
     * a warp the pilot prepares leaves along the seat's forward.
     */
    private void steer(ServerSubLevel ship, RigidBodyHandle handle) {
        Quaterniondc orientation = ship.logicalPose().orientation();
        // Rotates the seat's local forward, up and right into world space, giving the seat's axes
        // in the world.
        Vector3d forward = orientation.transform(vector(controlseatData.getDirectionForward()));
        Vector3d up = orientation.transform(vector(controlseatData.getDirectionUp()));
        Vector3d right = orientation.transform(vector(controlseatData.getDirectionRight()));
        Vector3d omega = handle.getAngularVelocity(new Vector3d());
        // A copy, so auto level fills free axes without overwriting the pilot's stored input.
        Vector3d axes = new Vector3d(controlseatData.axes);
        if (controlseatData.isAutoLevelOn) {
            // Turning about up × world up brings up back to world up, on the axes the pilot leaves free.
            Vector3d tilt = new Vector3d(up).cross(0.0, 1.0, 0.0);
            // Auto level never overrides a roll or pitch the pilot is actively giving.
            if (axes.x == 0.0) axes.x = tilt.dot(forward) * AUTO_LEVEL_GAIN;
            if (axes.z == 0.0) axes.z = tilt.dot(right) * AUTO_LEVEL_GAIN;
        }
        ControlSeatCoupling coupling = controlseatData.coupling;
        // Passes the current spin in the seat frame (roll, yaw, pitch) and gets back the rate
        // change to make this tick in the same frame.
        Vector3d change = SeatSteeringController.deltaOmega(axes, new Vector3d(omega.dot(forward), omega.dot(up), omega.dot(right)),
                controlseatData.steering, MAX_ANGULAR_ACCELERATION, TICK_SECONDS, coupling.torqueAssist(controlseatData.istorqueassiston));
        Vector3d turn = new Vector3d(forward).mul(change.x).fma(change.y, up).fma(change.z, right);
        // Applies torque = I × Δω / dt, the torque that makes the change in one tick. A change of
        // 0.05 rad/s needs 1 rad/s² times the inertia.
        Vector3d torque = handle.getInertiaTensor(new Matrix3d()).transform(turn.div(TICK_SECONDS));
        controlseatData.setTorque(torque);
        handle.applyTorque(torque);
        WarpUtils.tryLaunchWarpProjectile(controlseatData, ship, omega, new Vec3(forward.x, forward.y, forward.z),
                new Vec3(up.x, up.y, up.z), new Vec3(right.x, right.y, right.z));

        Vector3d force = new Vector3d();
        // Drift cancelling also depends on whether a warp is being prepared or a warp teleport is
        // pending.
        if (coupling.forceAssist(controlseatData.isforceassiston, controlseatData.isWarpPreparing || controlseatData.hasPendingWarpTeleport)) {
            // The drift is the velocity off the seat's forward axis; the same response as the turn takes it out.
            Vector3d velocity = handle.getLinearVelocity(new Vector3d());
            // fma changes velocity in place, so drift is the velocity minus its part along
            // forward.
            Vector3d drift = velocity.fma(-velocity.dot(forward), forward);
            // expm1 of a negative number is negative, so the force opposes the drift and reduces
            // it by the factor e^(−response·dt) in one tick. A response of 10 removes about 39% of
            // the drift each tick.
            force.set(drift).mul(handle.getMass() * Math.expm1(-controlseatData.steering.response() * TICK_SECONDS) / TICK_SECONDS);
        }
        // Recorded and applied even when assist is off, in which case the force is zero.
        controlseatData.setForce(new Vec3(force.x, force.y, force.z));
        handle.applyForce(force);
    }

    /** Every other ship of the level within range of the seat, with its Spawner label if it has one. */
    private List<NearbyShipsS2CPacket.Ship> nearbyShips(ServerSubLevel own) {
        Vec3 seat = ServerShipUtils.getBlockCenterWorld(own, worldPosition);
        List<NearbyShipsS2CPacket.Ship> ships = new ArrayList<>();
        for (ServerSubLevel ship : SubLevelContainer.getContainer((ServerLevel) level).getAllSubLevels()) {
            // The seat's own ship is excluded by giving it no centre.
            Vec3 center = ship == own ? null : ServerShipUtils.getStructureCenterWorld(ship);
            // Compares squared distances; ships without a centre are skipped.
            if (center == null || center.distanceToSqr(seat) > NEARBY_RANGE * NEARBY_RANGE) continue;
            Map<String, Object> scan = new HashMap<>();
            SpawnerShipLabels.copyToScan(ship, scan);
            // Unnamed ships are listed with an empty name.
            ships.add(new NearbyShipsS2CPacket.Ship(ship.getName() == null ? "" : ship.getName(), center, scan));
        }
        return ships;
    }

    private static Vector3d vector(Vec3i direction) {
        return new Vector3d(direction.getX(), direction.getY(), direction.getZ());
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Only the throttle is saved; the pilot, input and assist flags start fresh after loading.
        tag.putInt("Throttle", controlseatData.getThrottle());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A tag without Throttle reads as 0.
        controlseatData.setThrottle(tag.getInt("Throttle"));
    }
}
