// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** An empty bucket picks up the source the player looks at; a full one pours its fluid there. */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (content == Fluids.EMPTY) {
            // Only liquid blocks are drained here; Minecraft drains any BucketPickup block,
            // waterlogged blocks and powder snow included.
            if (!(state.getBlock() instanceof LiquidBlock liquid)) return InteractionResultHolder.fail(stack);
            ItemStack filled = liquid.pickupBlock(player, level, pos, state);
            if (filled.isEmpty()) return InteractionResultHolder.fail(stack);
            return InteractionResultHolder.sidedSuccess(ItemUtils.createFilledResult(stack, player, filled), level.isClientSide);
        }
        BlockPos target = state.canBeReplaced() ? pos : pos.relative(hit.getDirection());
        if (!emptyContents(player, level, target, hit, stack)) return InteractionResultHolder.fail(stack);
        // This always hands back an empty bucket, while in Minecraft a creative player keeps the
        // full one.
        return InteractionResultHolder.sidedSuccess(new ItemStack(Items.BUCKET), level.isClientSide);
    }

    /** NeoForge's form: places the fluid's source at the position if the block there gives way. */
    public boolean emptyContents(Player player, Level level, BlockPos pos, BlockHitResult hitResult, ItemStack container) {
        if (!(content instanceof FlowingFluid flowing) || !level.getBlockState(pos).canBeReplaced()) return false;
        return level.setBlock(pos, flowing.getSource(false).createLegacyBlock(), Block.UPDATE_ALL);
    }
}
