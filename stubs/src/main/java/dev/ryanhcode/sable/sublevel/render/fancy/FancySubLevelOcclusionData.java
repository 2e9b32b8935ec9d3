// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.render.fancy;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import foundry.veil.api.client.render.CullFrustum;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Which of a sub-level's non-empty 16-block sections are in view, by a sphere test per section. */
public class FancySubLevelOcclusionData {
    private final FancySubLevelRenderData data;
    private final List<Vector3dc> visibleSections = new ArrayList<>();

    public FancySubLevelOcclusionData(FancySubLevelRenderData data) {
        this.data = data;
    }

    /** Tests each non-empty section's bounding sphere, centre in world space, against the frustum. */
    public void update(CullFrustum frustum) {
        visibleSections.clear();
        ClientSubLevel subLevel = data.getSubLevel();
        Pose3d pose = subLevel.logicalPose();
        Vector3dc scale = pose.scale();
        float radius = (float) (Math.sqrt(3.0) * 8.0 * Math.max(scale.x(), Math.max(scale.y(), scale.z())));
        for (PlotChunkHolder holder : subLevel.getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) continue;
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].hasOnlyAir()) continue;
                Vector3d center = new Vector3d(chunk.getPos().getMinBlockX() + 8.0,
                        subLevel.getLevel().getMinBuildHeight() + i * 16 + 8.0, chunk.getPos().getMinBlockZ() + 8.0);
                pose.transformPosition(center, center);
                if (frustum.testSphere(center, radius)) visibleSections.add(center);
            }
        }
    }

    /** World-space centres of the sections found visible by the last update. */
    public List<Vector3dc> getVisibleSections() {
        return List.copyOf(visibleSections);
    }
}
