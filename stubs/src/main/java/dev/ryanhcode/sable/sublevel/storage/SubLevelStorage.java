// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.storage;

import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SavedSubLevelPointer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

/**
 * Ships in holding, on disk in one folder. Each region of 32 x 32 world chunks has:
 * <ul>
 * <li>{@code r.X.Z.slvlr}: 128-byte sectors; a header of 1024 int spans (chunk index x + 32 z), each
 * span the start sector in its upper 24 bits and the sector count in its low 8; each chunk's record
 * is a tag whose int array {@code pointers} holds the packed {@link SavedSubLevelPointer}s of the
 * ships held under that chunk.</li>
 * <li>{@code r.X.Z.N.slvls}: 4096-byte sectors; a header of 1024 int spans, one per slot; each
 * record is one ship's tag as {@code SubLevelSerializer.toTag} writes it.</li>
 * </ul>
 * A record is an int length (body length + 1), a flag byte and the gzipped NBT body. A body too long
 * for 255 sectors goes to {@code r.X.Z.r/<index>.slvl} or {@code r.X.Z.N.s/<slot>.slvl} with flag
 * 0x10. Files are rewritten whole on every change (through a temporary file, so readers see the
 * old or the new file).
 */
public final class SubLevelStorage {
    public static final int REGION_SECTOR = 128;
    public static final int DATA_SECTOR = 4096;
    private static final int ENTRIES = 32 * 32;
    private static final int EXTERNAL = 0x10;
    private static final Pattern REGION = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.slvlr");

    private final Path folder;

    public SubLevelStorage(Path folder) {
        this.folder = folder;
    }

    public Path getFolder() {
        return folder;
    }

    private static String stem(ChunkPos chunk) {
        return "r." + (chunk.x >> 5) + "." + (chunk.z >> 5);
    }

    private static int chunkIndex(ChunkPos chunk) {
        return (chunk.x & 31) + (chunk.z & 31) * 32;
    }

    /** Stores a ship's tag under a world chunk and returns where it went. */
    public synchronized GlobalSavedSubLevelPointer store(ChunkPos chunk, CompoundTag tag) {
        String stem = stem(chunk);
        for (short storage = 0; ; storage++) {
            Map<Integer, CompoundTag> slots = readFile(dataPath(stem, storage), DATA_SECTOR, dataExternal(stem, storage));
            if (slots.size() >= ENTRIES) continue;
            short slot = 0;
            while (slots.containsKey((int) slot)) slot++;
            slots.put((int) slot, tag);
            writeFile(dataPath(stem, storage), DATA_SECTOR, dataExternal(stem, storage), slots);
            SavedSubLevelPointer local = new SavedSubLevelPointer(storage, slot);
            int[] pointers = readPointers(chunk);
            int[] grown = Arrays.copyOf(pointers, pointers.length + 1);
            grown[pointers.length] = local.pack();
            writePointers(chunk, grown);
            return new GlobalSavedSubLevelPointer(chunk, storage, slot);
        }
    }

    /** The ship's tag at the pointer, or null when that slot is empty. */
    public synchronized CompoundTag read(GlobalSavedSubLevelPointer pointer) {
        String stem = stem(pointer.chunkPos());
        return readFile(dataPath(stem, pointer.storageIndex()), DATA_SECTOR, dataExternal(stem, pointer.storageIndex()))
                .get(Short.toUnsignedInt(pointer.subLevelIndex()));
    }

    /** Frees the pointer's slot and drops it from its chunk's record. */
    public synchronized void delete(GlobalSavedSubLevelPointer pointer) {
        String stem = stem(pointer.chunkPos());
        Path path = dataPath(stem, pointer.storageIndex());
        Map<Integer, CompoundTag> slots = readFile(path, DATA_SECTOR, dataExternal(stem, pointer.storageIndex()));
        slots.remove(Short.toUnsignedInt(pointer.subLevelIndex()));
        writeFile(path, DATA_SECTOR, dataExternal(stem, pointer.storageIndex()), slots);
        int packed = pointer.local().pack();
        writePointers(pointer.chunkPos(), Arrays.stream(readPointers(pointer.chunkPos())).filter(p -> p != packed).toArray());
    }

