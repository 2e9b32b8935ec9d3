// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** A server player's interactions with the world. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** A right click in the air: the item's use unless it cools down; what it gives back goes in the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Spectators are not refused here, as they are in the game.
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack || result.getResult().consumesAction()) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /**
     * A right click on a block: NeoForge's onItemUseFirst, then the block's own use (skipped when
     * the player sneaks holding an item), then the item's useOn unless it cools down.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.onItemUseFirst(context);
            if (first != InteractionResult.PASS) return first;
        }
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            // Calls only the block's useWithoutItem; the game first offers the block useItemOn
            // with the held stack and falls back to this only when that passes.
            InteractionResult result = level.getBlockState(hitResult.getBlockPos()).useWithoutItem(level, player, hitResult);
            if (result.consumesAction() || stack.isEmpty()) return result;
        }
        return player.getCooldowns().isOnCooldown(stack.getItem()) ? InteractionResult.PASS : stack.useOn(context);
    }

    /** The player breaks the block: unless a listener cancels the break, the block hears of it and is removed. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        // Drops nothing and damages no tool, where the game's destroyBlock also lets a survival
        // player harvest the block.
        return level.removeBlock(pos, false);
    }
}
