// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

/** The client's part of the player's acts (the server's part goes by its own packets). */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A right click with the item in the hand, pointing at no block. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        return player.getItemInHand(hand).use(minecraft.level, player, hand).getResult();
    }
}
