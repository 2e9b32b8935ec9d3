/*
 * Stores and reads a two-corner block selection inside an ItemStack's custom data. setFirst starts
 * a selection by replacing the whole stored compound with the dimension and first corner, and
 * setSecond then adds the second corner to that compound. complete returns a selection only once
 * the dimension and both corners are present. Positions are stored as packed BlockPos longs.
 */
package com.mibelia.vsie.content.aeroie_custom.export;

import com.mibelia.vsie.content.worldobj.WorldObjSpace;
import com.mibelia.vsie.utility.ItemStackNbt;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A block region picked by two corners in one dimension, kept in a tool's custom data under
 * "RegionExportSelection" (Dimension, First, Second), so switching tools carries it along.
 */
public record RegionExportSelection(ResourceLocation dimension, BlockPos first, BlockPos second) {
    private static final String KEY = "RegionExportSelection";

    public boolean isIn(Level level) {
        return level.dimension().location().equals(dimension);
    }

    public BlockPos min() {
        // Taken per axis, so the corners may be given in any order.
        return new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()));
    }

    public BlockPos max() {
        return new BlockPos(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()));
    }

    /** Blocks inside, both corners included. */
    public long volume() {
        BlockPos min = min(), max = max();
        // Each side is widened to long before multiplying, so large selections cannot overflow
        // int; corners (0,0,0) and (9,4,2) give 10 * 5 * 3 = 150.
        return ((long) max.getX() - min.getX() + 1) * ((long) max.getY() - min.getY() + 1) * ((long) max.getZ() - min.getZ() + 1);
    }

    private static CompoundTag tag(ItemStack stack) {
        // A missing selection reads as an empty compound, which every reader below treats as no
        // data.
        return ItemStackNbt.getOrCreate(stack).getCompound(KEY);
    }

    public static Optional<RegionExportSelection> complete(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // Empty unless the dimension parses and both corners are stored.
        return dimension(stack).filter(dimension -> tag.contains("First") && tag.contains("Second"))
                .map(dimension -> new RegionExportSelection(dimension, BlockPos.of(tag.getLong("First")), BlockPos.of(tag.getLong("Second"))));
    }

    public static Optional<BlockPos> first(ItemStack stack) {
        CompoundTag tag = tag(stack);
        return tag.contains("First") ? Optional.of(BlockPos.of(tag.getLong("First"))) : Optional.empty();
    }

    public static Optional<ResourceLocation> dimension(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // A dimension string that does not parse as a ResourceLocation gives empty.
        return tag.contains("Dimension") ? Optional.ofNullable(ResourceLocation.tryParse(tag.getString("Dimension"))) : Optional.empty();
    }

    /** Whether pos lies in the plain world or on the ship that the first corner lies in. */
    public static boolean isSameSubLevel(ItemStack stack, Level level, BlockPos pos) {
        // False without a first corner; the ids are compared null-safely.
        return first(stack).filter(first -> Objects.equals(WorldObjSpace.id(level, first), WorldObjSpace.id(level, pos))).isPresent();
    }

    /** Starts a new selection at pos in the level's dimension. */
    public static void setFirst(ItemStack stack, Level level, BlockPos pos) {
        ItemStackNbt.update(stack, root -> {
            // A fresh compound drops any earlier second corner, so a restarted selection is never
            // complete with a stale corner.
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", level.dimension().location().toString());
            tag.putLong("First", pos.asLong());
            root.put(KEY, tag);
        });
    }

    public static void setSecond(ItemStack stack, BlockPos pos) {
        // Writes into the compound that setFirst stored, so it relies on a first corner having
        // been set.
        ItemStackNbt.update(stack, root -> root.getCompound(KEY).putLong("Second", pos.asLong()));
    }

    public static void clear(ItemStack stack) {
        // Updates the stack only when a selection is stored.
        if (ItemStackNbt.getOrCreate(stack).contains(KEY)) ItemStackNbt.update(stack, root -> root.remove(KEY));
    }
}
