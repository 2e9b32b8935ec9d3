// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A server player's interactions with the world. */
public class ServerPlayerGameMode {
    /** A right click on a block: the block's own use, unless the player sneaks holding an item. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        if (player.isShiftKeyDown() && !stack.isEmpty()) return InteractionResult.PASS;
        return level.getBlockState(hitResult.getBlockPos()).useWithoutItem(level, player, hitResult);
    }
}
