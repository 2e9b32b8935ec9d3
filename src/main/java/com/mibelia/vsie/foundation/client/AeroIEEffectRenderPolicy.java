/*
 * Overrides global fog and depth settings around a draw callback, and splits a particle collection
 * into ordinary and unlimited groups before drawing. renderUnlimited reads the current values
 * through a State, overrides them, runs the callback and restores them in a finally block.
 * renderBatches calls its consumer once per group with a flag telling which group it got.
 */
package com.mibelia.vsie.foundation.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.lwjgl.opengl.GL11;

public final class AeroIEEffectRenderPolicy {
    /**
     * Getter and setter pairs over the global fog range, depth clamp and depth function, so the
     * override logic does not depend on where these values are kept.
     */
    public interface State {
        float fogStart();

        float fogEnd();

        boolean depthClamp();

        int depthFunction();

        void fog(float start, float end);

        void depthClamp(boolean enabled);

        void depthFunction(int function);
    }

    private AeroIEEffectRenderPolicy() {
    }

    /**
     * Minecraft and the shader programs share one mutable global state. Always
     * restore every field this renderer touches, including on exceptions.
     */
    public static void renderUnlimited(State state, Runnable render) {
        float fogStart = state.fogStart();
        float fogEnd = state.fogEnd();
        boolean depthClamp = state.depthClamp();
        int depthFunction = state.depthFunction();

        try {
            state.fog(1E30F, 2E30F);
            state.depthClamp(true);
            state.depthFunction(GL11.GL_LEQUAL);
            render.run();
        } finally {
            // Restores in reverse order of the overrides; it also runs when render throws, so the
            // exception still propagates after the state is put back.
            state.depthFunction(depthFunction);
            state.depthClamp(depthClamp);
            state.fog(fogStart, fogEnd);
        }
    }

    /**
     * Draws a uniform collection in one call. A mixed collection is split into
     * the ordinary particles, drawn first, and the unlimited ones, drawn second.
     */
    public static <T> void renderBatches(Collection<T> particles,
                                         Predicate<T> unlimited,
                                         BiConsumer<Collection<T>, Boolean> render) {
        // Stays null until the first particle is tested, so an empty collection returns below
        // without any render call.
        Boolean active = null;
        var homogeneous = true;
        for (var particle : particles) {
            var use = unlimited.test(particle);
            if (active == null) {
                active = use;
            } else if (active != use) {
                homogeneous = false;
                // One mismatch is enough to show that a split is needed, so the scan stops here.
                break;
            }
        }

        if (active == null) {
            return;
        }
        if (homogeneous) {
            render.accept(particles, active);
            return;
        }

        var standard = new ArrayList<T>();
        var unlimitedParticles = new ArrayList<T>();
        // The predicate runs again on every particle here, so it has to give the same answer as in
        // the first scan.
        for (var particle : particles) {
            (unlimited.test(particle) ? unlimitedParticles : standard).add(particle);
        }
        render.accept(standard, false);
        render.accept(unlimitedParticles, true);
    }
}