    /** Every stored ship: pointer and tag. */
    public synchronized List<Map.Entry<GlobalSavedSubLevelPointer, CompoundTag>> readAll() {
        List<Map.Entry<GlobalSavedSubLevelPointer, CompoundTag>> result = new ArrayList<>();
        if (!Files.isDirectory(folder)) return result;
        try (var paths = Files.newDirectoryStream(folder, "*.slvlr")) {
            for (Path region : paths) {
                Matcher match = REGION.matcher(region.getFileName().toString());
                if (!match.matches()) continue;
                int rx = Integer.parseInt(match.group(1));
                int rz = Integer.parseInt(match.group(2));
                String stem = "r." + rx + "." + rz;
                for (Map.Entry<Integer, CompoundTag> record : readFile(region, REGION_SECTOR, folder.resolve(stem + ".r")).entrySet()) {
                    ChunkPos chunk = new ChunkPos(rx * 32 + record.getKey() % 32, rz * 32 + record.getKey() / 32);
                    for (int packed : record.getValue().getIntArray("pointers")) {
                        SavedSubLevelPointer local = SavedSubLevelPointer.unpack(packed);
                        GlobalSavedSubLevelPointer pointer = new GlobalSavedSubLevelPointer(chunk, local.storageIndex(), local.subLevelIndex());
                        CompoundTag tag = read(pointer);
                        if (tag != null) result.add(Map.entry(pointer, tag));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return result;
    }

    private int[] readPointers(ChunkPos chunk) {
        String stem = stem(chunk);
        CompoundTag record = readFile(folder.resolve(stem + ".slvlr"), REGION_SECTOR, folder.resolve(stem + ".r")).get(chunkIndex(chunk));
        return record == null ? new int[0] : record.getIntArray("pointers");
    }

    private void writePointers(ChunkPos chunk, int[] pointers) {
        String stem = stem(chunk);
        Path path = folder.resolve(stem + ".slvlr");
        Map<Integer, CompoundTag> records = readFile(path, REGION_SECTOR, folder.resolve(stem + ".r"));
        if (pointers.length == 0) records.remove(chunkIndex(chunk));
        else {
            CompoundTag record = new CompoundTag();
            record.putIntArray("pointers", pointers);
            records.put(chunkIndex(chunk), record);
        }
        writeFile(path, REGION_SECTOR, folder.resolve(stem + ".r"), records);
    }

    private Path dataPath(String stem, short storage) {
        return folder.resolve(stem + "." + storage + ".slvls");
    }

    private Path dataExternal(String stem, short storage) {
        return folder.resolve(stem + "." + storage + ".s");
    }

    private static Map<Integer, CompoundTag> readFile(Path path, int sectorSize, Path external) {
        Map<Integer, CompoundTag> records = new TreeMap<>();
        if (!Files.isRegularFile(path)) return records;
        try {
            ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(path));
            for (int index = 0; index < ENTRIES; index++) {
                int span = file.getInt(index * Integer.BYTES);
                int start = span >>> 8;
                if (start == 0 || (span & 0xFF) == 0) continue;
                int offset = start * sectorSize;
                int length = file.getInt(offset);
                int flags = file.get(offset + Integer.BYTES) & 0xFF;
                byte[] body;
                if ((flags & EXTERNAL) != 0) body = Files.readAllBytes(external.resolve(index + ".slvl"));
                else body = Arrays.copyOfRange(file.array(), offset + Integer.BYTES + 1, offset + Integer.BYTES + length);
                records.put(index, decode(body));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return records;
    }

    private static void writeFile(Path path, int sectorSize, Path external, Map<Integer, CompoundTag> records) {
        try {
            Files.createDirectories(path.getParent());
            if (records.isEmpty()) {
                Files.deleteIfExists(path);
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteBuffer header = ByteBuffer.allocate(ENTRIES * Integer.BYTES);
            int headerSectors = ENTRIES * Integer.BYTES / sectorSize;
            out.write(new byte[headerSectors * sectorSize]);
            int sector = headerSectors;
            for (int index = 0; index < ENTRIES; index++) {
                Path externalFile = external.resolve(index + ".slvl");
                CompoundTag tag = records.get(index);
                if (tag == null) {
                    Files.deleteIfExists(externalFile);
                    continue;
                }
                byte[] body = encode(tag);
                int sectors = (Integer.BYTES + 1 + body.length + sectorSize - 1) / sectorSize;
                ByteBuffer record;
                if (sectors > 255) {
                    Files.createDirectories(external);
                    Files.write(externalFile, body);
                    sectors = 1;
                    record = ByteBuffer.allocate(sectorSize).putInt(1).put((byte) EXTERNAL);
                } else {
                    Files.deleteIfExists(externalFile);
                    record = ByteBuffer.allocate(sectors * sectorSize).putInt(body.length + 1).put((byte) 0).put(body);
                }
                header.putInt(index * Integer.BYTES, sector << 8 | sectors);
                out.write(record.array());
                sector += sectors;
            }
            byte[] bytes = out.toByteArray();
            System.arraycopy(header.array(), 0, bytes, 0, header.capacity());
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Files.write(temporary, bytes);
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static byte[] encode(CompoundTag tag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, out);
        return out.toByteArray();
    }

    private static CompoundTag decode(byte[] body) throws IOException {
        if (body.length >= 2 && (body[0] & 0xFF) == 0x1F && (body[1] & 0xFF) == 0x8B) {
            return NbtIo.readCompressed(new ByteArrayInputStream(body), NbtAccounter.unlimitedHeap());
        }
        return NbtIo.read(new DataInputStream(new ByteArrayInputStream(body)), NbtAccounter.unlimitedHeap());
    }
}
