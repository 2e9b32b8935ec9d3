// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ItemUtils {
    private ItemUtils() {
    }

    public static InteractionResultHolder<ItemStack> startUsingInstantly(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /** One empty container becomes the filled one: returned in its place, or added to the inventory. */
    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled) {
        // Minecraft keeps the container for creative players and drops the filled one when the
        // inventory is full; neither happens here.
        empty.shrink(1);
        if (empty.isEmpty()) return filled;
        player.getInventory().add(filled);
        return empty;
    }
}
