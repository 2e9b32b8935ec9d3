/*
 * Gives the render type for drawing a textured OBJ mesh in the world or in a GUI preview; both
 * resolve to the same cut-out, no-cull entity type, so only the call site tells them apart.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** How world OBJ meshes are drawn: cut out and without back-face culling, as captured meshes need. */
public final class WorldObjRenderTypes {
    private WorldObjRenderTypes() {}

    /** In the world, lit by the light the renderer passes. */
    public static RenderType world(ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** In a GUI preview, where the mesh carries its own shading in the vertex colours. */
    public static RenderType preview(ResourceLocation texture) {
        // The shading here comes from the vertex colours that CustomObjMesh.renderLocallyLit
        // writes.
        return RenderType.entityCutoutNoCull(texture);
    }
}
