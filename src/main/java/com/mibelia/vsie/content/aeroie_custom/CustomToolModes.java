/*
 * Maps the AeroIE authoring tool items to modes 0–4 and swaps a single held tool to another mode's
 * item. The NBT of every mode is kept inside the new item, so switching back restores the earlier
 * state. Modes 3 and 4 are the same world OBJ tool item, told apart by its symmetry flag.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.mibelia.vsie.content.worldobj.WorldObjToolItem;
import com.mibelia.vsie.registries.vsieItems;
import com.mibelia.vsie.utility.ItemStackNbt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Shared mode table and lossless item-state switching for every AeroIE authoring tool. */
public final class CustomToolModes {
    public static final int COUNT = 5;
    private static final String STATES = "AeroIEAuthoringToolStates";

    private CustomToolModes() {}
    /**
     * Returns -1 for an empty stack or one that is not an authoring tool.
     */
    public static int index(ItemStack stack) {
        if (stack.isEmpty()) return -1;
        if (stack.is(vsieItems.CUSTOM_TURRET_TERMINAL.get())) return 0;
        if (stack.is(vsieItems.CUSTOM_DEVICE_PLACER.get())) return 1;
        if (stack.is(vsieItems.REGION_OBJ_EXPORT_TOOL.get())) return 2;
        if (stack.is(vsieItems.WORLD_OBJ_TOOL.get()))
            return WorldObjToolItem.symmetryMode(stack) ? 4 : 3;
        return -1;
    }
    public static Item item(int mode) {
        return switch (mode) {
            case 0 -> vsieItems.CUSTOM_TURRET_TERMINAL.get();
            case 1 -> vsieItems.CUSTOM_DEVICE_PLACER.get();
            case 2 -> vsieItems.REGION_OBJ_EXPORT_TOOL.get();
            case 3, 4 -> vsieItems.WORLD_OBJ_TOOL.get();
            default -> throw new IllegalArgumentException("Invalid authoring tool mode");
        };
    }
    /** Preview stack for a mode; the world OBJ modes carry their symmetry flag. */
    public static ItemStack preview(int mode) {
        ItemStack stack = new ItemStack(item(mode));
        if (mode >= 3) ItemStackNbt.update(stack, tag ->
            tag.putBoolean("WorldObjSymmetryMode", mode == 4));
        return stack;
    }
    /**
     * Modes 3 and 4 both map to key "3", so the two symmetry modes share one saved state.
     */
    private static String stateKey(int mode) { return Integer.toString(Math.min(mode, 3)); }
    /**
     * Needs a known tool, a target within 0–4 and a stack of exactly one item; switching to the
     * current mode only returns a copy.
     */
    public static ItemStack switchTo(ItemStack source, int target) {
        int current = index(source);
        if (current < 0 || target < 0 || target >= COUNT || source.getCount() != 1)
            throw new IllegalArgumentException("Invalid authoring tool switch");
        if (current == target) return source.copy();

        CompoundTag currentTag = ItemStackNbt.getOrCreate(source);
        // Takes the stored states out of the current tag, files the rest under the current mode's
        // key and pulls out the target's saved tag (empty if none); from 0 to 1, the tag goes
        // under "0" and "1" is restored.
        CompoundTag states = currentTag.getCompound(STATES).copy();
        currentTag.remove(STATES);
        states.put(stateKey(current), currentTag);
        CompoundTag next = states.getCompound(stateKey(target)).copy();
        states.remove(stateKey(target));
        // Each mode's state is stored exactly once, either in the active tag or in the states
        // compound carried inside it.
        next.put(STATES, states);
        // Set after the restore, so the flag matches the target mode whatever the restored state
        // held.
        if (target >= 3) next.putBoolean("WorldObjSymmetryMode", target == 4);

        // The item is changed by transmuteCopy, then its tag is replaced with the restored state.
        ItemStack result = source.transmuteCopy(item(target), 1);
        ItemStackNbt.set(result, next);
        return result;
    }
}
