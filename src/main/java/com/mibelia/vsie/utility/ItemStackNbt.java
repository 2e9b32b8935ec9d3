/*
 * Reads and writes a stack's free-form tag through copies, so edits reach the stack only when the
 * whole tag is written back; update bundles that read, change and write.
 */
package com.mibelia.vsie.utility;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Free-form NBT on an item stack, kept in its CUSTOM_DATA component. */
public final class ItemStackNbt {
    private ItemStackNbt() {
    }

    /** A copy of the stack's tag (empty when it has none); changes reach the stack only through set. */
    public static CompoundTag getOrCreate(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Replaces the whole component, so a tag that lacks keys drops them from the stack.
     */
    public static void set(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void update(ItemStack stack, Consumer<CompoundTag> change) {
        CompoundTag tag = getOrCreate(stack);
        change.accept(tag);
        set(stack, tag);
    }
}
