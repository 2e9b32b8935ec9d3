// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The NBT binary format: a named root compound, optionally gzip-compressed. */
public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(input))), accounter);
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream input = Files.newInputStream(path)) {
            return readCompressed(input, accounter);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream output) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(output)));
        write(tag, data);
        data.close();
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream output = Files.newOutputStream(path)) {
            writeCompressed(tag, output);
        }
    }

    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        input.readUTF();
        return (CompoundTag) readPayload(input, type, accounter, 0);
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    static Tag readPayload(DataInput input, byte type, NbtAccounter accounter, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        // Charges a flat 8 bytes for every tag, plus the string, key and array data; Minecraft
        // charges a set size for each tag type, so a quota is reached at other sizes here.
        accounter.accountBytes(8);
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag(type, input.readByte());
            case Tag.TAG_SHORT: return new NumericTag(type, input.readShort());
            case Tag.TAG_INT: return new NumericTag(type, input.readInt());
            case Tag.TAG_LONG: return new NumericTag(type, input.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(type, input.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(type, input.readDouble());
            case Tag.TAG_STRING: {
                String value = input.readUTF();
                accounter.accountBytes(2L * value.length());
                return StringTag.valueOf(value);
            }
            case Tag.TAG_BYTE_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(length);
                byte[] bytes = new byte[length];
                input.readFully(bytes);
                return new ArrayTag(type, bytes);
            }
            case Tag.TAG_INT_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(4L * length);
                int[] ints = new int[length];
                for (int i = 0; i < length; i++) ints[i] = input.readInt();
                return new ArrayTag(type, ints);
            }
            case Tag.TAG_LONG_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(8L * length);
                long[] longs = new long[length];
                for (int i = 0; i < length; i++) longs[i] = input.readLong();
                return new ArrayTag(type, longs);
            }
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                int length = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) list.add(readPayload(input, elementType, accounter, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                Map<String, Tag> tags = new LinkedHashMap<>();
                byte child;
                while ((child = input.readByte()) != Tag.TAG_END) {
                    String key = input.readUTF();
                    accounter.accountBytes(2L * key.length());
                    tags.put(key, readPayload(input, child, accounter, depth + 1));
                }
                return new CompoundTag(tags);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
