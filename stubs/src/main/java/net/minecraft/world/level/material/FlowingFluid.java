// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A fluid with a source form and a flowing form of amount 1 to 8. On its tick a flowing cell takes
 * its amount from its neighbours (or dries up), then the fluid falls or spreads sideways with one
 * less per block.
 */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BooleanProperty.create("falling");
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 8);
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    protected abstract int getDropOff(Level level);

    public abstract int getTickDelay(Level level);

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, amount).setValue(FALLING, falling);
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    /** The LiquidBlock level of a state: 0 for a source, 8 - amount when flowing, plus 8 when falling. */
    protected static int getLegacyLevel(FluidState state) {
        return state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == getSource() || fluid == getFlowing();
    }

    @Override
    protected void tick(Level level, BlockPos pos, FluidState state) {
        if (!state.isSource()) {
            FluidState updated = getNewLiquid(level, pos);
            if (updated.isEmpty()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
            if (updated != state) level.setBlock(pos, updated.createLegacyBlock(), Block.UPDATE_ALL);
            state = updated;
        }
        BlockPos below = pos.below();
        if (canSpreadInto(level, below, 8)) {
            spreadTo(level, below, level.getBlockState(below), Direction.DOWN, getFlowing(8, true));
            return;
        }
        int amount = (state.getValue(FALLING) ? 8 : state.getAmount()) - getDropOff(level);
        if (amount <= 0) return;
        // Every open side gets the flow and no new source forms; Minecraft spreads only towards
        // the nearest drop its slope search finds and can turn a cell between two sources into a
        // source.
        for (Direction side : SIDES) {
            BlockPos next = pos.relative(side);
            if (canSpreadInto(level, next, amount)) spreadTo(level, next, level.getBlockState(next), side, getFlowing(amount, false));
        }
    }

    /** Amount fed by the strongest side neighbour (one less), or a full falling cell under this fluid. */
    private FluidState getNewLiquid(Level level, BlockPos pos) {
        if (isSame(level.getFluidState(pos.above()).getType())) return getFlowing(8, true);
        int strongest = 0;
        for (Direction side : SIDES) {
            FluidState next = level.getFluidState(pos.relative(side));
            if (isSame(next.getType())) strongest = Math.max(strongest, next.isSource() ? 8 : next.getAmount());
        }
        int amount = strongest - getDropOff(level);
        return amount <= 0 ? Fluids.EMPTY.defaultFluidState() : getFlowing(amount, false);
    }

    /**
     * Block shapes and waterloggable blocks are not consulted, unlike Minecraft, which checks both
     * before fluid enters.
     */
    private boolean canSpreadInto(Level level, BlockPos pos, int amount) {
        FluidState there = level.getFluidState(pos);
        if (there.isEmpty()) return level.getBlockState(pos).canBeReplaced();
        return isSame(there.getType()) && !there.isSource() && there.getAmount() < amount;
    }

    /**
     * Only sets the block; Minecraft fills a LiquidBlockContainer instead and first lets the fluid
     * handle the block it replaces.
     */
    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction, FluidState fluidState) {
        level.setBlock(pos, fluidState.createLegacyBlock(), Block.UPDATE_ALL);
    }
}
