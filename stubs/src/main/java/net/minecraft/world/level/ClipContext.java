// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext implements ClipContextExtension {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private Predicate<SubLevel> sable$subLevelIgnoring;
    private boolean sable$ignoreMainLevel;

    /**
     * The entity is ignored; Minecraft builds a collision context from it, so shapes that depend
     * on the entity, such as scaffolding, can differ.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    @Override
    public void sable$setSubLevelIgnoring(Predicate<SubLevel> ignoring) {
        sable$subLevelIgnoring = ignoring;
    }

    @Override
    public Predicate<SubLevel> sable$getSubLevelIgnoring() {
        return sable$subLevelIgnoring;
    }

    @Override
    public void sable$setIgnoreMainLevel(boolean ignore) {
        sable$ignoreMainLevel = ignore;
    }

    @Override
    public boolean sable$isIgnoreMainLevel() {
        return sable$ignoreMainLevel;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos) : state.getShape(level, pos);
    }

    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        boolean hit = switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.isSource();
            case ANY -> !state.isEmpty();
        };
        // Any fluid that counts is a full cube here; Minecraft uses the fluid's own shape, which
        // follows its surface height.
        return hit ? Shapes.block() : Shapes.empty();
    }

    public enum Block {
        COLLIDER, OUTLINE
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY
    }
}
