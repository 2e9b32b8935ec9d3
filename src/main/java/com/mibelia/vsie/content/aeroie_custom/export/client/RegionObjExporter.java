/*
 * Builds a textured OBJ mesh from blocks read out of the client level. mesh() gathers the solid
 * model blocks in a box and emits a quad for every face whose neighbour is not one of those
 * blocks. It shares vertices between faces and gives each distinct map colour one cell of a PNG
 * atlas. export() meshes a player's selection. captureLocal() adds an order-dependent fingerprint
 * of every block state in it. captureContext() meshes the surroundings of a source region, limited
 * to loaded blocks in the same world or ship.
 */
package com.mibelia.vsie.content.aeroie_custom.export.client;

import com.mibelia.vsie.content.aeroie_custom.export.RegionExportSelection;
import com.mibelia.vsie.content.worldobj.WorldObjAsset;
import com.mibelia.vsie.content.worldobj.WorldObjSpace;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Turns a block region of the client level into a world OBJ: every face of a model block that
 * touches no other model block of the region becomes a quad, coloured with the block's map colour
 * through a small atlas of colour cells. Coordinates run from the region's minimum corner.
 */
public final class RegionObjExporter {
    /**
     * Each colour takes a square of 4 by 4 pixels in the atlas.
     */
    private static final int CELL = 4;

    /**
     * bundle is the encoded asset; fingerprint is folded over every block state id of the
     * selection, air included.
     */
    public record LocalExport(byte[] bundle, long fingerprint) {}

    /**
     * min is the world position that the mesh's local origin corresponds to.
     */
    public record PreviewExport(WorldObjAsset asset, BlockPos min) {}

    private RegionObjExporter() {}

    /** The selection as a bundle, with the fingerprint the server folds over the same states. */
    public static LocalExport captureLocal(ClientLevel level, RegionExportSelection selection) throws IOException {
        BlockPos min = selection.min(), max = selection.max();
        // The fold depends on order, so the loop order below must stay as it is for the two
        // fingerprints to match.
        long fingerprint = WorldObjAsset.HASH_SEED;
        // y outermost and x innermost, as the server lists the positions.
        for (int y = min.getY(); y <= max.getY(); y++)
            for (int z = min.getZ(); z <= max.getZ(); z++)
                for (int x = min.getX(); x <= max.getX(); x++)
                    fingerprint = WorldObjAsset.appendState(fingerprint, Block.getId(level.getBlockState(new BlockPos(x, y, z))));
        // Meshing runs after fingerprinting, so a selection that is too large or in the wrong
        // dimension throws only after the loop.
        return new LocalExport(export(level, selection).encode(), fingerprint);
    }

    /** The selected region as a mesh and its atlas. */
    public static WorldObjAsset export(ClientLevel level, RegionExportSelection selection) throws IOException {
        // Rejects the selection before any blocks are read.
        if (!selection.isIn(level) || selection.volume() > WorldObjAsset.MAX_BLOCKS)
            throw new IOException("Select at most " + WorldObjAsset.MAX_BLOCKS + " blocks in this dimension");
        // Every block of the selection may take part.
        return mesh(level, selection.min(), selection.max(), pos -> true);
    }

    /** What surrounds a model's source region by 5 blocks, in the same world or ship, for the editor's preview. */
    public static PreviewExport captureContext(ClientLevel level, BlockPos origin, int width, int height, int depth, UUID space) throws IOException {
        // The box runs 5 blocks past the source on every side. For width 3 the source covers
        // origin.x to origin.x+2, and the box spans origin.x-5 to origin.x+7.
        BlockPos min = origin.offset(-5, -5, -5);
        // Blocks that are not loaded or that belong to another world or ship are left out, so
        // their faces count as open.
        return new PreviewExport(mesh(level, min, origin.offset(width + 4, height + 4, depth + 4),
                pos -> WorldObjSpace.loaded(level, pos) && Objects.equals(space, WorldObjSpace.id(level, pos))), min);
    }

