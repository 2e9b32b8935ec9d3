/*
 * Takes a server-side copy of every non-air section of a chunk, storing each block state's palette
 * with a mask byte where bit 1 marks collision or a nether portal and bit 2 marks fluid, and
 * returns null if any block has a dynamic shape. build() later turns those copies into one 64-bit
 * word per section for solids and one for fluids, one bit per 4x4x4 cell. copy reads and fills the
 * caller's knownMasks cache, so each distinct state is classified once across calls.
 */
package com.mibelia.vsie.foundation.projectile;

import com.mibelia.vsie.mixin.BlockDynamicShapeAccessor;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

/**
 * Immutable copy of a chunk's block states together with their solid/fluid masks.
 */
final class TerrainSnapshotInput {
    /**
     * index is the section's slot in the chunk's section array and also its word index in build's
     * arrays; requiredMask is the OR of every mask in the section.
     */
    private record Section(int index, PalettedContainer<BlockState> states, int requiredMask) {
    }

    private final int minY;
    private final int height;
    private final List<Section> sections;
    private final Map<BlockState, Byte> masks;

    private TerrainSnapshotInput(int minY, int height, List<Section> sections, Map<BlockState, Byte> masks) {
        this.minY = minY;
        this.height = height;
        this.sections = List.copyOf(sections);
        this.masks = Map.copyOf(masks);
    }

    /** Returns null when the chunk contains a block with a dynamic shape. */
    static TerrainSnapshotInput copy(ServerLevel level, LevelChunk chunk, BlockGetter view,
                                     Map<BlockState, Byte> knownMasks) {
        ArrayList<Section> sections = new ArrayList<>();
        IdentityHashMap<BlockState, Byte> masks = new IdentityHashMap<>();
        var chunkOrigin = chunk.getPos().getWorldPosition();
        for (int sectionIndex = 0; sectionIndex < chunk.getSections().length; sectionIndex++) {
            LevelChunkSection source = chunk.getSection(sectionIndex);
            // All-air sections are skipped, so their words stay zero in build.
            if (source.hasOnlyAir()) continue;
            // The palette is copied so build reads states that later chunk edits cannot change.
            PalettedContainer<BlockState> copy = source.getStates().copy();
            // One-element arrays let the lambda below record results.
            boolean[] dynamic = {false};
            int[] required = {0};
            copy.getAll(state -> {
                // One dynamic-shape block makes the whole snapshot null; return only skips this
                // state, and getAll keeps visiting the rest.
                if (((BlockDynamicShapeAccessor) state.getBlock()).aeroie$hasDynamicShape()) {
                    dynamic[0] = true;
                    return;
                }
                Byte mask = knownMasks.get(state);
                if (mask == null) {
                    // Worked values: air gives 0, water gives 2, stone gives 1, and a waterlogged
                    // slab gives 3.
                    int value = state.getFluidState().isEmpty() ? 0 : 2;
                    // The collision shape is taken at the chunk origin, not the block's own
                    // position, so one result per state can be cached in knownMasks.
                    if (!state.isAir() && (state.is(Blocks.NETHER_PORTAL)
                            || !state.getCollisionShape(view, chunkOrigin).isEmpty())) value |= 1;
                    mask = (byte) value;
                    knownMasks.put(state, mask);
                }
                masks.put(state, mask);
                required[0] |= mask;
            });
            if (dynamic[0]) return null;
            // Sections whose blocks all have mask 0, such as flowers and air, are dropped.
            if (required[0] != 0) sections.add(new Section(sectionIndex, copy, required[0]));
        }
        return new TerrainSnapshotInput(level.getMinBuildHeight(), level.getHeight(), sections, masks);
    }

    /** Safe to run off-thread; it only reads the immutable state/mask copies above. */
    CollisionSnapshot build() {
        long[] solid = new long[CollisionSnapshot.wordCount(height)];
        long[] fluid = new long[solid.length];
        for (Section source : sections) {
            // Interruption is checked once per section and surfaces as a CancellationException.
            if (Thread.currentThread().isInterrupted()) throw new CancellationException();
            // Stepping by 4 gives 4 cells per axis, so 64 cells per section, one bit each in a
            // long.
            for (int y = 0; y < 16; y += 4) for (int z = 0; z < 16; z += 4) for (int x = 0; x < 16; x += 4) {
                int mask = 0;
                loop:
                for (int dy = 0; dy < 4; dy++) for (int dz = 0; dz < 4; dz++) for (int dx = 0; dx < 4; dx++) {
                    mask |= masks.getOrDefault(source.states().get(x + dx, y + dy, z + dz), (byte) 0);
                    // Once the cell's mask equals the section's requiredMask, no later block can
                    // add a bit, so the scan stops early.
                    if (mask == source.requiredMask()) break loop;
                }
                // Example: x=8, z=4, y=12 gives 3*16 + 1*4 + 2 = 54.
                int bit = (y >> 2) * 16 + (z >> 2) * 4 + (x >> 2);
                if ((mask & 1) != 0) solid[source.index()] |= 1L << bit;
                if ((mask & 2) != 0) fluid[source.index()] |= 1L << bit;
            }
        }
        return new CollisionSnapshot(minY, height, solid, fluid);
    }
}
