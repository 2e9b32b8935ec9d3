package com.mibelia.vsie.content.vectorthruster;

/**
 * A thruster's commanded throttle as a fraction from 0 to 1, kept with it and synced to clients.
 */
public class ThrusterData {
    private double throttle;

    public double getThrottle() {
        return throttle;
    }

    public void setThrottle(double throttle) {
        this.throttle = throttle;
    }
}
