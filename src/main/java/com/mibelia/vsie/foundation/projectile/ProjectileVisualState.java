/*
 * Holds the newest server-stamped position and velocity of one visual and extrapolates from them.
 * update ignores stamps that are not newer than the last one and all updates after stop.
 */
package com.mibelia.vsie.foundation.projectile;

public final class ProjectileVisualState {
    private long serverTick = Long.MIN_VALUE;
    private int receivedTick;
    private double x;
    private double y;
    private double z;
    private double vx;
    private double vy;
    private double vz;
    private boolean stopped;

    public boolean update(long stamp, int clientTick, Pose position, Pose velocity) {
        if (stopped || stamp <= serverTick) return false;
        serverTick = stamp;
        receivedTick = clientTick;
        x = position.x;
        y = position.y;
        z = position.z;
        vx = velocity.x;
        vy = velocity.y;
        vz = velocity.z;
        return true;
    }

    public Pose position(int clientTick) {
        // Extrapolation is capped at 4 ticks, so a visual 10 ticks past receipt still adds only 4
        // × velocity, and a negative gap adds nothing.
        int elapsed = Math.clamp(clientTick - receivedTick, 0, 4);
        return new Pose(x + vx * elapsed, y + vy * elapsed, z + vz * elapsed);
    }

    public boolean expired(int clientTick) {
        // Expires once stopped or once more than 100 client ticks pass without an update.
        return stopped || clientTick - receivedTick > 100;
    }

    public void stop() {
        stopped = true;
    }

    public record Pose(double x, double y, double z) {}
}
