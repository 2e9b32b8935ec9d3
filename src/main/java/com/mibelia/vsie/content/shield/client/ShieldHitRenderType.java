/*
 * Defines one render type for the shield-hit ring quads, so callers draw into
 * `ShieldHitRenderType.RING` rather than building their own.
 */
package com.mibelia.vsie.content.shield.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * How shield-hit rings are drawn: quads with position, ring texture coordinates and colour,
 * blended additively, seen from both sides and without writing depth.
 */
public final class ShieldHitRenderType extends RenderType {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("vsie", "textures/effect/shield_hit_ring.png");

    /**
     * Uses a 1536-byte buffer, no crumbling overlay, and sorted upload. `LIGHTNING_TRANSPARENCY`
     * gives additive blending, and `COLOR_WRITE` leaves the depth buffer untouched, so overlapping
     * rings all show.
     */
    public static final RenderType RING = create("vsie_shield_hit_ring", DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true,
            CompositeState.builder()
                    .setShaderState(POSITION_TEX_COLOR_SHADER)
                    .setTextureState(new TextureStateShard(TEXTURE, false, false))
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * The constructor is never called; extending `RenderType` exists only to reach its protected
     * `create` method and state shards.
     */
    private ShieldHitRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }
}
