// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.equipment.symmetryWand.mirror;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A wand's mirror: vertical planes through the middle of the block at its position. A plane
 * mirrors z (orientation 0) or x (1); a cross mirrors both axes (0) or both diagonals (1); a
 * triple mirrors all four.
 */
public class SymmetryMirror {
    /** Rows (x from x and z, z from x and z) of each image. */
    private static final int[][] X = {{-1, 0, 0, 1}}, Z = {{1, 0, 0, -1}};
    private static final int[][] AXES = {{-1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, -1}};
    private static final int[][] DIAGONALS = {{0, -1, -1, 0}, {0, 1, 1, 0}, {-1, 0, 0, -1}};
    private static final int[][] ALL = {{-1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, -1}, {0, -1, -1, 0}, {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}};
    public boolean enable = true;
    private final Vec3 position;
    private final String type;
    private final int orientation;

    public SymmetryMirror(Vec3 position, String type, int orientation) {
        this.position = position;
        this.type = type;
        this.orientation = orientation;
    }

    public Vec3 getPosition() {
        return position;
    }

    public String typeName() {
        return type;
    }

    public int getOrientationIndex() {
        return orientation;
    }

    /** The block and each copy the mirror makes of it. */
    public Map<BlockPos, BlockState> process(BlockPos pos, BlockState state) {
        Map<BlockPos, BlockState> result = new LinkedHashMap<>();
        result.put(pos, state);
        BlockPos center = BlockPos.containing(position);
        int dx = pos.getX() - center.getX(), dz = pos.getZ() - center.getZ();
        int[][] images = switch (type) {
            case "plane" -> orientation == 0 ? Z : X;
            case "cross_plane" -> orientation == 0 ? AXES : DIAGONALS;
            default -> ALL;
        };
        // Each copy keeps the state unchanged here; Create's mirrors also flip or rotate the
        // state, so stairs and other facing blocks turn with their image.
        for (int[] m : images) result.put(new BlockPos(center.getX() + m[0] * dx + m[1] * dz, pos.getY(), center.getZ() + m[2] * dx + m[3] * dz), state);
        return result;
    }
}
