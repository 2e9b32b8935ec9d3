/*
 * Pins the trail math's limits: how many points a segment is split into, where the spline may go,
 * when a run counts as straight, and how a direction with no length is replaced. It also checks
 * the enemy cannon tracer's lifetime bounds. It then builds a real Photon trail whose samples
 * zigzag far apart and counts the points it ends up with.
 */
package com.mibelia.vsie.foundation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.photon.client.fx.FXEffectExecutor;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;
import com.lowdragmc.photon.client.gameobject.particle.TrailParticle;
import com.mibelia.vsie.content.misc.enemy_cannon.EnemyCannonTrailPolicy;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;

class PhotonTrailMathTest {
    @Test
    void trailPathsStayBoundedFiniteAndWithinTheirSamples() {
        // At most 64 points a segment, the gap floored at 0.05 blocks, at least 1.
        assertEquals(4, PhotonTrailMath.subdivisions(1.0F, 0.25F));
        // A zero gap is floored at 0.05, giving 1 / 0.05 = 20.
        assertEquals(20, PhotonTrailMath.subdivisions(1.0F, 0.0F));
        // 100 / 0.25 would be 400, capped at 64.
        assertEquals(64, PhotonTrailMath.subdivisions(100.0F, 0.25F));
        // A negative length still gives the minimum of 1.
        assertEquals(1, PhotonTrailMath.subdivisions(-1.0F, 0.25F));
        // The spline runs through its ends and never past them.
        assertEquals(0.203125F, PhotonTrailMath.interpolate(0, 0, 1, 1, 0.25F), 1e-6F);
        // Neighbours at -10 would pull the unclamped curve to about 1.23 at 0.95, so it is held at
        // the end value 1.
        assertEquals(1.0F, PhotonTrailMath.interpolate(-10, 0, 1, -10, 0.95F));
        // Within about 2.6 degrees a run is straight; a zero-length middle is too.
        Vector3f origin = new Vector3f();
        // Rising 0.04 over 1 block is a turn of about 2.3 degrees, inside the limit.
        assertTrue(PhotonTrailMath.straight(origin, new Vector3f(1, 0, 0), new Vector3f(2, 0, 0), new Vector3f(3, 0.04F, 0)));
        // The last point turns 90 degrees from the run, so it is not straight.
        assertFalse(PhotonTrailMath.straight(origin, new Vector3f(1, 0, 0), new Vector3f(2, 0, 0), new Vector3f(2, 1, 0)));
        assertTrue(PhotonTrailMath.straight(new Vector3f(0, 5, 0), origin, new Vector3f(), new Vector3f(0, 0, 5)));
        // A direction with no length falls back to the previous one, then to +x.
        assertEquals(new Vector3f(0, 1, 0), PhotonTrailMath.normalize(new Vector3f(Float.NaN, 0, 0), new Vector3f(0, 2, 0)));
        // The previous direction is infinite and unusable too, so +x is used.
        assertEquals(new Vector3f(1, 0, 0), PhotonTrailMath.normalize(new Vector3f(), new Vector3f(Float.POSITIVE_INFINITY, 0, 0)));
        // The tracer lives long enough for a 24-block streak, between 0.05 and 0.2 s.
        assertEquals(0.1F, EnemyCannonTrailPolicy.lifetimeSeconds(12.0), 1e-6F);
        // 1 block a tick would need 24 ticks, 1.2 s, which is capped at 0.2.
        assertEquals(0.2F, EnemyCannonTrailPolicy.lifetimeSeconds(1.0));
        assertEquals(0.05F, EnemyCannonTrailPolicy.lifetimeSeconds(100.0));
        // NaN speed falls to the lower bound, as very fast speeds do.
        assertEquals(0.05F, EnemyCannonTrailPolicy.lifetimeSeconds(Double.NaN));

        // An own trail zigzagging 10 blocks a sample, asked for points every 0.01 blocks, gets 63
        // between samples.
        Host.get();
        TrailEmitter emitter = new TrailEmitter();
        emitter.config.curvePointDistance = 0.01F;
        // Marking the executor is what makes this trail an own trail.
        emitter.setEffectExecutor(AeroIEEffectVisibility.mark(new FXEffectExecutor(null, null)));
        TrailParticle trail = new TrailParticle(emitter, emitter.config);
        trail.setup();
        for (int i = 0; i < 6; i++) {
            // x steps 10 blocks while y alternates between 0 and 10, so consecutive samples are
            // about 14.1 blocks apart.
            emitter.transform().position().set(i * 10, i % 2 * 10, 0);
            trail.updateTick();
        }
        assertEquals(5, trail.getRawTails().size());
        // Each 14.1-block gap at the 0.05 floor would need about 282 points, capped at 64, which
        // leaves 63 added between each of the 4 pairs of the 5 samples: 5 + 252 = 257.
        assertEquals(5 + 4 * 63, trail.getTails().size());
    }
}
