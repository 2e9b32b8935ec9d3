// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;

/** The client's part of the player's acts; each also goes to the server, which does its own part. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setLocalMode(GameType mode) {
        localPlayerMode = mode;
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    /** A right click with the item in the hand, pointing at no block. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        // Runs in spectator mode too, unlike Minecraft, which returns PASS there without sending
        // or using the item.
        if (minecraft.getConnection() != null) minecraft.getConnection().send(new ServerboundUseItemPacket(hand));
        return player.getItemInHand(hand).use(minecraft.level, player, hand).getResult();
    }

    /** A right click on a block: onItemUseFirst, the block's use (not when sneaking with an item), then useOn. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        minecraft.getConnection().send(new ServerboundUseItemOnPacket(hand, hitResult));
        ItemStack stack = player.getItemInHand(hand);
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS : stack.onItemUseFirst(context);
        if (result == InteractionResult.PASS && (!player.isShiftKeyDown() || stack.isEmpty()))
            result = minecraft.level.getBlockState(hitResult.getBlockPos()).useWithoutItem(minecraft.level, player, hitResult);
        return result.consumesAction() || stack.isEmpty() ? result : stack.useOn(context);
    }

    /** A click on a slot of the open menu; the server moves the stacks. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        // Only sends the click; Minecraft also runs it on the client menu first and sends the
        // slots it changed.
        minecraft.getConnection().send(new ServerboundContainerClickPacket(containerId, slotId, mouseButton, clickType));
    }
}
