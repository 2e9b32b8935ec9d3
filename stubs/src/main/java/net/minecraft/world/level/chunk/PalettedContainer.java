// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** 16x16x16 values kept as a palette of distinct values plus one index per position. */
public class PalettedContainer<T> {
    private final List<T> palette;
    private int[] indices;

    public PalettedContainer(T initial) {
        palette = new ArrayList<>();
        palette.add(initial);
    }

    private PalettedContainer(List<T> palette, int[] indices) {
        this.palette = palette;
        this.indices = indices;
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public synchronized T get(int x, int y, int z) {
        return palette.get(indices == null ? 0 : indices[index(x, y, z)]);
    }

    /**
     * Other threads wait on the lock here, while Minecraft's container throws when a second thread
     * writes during a write.
     */
    public synchronized T getAndSet(int x, int y, int z, T value) {
        int paletteIndex = palette.indexOf(value);
        if (paletteIndex < 0) {
            paletteIndex = palette.size();
            palette.add(value);
        }
        if (indices == null) {
            if (paletteIndex == 0) return value;
            indices = new int[4096];
        }
        int at = index(x, y, z);
        T previous = palette.get(indices[at]);
        indices[at] = paletteIndex;
        return previous;
    }

    public synchronized PalettedContainer<T> copy() {
        return new PalettedContainer<>(new ArrayList<>(palette), indices == null ? null : indices.clone());
    }

    /** Hands each distinct value present once. */
    public synchronized void getAll(Consumer<T> consumer) {
        if (indices == null) {
            consumer.accept(palette.get(0));
            return;
        }
        boolean[] seen = new boolean[palette.size()];
        for (int index : indices) {
            if (!seen[index]) {
                seen[index] = true;
                consumer.accept(palette.get(index));
            }
        }
    }
}
