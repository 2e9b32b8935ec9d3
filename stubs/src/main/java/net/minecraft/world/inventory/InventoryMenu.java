// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory as a menu. On the server each slot that changed since it was last
 * sent goes to the client (by inventory index); the client is taken to start empty.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;
    private final List<ItemStack> sent;

    public InventoryMenu(Player owner) {
        super(null, 0);
        this.owner = owner;
        this.sent = new ArrayList<>(Collections.nCopies(owner.getInventory().getContainerSize(), ItemStack.EMPTY));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public void broadcastChanges() {
        if (!(owner instanceof ServerPlayer player) || player.connection == null) return;
        for (int slot = 0; slot < sent.size(); slot++) {
            ItemStack stack = owner.getInventory().getItem(slot);
            if (ItemStack.matches(sent.get(slot), stack)) continue;
            sent.set(slot, stack.copy());
            player.connection.send(new ClientboundContainerSetSlotPacket(containerId, 0, slot, stack.copy()));
        }
    }
}
