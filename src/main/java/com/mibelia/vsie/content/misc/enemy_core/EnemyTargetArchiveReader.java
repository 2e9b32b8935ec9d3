/*
 * Builds target entries by reading Sable's region and storage files straight from disk, without
 * loading the sub-levels. scan() walks each region file's chunk header and decodes the holding
 * record of each occupied chunk into a list of packed pointers. It follows each pointer into a
 * storage file's slot header, decodes that sub-level record, and hands it to
 * EnemyTargetIndex.fromStored. record() turns a span into an NBT tag from an inline or external
 * payload, and read() does every exact-length file read that both methods need.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

/** Reads enemy target entries directly from Sable's sub-level storage files. */
final class EnemyTargetArchiveReader {

    /**
     * Matches names such as r.-1.4.slvlr; the two groups are the signed region X and Z, and each
     * region covers 32 by 32 chunks.
     */
    private static final Pattern REGION = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.slvlr");

    private EnemyTargetArchiveReader() {}

    /**
     * Returns an empty list when the folder is missing. A failure inside one region file is logged
     * and skips only the rest of that region: entries already taken from it stay in the result and
     * other regions are still read. Errors from listing the folder itself propagate.
     */
    static List<EnemyTargetIndex.Entry> scan(final Path folder) throws IOException {
        final var result = new ArrayList<EnemyTargetIndex.Entry>();
        if (!Files.isDirectory(folder)) {
            return result;
        }

        try (final var paths = Files.newDirectoryStream(folder, "*.slvlr")) {
            for (final var region : paths) {
                final var match = REGION.matcher(region.getFileName().toString());
                if (!match.matches()) {
                    continue;
                }

                final int rx = Integer.parseInt(match.group(1));
                final int rz = Integer.parseInt(match.group(2));
                final String stem = "r." + rx + "." + rz;
                try (final var file = FileChannel.open(region, StandardOpenOption.READ)) {
                    // The region header is 1024 four-byte spans, one per chunk slot; a zero span
                    // means the slot is empty.
                    final var header = read(file, 0L, 32 * 32 * Integer.BYTES);
                    for (int index = 0; index < 32 * 32; index++) {
                        final int span = header.getInt(index * Integer.BYTES);
                        if (span == 0) {
                            continue;
                        }

                        final var external = folder.resolve(stem + ".r");
                        // Region records use 128-byte sectors, and an external payload lives in
                        // the r.X.Z.r folder under the slot index.
                        final var holding = record(file, span, 128, external, index);
                        if (holding == null) {
                            continue;
                        }

                        // Slots are row-major with X varying fastest: for rx = -1 and index 33 the
                        // chunk X is -32 + 1 = -31 and the chunk Z is rz * 32 + 1.
                        final var chunk = new ChunkPos(rx * 32 + index % 32, rz * 32 + index / 32);
                        for (final int packed : holding.getIntArray("pointers")) {
                            final var pointer = SavedSubLevelPointer.unpack(packed);
                            final String storage = stem + "." + pointer.storageIndex();
                            // Each pointer names a storage file r.X.Z.N.slvls whose header again
                            // holds 1024 spans, chosen by the pointer's sub-level index.
                            final var dataPath = folder.resolve(storage + ".slvls");
                            if (!Files.isRegularFile(dataPath)) {
                                continue;
                            }

                            try (final var dataFile = FileChannel.open(dataPath, StandardOpenOption.READ)) {
                                final int slot = Short.toUnsignedInt(pointer.subLevelIndex());
                                // The index is read unsigned, so a short of -1 becomes 65535 and
                                // is skipped here instead of giving a negative header offset.
                                if (slot >= 32 * 32) {
                                    continue;
                                }
                                final int dataSpan = read(dataFile, slot * (long) Integer.BYTES, Integer.BYTES).getInt();
                                // Data records use 4096-byte sectors, with external payloads under
                                // the r.X.Z.N.s folder.
                                final var tag = record(dataFile, dataSpan, 4096, folder.resolve(storage + ".s"), slot);
                                if (tag == null) {
                                    continue;
                                }
                                final var data = SubLevelSerializer.fromData(tag);
                                final var stored = new GlobalSavedSubLevelPointer(chunk, pointer.storageIndex(),
                                    pointer.subLevelIndex());
                                // fromStored returns null for non-finite bounds, so such ships are
                                // left out of the result.
                                final var entry = EnemyTargetIndex.fromStored(data, stored);
                                if (entry != null) {
                                    result.add(entry);
                                }
                            }
                        }
                    }
                } catch (final IOException | RuntimeException exception) {
                    LogUtils.getLogger().warn("Unable to index Sable target region {}", region, exception);
                }
            }
        }
        return result;
    }

    /**
     * Splits the span into the first sector (upper 24 bits) and the sector count (low 8 bits). For
     * example, span 0x000302 with 128-byte sectors starts at byte 384 and may use 256 bytes.
     * Returns null when either part is zero.
     */
    private static CompoundTag record(final FileChannel file, final int span, final int sectorSize,
                                      final Path external, final int index) throws IOException {
        final int start = span >>> 8;
        final int sectors = span & 0xff;
        if (start == 0 || sectors == 0) {
            return null;
        }

        final long offset = start * (long) sectorSize;
        // Each record starts with a 4-byte length that counts the following flag byte, so the
        // payload is length - 1 bytes.
        final var prefix = read(file, offset, Integer.BYTES + 1);
        final int length = prefix.getInt();
        final int flags = Byte.toUnsignedInt(prefix.get());
        if (length < 1) {
            throw new IOException("Invalid Sable record size");
        }

        final InputStream payload;
        // Flag 0x10 marks a payload kept in its own file; the in-file size check is not applied to
        // it.
        if ((flags & 0x10) != 0) {
            payload = Files.newInputStream(external.resolve(index + ".slvl"));
        } else {
            // The length plus its 4-byte prefix must fit the allotted sectors: two 128-byte
            // sectors allow a length of at most 252.
            if (length > (long) sectors * sectorSize - Integer.BYTES) {
                throw new IOException("Truncated Sable record");
            }
            payload = new ByteArrayInputStream(read(file, offset + Integer.BYTES + 1, length - 1).array());
        }

        try (final var input = new BufferedInputStream(payload)) {
            // mark/reset lets the first two bytes be peeked and then handed back to the NBT
            // reader. 0x1f 0x8b is the gzip magic, so gzip data is decompressed and anything else
            // is read as raw NBT.
            input.mark(2);
            final int first = input.read();
            final int second = input.read();
            input.reset();
            // Reading fails once a record would account for more than 64 MiB of NBT.
            final var budget = NbtAccounter.create(64L * 1024L * 1024L);
            return first == 0x1f && second == 0x8b
                ? NbtIo.readCompressed(input, budget)
                : NbtIo.read(new DataInputStream(input), budget);
        }
    }

    /**
     * Fills a new buffer with exactly length bytes from an absolute offset using positional reads,
     * which leave the channel position alone. A read past the end throws EOFException, and a
     * zero-byte read throws instead of looping forever. The buffer is returned flipped, ready to
     * read from position 0.
     */
    private static ByteBuffer read(final FileChannel file, final long offset, final int length) throws IOException {
        final var buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            final int count = file.read(buffer, offset + buffer.position());
            if (count < 0) {
                throw new EOFException("Truncated Sable archive");
            }
            if (count == 0) {
                throw new IOException("Sable archive read made no progress");
            }
        }
        return buffer.flip();
    }
}
