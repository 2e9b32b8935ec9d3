/*
 * Block entity for ice cream liquid cells that stores an optional flavor ingredient id and keeps
 * it in sync with clients. The static placed method sets the flavor during world placement, and
 * ingredientAt reads it back on pickup. setIngredient is the main writer: it marks the entity
 * dirty and, on the server, sends a block update that carries the save data to clients. The
 * ingredient is saved as a string, and an empty string means none.
 */
package com.mibelia.vsie.content.fluid;

import com.mibelia.vsie.registries.vsieFluids;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

public final class IceCreamLiquidBlockEntity extends BlockEntity {

    private static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vsie");

    /**
     * Valid only for the blocks taken from the two ice cream fluids' source states, so those
     * fluids must be registered before this type is built.
     */
    public static final Supplier<BlockEntityType<IceCreamLiquidBlockEntity>> TYPE = TYPES.register(
            "ice_cream_liquid",
            () -> BlockEntityType.Builder.of(
                    IceCreamLiquidBlockEntity::new,
                    vsieFluids.ICE_CREAM_BASE.getSource().defaultFluidState().createLegacyBlock().getBlock(),
                    vsieFluids.ICE_CREAM.getSource().defaultFluidState().createLegacyBlock().getBlock()).build(null));

    /**
     * Must be called with the mod event bus, or TYPE is never filled and the constructor's
     * TYPE.get() cannot succeed.
     */
    public static void register(final IEventBus bus) {
        TYPES.register(bus);
    }

    @Nullable
    private volatile ResourceLocation ingredient;

    public IceCreamLiquidBlockEntity(final BlockPos pos, final BlockState state) {
        super(TYPE.get(), pos, state);
    }

    @Nullable
    public static ResourceLocation ingredientAt(final BlockGetter world, final BlockPos pos) {
        // Returns null both when no flavor is set and when the position holds no ice cream cell.
        return world.getBlockEntity(pos) instanceof final IceCreamLiquidBlockEntity cell ? cell.ingredient : null;
    }

    /**
     * Copies the ingredient of a placed ice cream stack onto the cell at {@code pos}, server side only,
     * when the cell holds the same fluid. A stack without an ingredient clears the cell's ingredient.
     */
    public static void placed(final Level level, final BlockPos pos, final FluidStack fluid) {
        if (level.isClientSide || !IceCreamFlavor.isIceCream(fluid)) return;
        if (!(level.getBlockEntity(pos) instanceof final IceCreamLiquidBlockEntity cell)) return;
        // Copies the flavor only when the cell's fluid matches the stack's fluid.
        if (!cell.getBlockState().getFluidState().getType().isSame(fluid.getFluid())) return;
        cell.setIngredient(fluid.get(IceCreamFlavor.INGREDIENT.get()));
    }

    public void setIngredient(@Nullable final ResourceLocation value) {
        // Equal values, including null to null, cause no save and no client update.
        if (Objects.equals(this.ingredient, value)) return;
        this.ingredient = value;
        this.setChanged();
        if (this.level != null && !this.level.isClientSide)
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("ingredient", this.ingredient == null ? "" : this.ingredient.toString());
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        final ResourceLocation previous = this.ingredient;
        final String saved = tag.getString("ingredient");
        // tryParse gives null for a malformed id, so a bad saved value clears the flavor instead
        // of throwing.
        this.ingredient = saved.isEmpty() ? null : ResourceLocation.tryParse(saved);
        // On the client, redraws the cell only when synced data changed the flavor.
        if (this.level != null && this.level.isClientSide && !Objects.equals(previous, this.ingredient))
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
