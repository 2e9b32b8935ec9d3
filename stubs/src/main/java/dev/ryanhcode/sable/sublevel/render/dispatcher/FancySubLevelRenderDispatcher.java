// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.render.dispatcher;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class FancySubLevelRenderDispatcher extends SubLevelRenderDispatcher {
    /** Draws one layer of the sub-levels' sections; here it records them (see {@link SubLevelRenderDispatcher}). */
    public void renderSectionLayer(Iterable<ClientSubLevel> subLevels, RenderType renderType, ShaderInstance shader,
                                   double cameraX, double cameraY, double cameraZ, Matrix4f modelView,
                                   Matrix4f projection, float partialTick) {
        record(subLevels, renderType);
    }
}
