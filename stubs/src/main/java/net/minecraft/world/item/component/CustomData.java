// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** An item's free-form NBT; immutable, each change makes a new one from a copy. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    /** Whether every entry of the pattern is here with the same value (compounds compared the same way). */
    public boolean matchedBy(CompoundTag pattern) {
        // Lists must be equal here; Minecraft's partial match also accepts a target list that
        // holds every element of the pattern's list.
        return matches(pattern, tag);
    }

    private static boolean matches(CompoundTag pattern, CompoundTag tag) {
        for (String key : pattern.getAllKeys()) {
            if (pattern.get(key) instanceof CompoundTag inner ? !(tag.get(key) instanceof CompoundTag other && matches(inner, other))
                    : !pattern.get(key).equals(tag.get(key))) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && data.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
