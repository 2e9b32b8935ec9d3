// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        // InventoryMenu's null type comes back as null here, while Minecraft throws
        // UnsupportedOperationException.
        return menuType;
    }

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** On the server: each slot that changed since it was last sent goes to the client, which is taken to start empty. */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (Slot slot : slots) {
            if (remoteSlots.size() <= slot.index) remoteSlots.add(ItemStack.EMPTY);
            ItemStack stack = slot.getItem();
            if (ItemStack.matches(remoteSlots.get(slot.index), stack)) continue;
            remoteSlots.set(slot.index, stack.copy());
            synchronizer.sendSlotChange(this, slot.index, stack.copy());
        }
    }

    /** A plain click on a slot puts the carried stack there and takes up what it held. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Button, click type and player are ignored, so every click swaps; Minecraft merges
        // matching stacks and places one item on a right click.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack held = slot.getItem();
        slot.set(carried);
        carried = held;
    }

    /** Shift-click on a slot: what moved, or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);
}
