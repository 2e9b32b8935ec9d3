// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.render.dispatcher;

import com.mojang.blaze3d.systems.RenderSystem;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.RenderType;

/**
 * What the two section dispatchers share. Nothing is drawn: each sub-level handed to
 * {@code renderSectionLayer} is recorded with the layer and the fog in force at that moment.
 */
public abstract class SubLevelRenderDispatcher {
    private final List<Draw> draws = new ArrayList<>();

    protected void record(Iterable<ClientSubLevel> subLevels, RenderType renderType) {
        for (ClientSubLevel subLevel : subLevels) {
            draws.add(new Draw(subLevel, renderType, RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd()));
        }
    }

    /** Every sub-level section layer drawn since the last {@link #clearDraws()}. */
    public List<Draw> getDraws() {
        return List.copyOf(draws);
    }

    public void clearDraws() {
        draws.clear();
    }

    public record Draw(ClientSubLevel subLevel, RenderType renderType, float fogStart, float fogEnd) {
    }
}
