// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A use of the held item on a block. */
public class UseOnContext {
    private final Player player;
    final InteractionHand hand;
    final BlockHitResult hitResult;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
    }

    public Player getPlayer() {
        return player;
    }

    public Level getLevel() {
        // The level comes from the player, so a use with no player throws here; Minecraft stores
        // the level itself, and with no player getHorizontalDirection gives north.
        return player.level();
    }

    public ItemStack getItemInHand() {
        return player.getItemInHand(hand);
    }

    public BlockPos getClickedPos() {
        return hitResult.getBlockPos();
    }

    public Direction getClickedFace() {
        return hitResult.getDirection();
    }

    /** The level direction the player faces, by its yaw. */
    public Direction getHorizontalDirection() {
        double yaw = Math.toRadians(player.getYRot());
        return Direction.getNearest(-Math.sin(yaw), 0, Math.cos(yaw));
    }
}
