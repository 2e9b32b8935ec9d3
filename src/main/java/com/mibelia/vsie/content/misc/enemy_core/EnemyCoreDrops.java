/*
 * Holds eight item slots, each paired with a percentage chance, and saves both to NBT. The first
 * time mining is reported on the server, it spills the slot contents at a block position. Every
 * inventory edit and every accepted chance update calls the supplied callback. The claimed flag
 * blocks a second drop until load clears it.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Drop inventory with a per-row drop chance, released once when the core is mined. */
public final class EnemyCoreDrops {
    public static final int ROWS = 8;
    private final Runnable changed;
    private final ItemStackHandler inventory = new ItemStackHandler(ROWS) {
        @Override protected void onContentsChanged(final int slot) { changed.run(); }
    };
    private final double[] chances = new double[ROWS];
    private boolean claimed;

    public EnemyCoreDrops(final Runnable changed) { this.changed = changed; }

    public ItemStackHandler inventory() { return inventory; }

    /**
     * Returns a clone so callers cannot alter the stored chances except through setChances.
     */
    public double[] chances() { return this.chances.clone(); }

    public void setChances(final double[] values) {
        // Every value is checked before anything is copied, so one bad entry leaves all eight
        // stored chances unchanged and fires no callback.
        if (values == null || values.length != ROWS) throw new IllegalArgumentException("Expected eight drop chances");
        for (final double value : values)
            if (!Double.isFinite(value) || value < 0.0 || value > 100.0) throw new IllegalArgumentException("Drop chance must be between 0 and 100");
        System.arraycopy(values, 0, this.chances, 0, ROWS);
        this.changed.run();
    }

    public CompoundTag save(final HolderLookup.Provider registries) {
        final var tag = new CompoundTag(); tag.put("Inventory", inventory.serializeNBT(registries));
        for (int i = 0; i < ROWS; i++) tag.putDouble("Chance" + i, chances[i]);
        return tag;
    }

    public void load(final CompoundTag tag, final HolderLookup.Provider registries) {
        inventory.deserializeNBT(registries, tag.getCompound("Inventory")); if (inventory.getSlots() != ROWS) inventory.setSize(ROWS);
        for (int i = 0; i < ROWS; i++) {
            final double value = tag.getDouble("Chance" + i);
            // Saved values are clamped rather than rejected, so 150 loads as 100 and -5 as 0. NaN
            // or infinity loads as 0, and a missing key reads as 0.0.
            chances[i] = Double.isFinite(value) ? Math.max(0, Math.min(100, value)) : 0;
        }
        claimed = false;
    }

    public void dropOnMining(final Level level, final BlockPos pos) {
        if (level.isClientSide || claimed) return; claimed = true;
        for (int i = 0; i < ROWS; i++) {
            // The slot is emptied whether or not its roll succeeds, so a failed roll discards that
            // stack. With chance 25 the stack drops when nextDouble()*100 is below 25, about one
            // time in four, and chance 0 never drops.
            final ItemStack stack = inventory.getStackInSlot(i).copy(); inventory.setStackInSlot(i, ItemStack.EMPTY);
            if (!stack.isEmpty() && (chances[i] >= 100 || level.random.nextDouble() * 100 < chances[i]))
                Block.popResource(level, pos, stack);
        }
    }
}
