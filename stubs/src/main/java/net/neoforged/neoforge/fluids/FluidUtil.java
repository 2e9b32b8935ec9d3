// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.fluids;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.fluids.capability.wrappers.BlockWrapper;

public final class FluidUtil {
    private FluidUtil() {
    }

    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        return Optional.ofNullable(stack.getCapability(Capabilities.FluidHandler.ITEM));
    }

    /** The fluid a container item holds, read from its fluid handler without changing it. */
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.isEmpty()) return Optional.empty();
        return getFluidHandler(container.copyWithCount(1)).map(handler -> handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE))
                .filter(fluid -> !fluid.isEmpty());
    }

    /** Moves the fluid from the source into the world at the position, as its block, through a BlockWrapper. */
    public static boolean tryPlaceFluid(Player player, Level level, InteractionHand hand, BlockPos pos, IFluidHandler fluidSource, FluidStack resource) {
        // Only a replaceable block is filled here, with no sound, no vaporizing in hot dimensions
        // and no waterlogging, unlike NeoForge's tryPlaceFluid, which handles those cases.
        if (resource.isEmpty() || !level.getBlockState(pos).canBeReplaced()) return false;
        IFluidHandler destination = new BlockWrapper(resource.getFluid().defaultFluidState().createLegacyBlock(), level, pos);
        FluidStack drainable = fluidSource.drain(resource.getAmount(), IFluidHandler.FluidAction.SIMULATE);
        int fillable = drainable.isEmpty() ? 0 : destination.fill(drainable, IFluidHandler.FluidAction.SIMULATE);
        if (fillable <= 0) return false;
        return destination.fill(fluidSource.drain(fillable, IFluidHandler.FluidAction.EXECUTE), IFluidHandler.FluidAction.EXECUTE) > 0;
    }
}
