// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A blast: it removes the blocks in its radius that are weaker than its power. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    /** Finds the blocks inside the radius whose blast resistance is below the power. */
    public void explode() {
        // Minecraft casts rays from the centre whose strength fades with distance and block
        // resistance, and also hurts and pushes entities; here every non-air block in the sphere
        // with resistance below the radius goes.
        int reach = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(center);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -reach, -reach), origin.offset(reach, reach, reach))) {
            if (Vec3.atCenterOf(pos).distanceTo(center) > radius) continue;
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.getBlock().properties().explosionResistance() < radius) toBlow.add(pos.immutable());
        }
    }

    public void finalizeExplosion() {
        // Blocks simply become air here; Minecraft also drops their loot and plays the blast's
        // sound and particles.
        for (BlockPos pos : toBlow) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
