// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One class for every numeric tag; the id tells which width it is written with. */
public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public static NumericTag valueOf(int value) {
        return new NumericTag(TAG_INT, value);
    }

    public static NumericTag valueOf(float value) {
        return new NumericTag(TAG_FLOAT, value);
    }

    public static NumericTag valueOf(double value) {
        return new NumericTag(TAG_DOUBLE, value);
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    public Number getAsNumber() {
        return value;
    }

    /**
     * Truncates toward zero, so -1.5 gives -1; Minecraft's float and double tags floor it to -2.
     */
    public int getAsInt() {
        return value.intValue();
    }

    public double getAsDouble() {
        return value.doubleValue();
    }

    public float getAsFloat() {
        return value.floatValue();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (id) {
            case TAG_BYTE -> output.writeByte(value.byteValue());
            case TAG_SHORT -> output.writeShort(value.shortValue());
            case TAG_INT -> output.writeInt(value.intValue());
            case TAG_LONG -> output.writeLong(value.longValue());
            case TAG_FLOAT -> output.writeFloat(value.floatValue());
            default -> output.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.id == id && tag.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    /**
     * Prints the bare value; Minecraft's text form adds a suffix such as b, s, L, f or d.
     */
    @Override
    public String toString() {
        return value.toString();
    }
}
