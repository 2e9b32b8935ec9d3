// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** Byte, int and long arrays; the id tells which. */
public class ArrayTag implements Tag {
    /**
     * One class stands for three array tags, chosen by this id, where Minecraft has separate
     * ByteArrayTag, IntArrayTag and LongArrayTag classes.
     */
    private final byte id;
    final Object array;

    ArrayTag(byte id, Object array) {
        this.id = id;
        this.array = array;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return switch (id) {
            case TAG_BYTE_ARRAY -> new ArrayTag(id, ((byte[]) array).clone());
            case TAG_INT_ARRAY -> new ArrayTag(id, ((int[]) array).clone());
            default -> new ArrayTag(id, ((long[]) array).clone());
        };
    }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (id) {
            case TAG_BYTE_ARRAY -> {
                byte[] bytes = (byte[]) array;
                output.writeInt(bytes.length);
                output.write(bytes);
            }
            case TAG_INT_ARRAY -> {
                int[] ints = (int[]) array;
                output.writeInt(ints.length);
                for (int value : ints) output.writeInt(value);
            }
            default -> {
                long[] longs = (long[]) array;
                output.writeInt(longs.length);
                for (long value : longs) output.writeLong(value);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ArrayTag tag && tag.id == id && Arrays.deepEquals(new Object[] {array}, new Object[] {tag.array});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {array});
    }
}
