/*
 * Rebuilds a byte payload of a declared size from chunks that must arrive in order. Each append is
 * checked against the expected offset and size, complete reports whether every byte has arrived,
 * and bytes hands back a copy of the finished payload.
 */
package com.mibelia.vsie.content.worldobj;

import java.io.ByteArrayOutputStream;

public final class WorldObjTransfer {
    private final int total;
    private final ByteArrayOutputStream bytes;

    public WorldObjTransfer(int total) {
        if (total < 1 || total > WorldObjAsset.MAX_BYTES) throw new IllegalArgumentException("Invalid transfer size");
        this.total = total;
        this.bytes = new ByteArrayOutputStream(total);
    }

    public void append(int offset, int total, byte[] chunk) {
        // Chunks must arrive strictly in order. Each offset must equal the byte count so far, so
        // gaps, overlaps and resends are rejected. Example: a total of 10 with CHUNK_BYTES 4 takes
        // offsets 0, 4 and 8, with sizes 4, 4 and 2.
        if (total != this.total || offset != bytes.size() || chunk.length < 1 || chunk.length > WorldObjAsset.CHUNK_BYTES
                || chunk.length > this.total - bytes.size()) {
            throw new IllegalArgumentException("Invalid asset chunk");
        }
        bytes.writeBytes(chunk);
    }

    public boolean complete() {
        return bytes.size() == total;
    }

    public byte[] bytes() {
        if (!complete()) throw new IllegalStateException("Transfer is incomplete");
        return bytes.toByteArray();
    }
}
