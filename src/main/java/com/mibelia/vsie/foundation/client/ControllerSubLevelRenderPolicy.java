/*
 * Sorts client sub-levels by whether they have a controller, draws the ordinary group first, then
 * draws the controlled group inside renderUnlimited. When uploadFogToShader is set, it also writes
 * the overridden fog range into the given shader's uniforms. Afterwards it writes back the range
 * that was read before the override.
 */
package com.mibelia.vsie.foundation.client;

import com.mibelia.vsie.foundation.ControllerSubLevelPolicy;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Renders ordinary sub-levels first, then those with a controller. The fog and
 * depth override is scoped only to the controlled group.
 */
public final class ControllerSubLevelRenderPolicy {
    private ControllerSubLevelRenderPolicy() {
    }

    public static void renderBatches(Iterable<ClientSubLevel> subLevels,
                                     ShaderInstance shader,
                                     boolean uploadFogToShader,
                                     Consumer<List<ClientSubLevel>> render) {
        // Each sub-level goes into exactly one list, and each list keeps the iteration order.
        var ordinary = new ArrayList<ClientSubLevel>();
        var controllers = new ArrayList<ClientSubLevel>();
        for (var subLevel : subLevels) {
            (ControllerSubLevelPolicy.hasController(subLevel) ? controllers : ordinary).add(subLevel);
        }

        if (!ordinary.isEmpty()) {
            render.accept(ordinary);
        }
        if (controllers.isEmpty()) {
            return;
        }

        // Read before renderUnlimited changes the global fog, so the shader uniforms can be reset
        // to the earlier values.
        var oldStart = RenderSystem.getShaderFogStart();
        var oldEnd = RenderSystem.getShaderFogEnd();
        try {
            AeroIEEffectRenderPolicy.renderUnlimited(AeroIEPhotonRenderState.INSTANCE, () -> {
                if (uploadFogToShader) {
                    // Matches the range that renderUnlimited has just applied to the global fog.
                    uploadFog(shader, 1E30F, 2E30F);
                }
                render.accept(controllers);
            });
        } finally {
            // Runs even if rendering throws, after renderUnlimited has already restored the global
            // fog.
            if (uploadFogToShader) {
                uploadFog(shader, oldStart, oldEnd);
            }
        }
    }

    /**
     * A uniform that is null on the shader is skipped.
     */
    private static void uploadFog(ShaderInstance shader, float start, float end) {
        if (shader.FOG_START != null) {
            shader.FOG_START.set(start);
            shader.FOG_START.upload();
        }
        if (shader.FOG_END != null) {
            shader.FOG_END.set(end);
            shader.FOG_END.upload();
        }
    }
}
