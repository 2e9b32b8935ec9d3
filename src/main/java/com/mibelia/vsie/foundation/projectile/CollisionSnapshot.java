/*
 * Stores one chunk column's occupancy as bitsets, one bit per 4x4x4-block cell. cells marks
 * collision and fluidCells marks fluid. Each vertical layer of cells uses 16 bits, so one 64-bit
 * word covers 16 blocks of height. encode and decode turn a snapshot into a deflate-compressed
 * byte array and back; decode also reads the older layout, which has no fluid words.
 */
package com.mibelia.vsie.foundation.projectile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/** Collision bitmap of 4-block cells for one chunk column. */
public record CollisionSnapshot(int minY, int height, long[] cells, long[] fluidCells) {
    private static final int LEGACY_MAGIC = 0x41494332;
    private static final int MAGIC = 0x41494333;
    public static final int CELL_SIZE = 4;

    public CollisionSnapshot(int minY, int height, long[] cells) {
        this(minY, height, cells, new long[cells.length]);
    }

    public static int wordCount(int height) { return (height + 15) / 16; }

    public int index(int x, int y, int z) {
        // With minY=-64, the block (9, -60, 5) is in layer 1 (16), z slot 1 (4) and x slot 2,
        // giving bit 22. The & 15 maps negative x or z into the column, so -1 becomes 15 and slot
        // 3.
        return (y - minY >> 2) * 16 + ((z & 15) >> 2) * 4 + ((x & 15) >> 2);
    }

    public boolean solidAt(int x, int y, int z) {
        if (y < minY || y >= minY + height) return false;
        int bit = index(x, y, z);
        return (cells[bit >>> 6] & (1L << (bit & 63))) != 0;
    }

    public boolean cbcCandidateAt(int x, int y, int z) {
        if (y < minY || y >= minY + height) return false;
        int bit = index(x, y, z);
        // A cell is a CBC candidate when it is solid or holds fluid.
        return ((cells[bit >>> 6] | fluidCells[bit >>> 6]) & (1L << (bit & 63))) != 0;
    }

    /**
     * Layout: magic, minY, height, cell words, then fluid words. Closing the stream finishes
     * deflation before the bytes are read.
     */
    public byte[] encode() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(raw))) {
            out.writeInt(MAGIC);
            out.writeInt(minY);
            out.writeInt(height);
            for (long value : cells) out.writeLong(value);
            for (long value : fluidCells) out.writeLong(value);
        }
        return raw.toByteArray();
    }

    public static CollisionSnapshot decode(byte[] encoded) throws IOException {
        try (DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(encoded)))) {
            int magic = in.readInt();
            if (magic != MAGIC && magic != LEGACY_MAGIC) throw new IOException("Unknown collision cache version");
            int min = in.readInt(), size = in.readInt();
            // Bounds are checked before allocation; at most 4096 blocks of height gives 256 words.
            if (size <= 0 || size > 4096 || min < -1_000_000 || min > 1_000_000)
                throw new IOException("Invalid collision height");
            long[] data = new long[wordCount(size)];
            for (int i = 0; i < data.length; i++) data[i] = in.readLong();
            long[] fluids = new long[data.length];
            // For the legacy magic, the fluid words are absent and stay zero.
            if (magic == MAGIC) for (int i = 0; i < fluids.length; i++) fluids[i] = in.readLong();
            // Extra bytes are rejected; a short stream fails while reading.
            if (in.read() != -1) throw new IOException("Trailing collision data");
            return new CollisionSnapshot(min, size, data, fluids);
        }
    }
}
