/*
 * Holds the server's state for one control seat: who flies it, which ship it drives, the pilot's
 * latest input, and the force and torque to apply. Most fields are public and set directly;
 * throttle, pilot, force, torque and the seat axes go through accessors. setThrottle clamps to
 * [-100, 100], and the force and torque setters copy values into vectors this object owns.
 */
package com.mibelia.vsie.content.controlseat.server;

import com.mibelia.vsie.content.controlseat.ControlSeatCoupling;
import com.mibelia.vsie.content.controlseat.SeatSteeringSettings;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Per-seat control state on the server: the pilot and the ship, the throttle, the assists, the
 * force and torque asked of the ship, the seat's forward, up and right in plot axes, and the warp
 * flags.
 */
public class ControlSeatServerData {
    /**
     * The ship the seat drives; the seat's own level is held separately.
     */
    public ServerSubLevel serverShip;
    public Level level;
    public boolean isWarpPreparing;
    public boolean hasPendingWarpTeleport;
    /** The world point the pilot picked to warp to; null when none. */
    public Vec3 warpTarget;
    /** Where the launched warp flight ends, in the world; the ship moves there when it does. */
    public Vec3 warpEnd;
    public boolean isforceassiston;
    public boolean istorqueassiston;
    public boolean isantigravityon;
    public boolean isAutoLevelOn;
    /** The pilot's keys and coupling modes. */
    public final ControlSeatCoupling coupling = new ControlSeatCoupling();
    /** The pilot's stick: x roll, y yaw, z pitch, in the seat's axes, each in [-1, 1]. */
    public final Vector3d axes = new Vector3d();
    /** The pilot's turn rates, as their client sent them and clamped here. */
    public SeatSteeringSettings steering = SeatSteeringSettings.DEFAULT;
    /** Game tick of the pilot's latest input; Long.MIN_VALUE when none. */
    public long lastInputTick = Long.MIN_VALUE;

    private ServerPlayer player;
    /**
     * Kept within [-100, 100] by setThrottle; starts at 0.
     */
    private int throttle;
    /** World-space force and torque asked of the ship this tick. */
    private final Vector3d force = new Vector3d();
    private final Vector3d torque = new Vector3d();
    /**
     * The defaults form a right-handed set where right = forward × up: (0, 0, -1) × (0, 1, 0) =
     * (1, 0, 0).
     */
    private Vec3i directionForward = new Vec3i(0, 0, -1);
    private Vec3i directionUp = new Vec3i(0, 1, 0);
    private Vec3i directionRight = new Vec3i(1, 0, 0);

    public ServerPlayer getPlayer() {
        return player;
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    /** -100 (full reverse) to 100 (full forward). */
    public int getThrottle() {
        return throttle;
    }

    public void setThrottle(int throttle) {
        // For example, 150 becomes 100 and -120 becomes -100.
        this.throttle = Math.max(-100, Math.min(100, throttle));
    }

    public void setForce(Vec3 force) {
        // The values are copied into the held vector, which is never replaced.
        this.force.set(force.x, force.y, force.z);
    }

    public void setTorque(Vec3 torque) {
        this.torque.set(torque.x, torque.y, torque.z);
    }

    public void setTorque(Vector3d torque) {
        // Copies the values, so the caller can reuse its vector afterward.
        this.torque.set(torque);
    }

    public Vec3i getDirectionForward() {
        return directionForward;
    }

    public void setDirectionForward(Vec3i directionForward) {
        this.directionForward = directionForward;
    }

    public Vec3i getDirectionUp() {
        return directionUp;
    }

    public void setDirectionUp(Vec3i directionUp) {
        this.directionUp = directionUp;
    }

    public Vec3i getDirectionRight() {
        return directionRight;
    }

    public void setDirectionRight(Vec3i directionRight) {
        this.directionRight = directionRight;
    }
}
