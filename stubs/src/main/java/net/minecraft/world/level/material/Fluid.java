// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        stateDefinition = builder.create(FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    protected final void registerDefaultState(FluidState state) {
        defaultFluidState = state;
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    /**
     * Air for every fluid here; in Minecraft getBucket is abstract and each fluid gives its own
     * item.
     */
    public Item getBucket() {
        return Items.AIR;
    }

    public boolean isSame(Fluid fluid) {
        return fluid == this;
    }

    /** A scheduled fluid tick at this position. */
    protected void tick(Level level, BlockPos pos, FluidState state) {
    }

    /** NeoForge: the type that names the fluid and makes its buckets. */
    public FluidType getFluidType() {
        throw new IllegalStateException("No fluid type for " + this);
    }

    protected boolean isEmpty() {
        return false;
    }

    protected abstract boolean isSource(FluidState state);

    protected abstract int getAmount(FluidState state);

    protected abstract net.minecraft.world.level.block.state.BlockState createLegacyBlock(FluidState state);
}