    private static WorldObjAsset mesh(ClientLevel level, BlockPos min, BlockPos max, Predicate<BlockPos> include) throws IOException {
        List<BlockPos> blocks = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            // Only non-air blocks rendered as a model are meshed; other render shapes contribute
            // no geometry and count as empty for face culling.
            if (!state.isAir() && state.getRenderShape() == RenderShape.MODEL && include.test(pos)) blocks.add(pos.immutable());
        }
        // Used to cull faces between two meshed blocks; neighbours outside the box or filtered out
        // do not cull.
        Set<BlockPos> solid = new HashSet<>(blocks);
        // Maps a vertex's "x y z" text to its 1-based OBJ index, so corners shared by faces are
        // written once, in first-use order.
        Map<String, Integer> vertices = new LinkedHashMap<>();
        // Maps a map colour to its 0-based atlas cell in first-seen order; the vt lines are later
        // written in this same order.
        Map<Integer, Integer> cells = new LinkedHashMap<>();
        StringBuilder head = new StringBuilder("usemtl atlas\n"), faces = new StringBuilder();
        for (BlockPos pos : blocks) {
            // Adds 1 because OBJ indices start at 1, so the cell numbered 0 is texture coordinate
            // 1.
            int cell = cells.computeIfAbsent(level.getBlockState(pos).getMapColor(level, pos).col, colour -> cells.size()) + 1;
            for (Direction side : Direction.values()) {
                if (solid.contains(pos.relative(side))) continue;
                // Corners go origin, +u, +u+v, +v with u x v along the face's outward normal.
                int axis = side.getAxis().ordinal();
                // A face points toward positive coordinates when its single non-zero step is +1.
                boolean positive = side.getStepX() + side.getStepY() + side.getStepZ() > 0;
                // Picks u and v so that u × v points out of the face. For UP (axis 1, positive), u
                // is z and v is x, and z × x = +y. For DOWN, u is x and v is z, and x × z = +y;
                // the corner order then winds clockwise seen from below, as the outward normal -y
                // requires.
                int u = (axis + (positive ? 1 : 2)) % 3, v = (axis + (positive ? 2 : 1)) % 3;
                int[] origin = {pos.getX() - min.getX(), pos.getY() - min.getY(), pos.getZ() - min.getZ()};
                // A positive face lies on the far side of the block, one unit further along its
                // axis.
                if (positive) origin[axis]++;
                faces.append('f');
                for (int corner = 0; corner < 4; corner++) {
                    int[] p = origin.clone();
                    // Corner 0 is the origin, corner 1 is +u, corner 2 is +u+v and corner 3 is +v.
                    if (corner == 1 || corner == 2) p[u]++;
                    if (corner >= 2) p[v]++;
                    // When the key is new, the size is read before it is inserted, so the first
                    // vertex gets index 1; its v line is written at the same time, which keeps
                    // line order and index in step.
                    int index = vertices.computeIfAbsent(p[0] + " " + p[1] + " " + p[2], key -> {
                        head.append("v ").append(key).append('\n');
                        return vertices.size() + 1;
                    });
                    // Each corner is written as vertex/texture/normal; the normal index is the
                    // direction's ordinal plus one, which matches the vn lines written in
                    // Direction.values() order.
                    faces.append(' ').append(index).append('/').append(cell).append('/').append(side.ordinal() + 1);
                }
                faces.append('\n');
            }
        }
        // The grid is square with ceil(sqrt(n)) columns, at least one. The atlas starts at 16
        // pixels and doubles until a row fits. With 20 colours there are 5 columns needing 20
        // pixels, so the atlas is 32 by 32. An empty region still gets a 16-pixel blank atlas.
        int columns = (int) Math.ceil(Math.sqrt(Math.max(1, cells.size()))), size = 16;
        while (size < columns * CELL) size *= 2;
        // The native image is released when the block exits, after its bytes have been copied out.
        try (NativeImage atlas = new NativeImage(size, size, true)) {
            for (Map.Entry<Integer, Integer> entry : cells.entrySet()) {
                // Cell 7 with 5 columns sits at column 2, row 1, which is pixel (8, 4).
                int x = entry.getValue() % columns * CELL, y = entry.getValue() / columns * CELL, rgb = entry.getKey();
                // The map colour is RGB; the image takes ABGR.
                for (int i = 0; i < CELL * CELL; i++) atlas.setPixelRGBA(x + i % CELL, y + i / CELL, 0xFF000000 | (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16);
                // Every corner of a face samples the centre of its cell. OBJ v counts up from the
                // bottom, so it is flipped: cell (8, 4) in a 32-pixel atlas gives u 0.3125 and v
                // 0.8125.
                head.append("vt ").append((x + CELL / 2f) / size).append(' ').append(1 - (y + CELL / 2f) / size).append('\n');
            }
            for (Direction side : Direction.values())
                head.append("vn ").append(side.getStepX()).append(' ').append(side.getStepY()).append(' ').append(side.getStepZ()).append('\n');
            // The vertex, texture and normal lines come first and the faces after them, since the
            // cells are known only after every face is built.
            return new WorldObjAsset(head.append(faces).toString(), atlas.asByteArray());
        }
    }
}
