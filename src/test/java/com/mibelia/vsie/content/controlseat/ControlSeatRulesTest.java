/*
 * Unit checks for the control seat's pure rules. The first test steps ControlSeatCoupling through
 * held keys, expiry and mode bits with explicit tick numbers, checking the throttle it returns and
 * its torque and force assist answers. The second checks the clamping in SeatSteeringSettings and
 * the per-step change in angular velocity from SeatSteeringController.deltaOmega.
 */
package com.mibelia.vsie.content.controlseat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class ControlSeatRulesTest {
    @Test
    void couplingHoldsReleasesAndExpiresKeys() {
        ControlSeatCoupling coupling = new ControlSeatCoupling();
        // Setting 0xFF keeps only the three known mode bits.
        coupling.setModes(0xFF);
        assertEquals(ControlSeatCoupling.THROTTLE | ControlSeatCoupling.TORQUE | ControlSeatCoupling.FORCE, coupling.modes());
        coupling.setModes(ControlSeatCoupling.THROTTLE);

        // The first input flag drives the throttle straight to 100, and the second drives it to
        // -100.
        coupling.input(true, false, false, false, 0);
        assertEquals(100, coupling.tickThrottle(0, 0));
        // The coupling already acted at tick 0, so the 40 passed in at the same tick comes back
        // unchanged.
        assertEquals(40, coupling.tickThrottle(40, 0), "once a tick");
        // Still held ten ticks after the last input; dropped at the eleventh.
        assertEquals(100, coupling.tickThrottle(100, 10));
        // Once the keys expire the throttle eases 5 toward zero, so 100 becomes 95.
        assertEquals(95, coupling.tickThrottle(100, 11));
        coupling.input(false, true, false, false, 12);
        assertEquals(-100, coupling.tickThrottle(95, 12));
        // With both keys held neither direction wins, and -100 eases 5 toward zero, to -95.
        coupling.input(true, true, false, false, 13);
        assertEquals(-95, coupling.tickThrottle(-100, 13), "both keys ease back");
        coupling.input(false, false, false, false, 14);
        // The easing clamps at zero: -3 becomes 0, not +2.
        assertEquals(0, coupling.tickThrottle(-3, 14), "easing stops at zero");
        // An input stamped at tick 18 is read at tick 15, so the held keys count as released and 0
        // stays 0.
        coupling.input(true, false, false, false, 18);
        assertEquals(0, coupling.tickThrottle(0, 15), "a tick before the input drops the keys");

        // With only TORQUE set, the throttle passes through untouched, and the assist answers
        // below depend on the mode bits and the keys held since tick 20.
        coupling.setModes(ControlSeatCoupling.TORQUE);
        coupling.input(true, false, true, true, 20);
        assertEquals(30, coupling.tickThrottle(30, 20), "no throttle coupling, no change");
        assertFalse(coupling.torqueAssist(true), "holding the torque key frees the turn");
        assertTrue(coupling.forceAssist(true, false), "without force coupling the toggle decides");
        assertFalse(coupling.forceAssist(true, true), "suppressed");
        // With FORCE coupling toggled on, the held keys turn force assist off whatever the first
        // argument says. After the keys are released at tick 21, both assists report on.
        coupling.toggle(ControlSeatCoupling.FORCE);
        assertFalse(coupling.forceAssist(true, false));
        coupling.input(false, false, false, false, 21);
        assertTrue(coupling.forceAssist(false, false));
        assertTrue(coupling.torqueAssist(false));
    }

    @Test
    void steeringIsClampedAndCapped() {
        // Each setting is clamped or defaulted: 1 rises to 15, NaN becomes 75, 300 falls to 240
        // and 100 falls to 20.
        SeatSteeringSettings clamped = new SeatSteeringSettings(1.0F, Float.NaN, 300.0F, 100.0F);
        assertEquals(new SeatSteeringSettings(15.0F, 75.0F, 240.0F, 20.0F), clamped);

        SeatSteeringSettings settings = SeatSteeringSettings.DEFAULT;
        Vector3d still = new Vector3d();
        // The limit is 75 degrees in radians. In the capped case below, an acceleration of 2.0
        // over a 0.05 s step allows 2.0 × 0.05 = 0.1. The locked brake is 1 − e^(−0.4), which is
        // about a third and matches a decay of 8 per second over 0.05 s.
        double yawLimit = Math.toRadians(75.0);
        // Capped by the angular acceleration over the step.
        assertEquals(0.1, SeatSteeringController.deltaOmega(new Vector3d(0, 1, 0), still, settings, 2.0, 0.05, true).length(), 1e-9);
        // Free: a centred stick never brakes, and a full one stops at the rate limit.
        assertEquals(0.0, SeatSteeringController.deltaOmega(still, new Vector3d(0, 1, 0), settings, 100.0, 0.05, false).length());
        // The yaw rate is already at the limit, so a full stick asks for no further yaw.
        assertEquals(0.0, SeatSteeringController.deltaOmega(new Vector3d(0, 1, 0), new Vector3d(0, yawLimit, 0), settings, 100.0, 0.05, false).y(), 1e-12);
        // Locked: a centred stick brakes a third of the way in one 0.05 s step.
        assertEquals(-Math.expm1(-0.4), -SeatSteeringController.deltaOmega(still, new Vector3d(0, 1, 0), settings, 100.0, 0.05, true).y(), 1e-9);
        // A bad axis or step asks for nothing.
        assertEquals(0.0, SeatSteeringController.deltaOmega(new Vector3d(Double.NaN, 0, 0), still, settings, 100.0, 0.05, true).length());
        // A zero step length yields a zero change, just as the NaN axis does.
        assertEquals(0.0, SeatSteeringController.deltaOmega(new Vector3d(0, 1, 0), still, settings, 100.0, 0.0, true).length());
    }
}
