/*
 * Fires one penetrating round along y 62.5, z 0.5 through a stone wall with an unbreakable block
 * in it and on through a ship's hull. It checks that exactly the blocks within 1 block of the line
 * are cleared in both, that the unbreakable block and the stone past the bore's end stay, and that
 * ship blocks are checked at their plot positions.
 */
package com.mibelia.vsie.foundation.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mibelia.vsie.HostedWorld;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;
import standin.Ships;

class PenetrationBlockDamageTest extends HostedWorld {
    private static void fill(ServerLevel level, BlockPos min, BlockPos max) {
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
    }

    /** Within 1 block of the line y 62.5, z 0.5 lie the blocks of y 61 to 63 and z -1 to 1. */
    private static boolean inReach(BlockPos pos) {
        // The 3 by 3 cross section of blocks around the line.
        return pos.getY() >= 61 && pos.getY() <= 63 && pos.getZ() >= -1 && pos.getZ() <= 1;
    }

    @Test
    void aPenetratingRoundBoresThroughBreakableBlocksInTheWorldAndOnShipsAlongItsPath() {
        // Wall from x 30 to 33, y 60 to 64, z -2 to 2.
        fill(level, new BlockPos(30, 60, -2), new BlockPos(33, 64, 2));
        BlockPos unbreakable = new BlockPos(31, 62, 0);
        level.setBlockAndUpdate(unbreakable, Blocks.NETHER_PORTAL.defaultBlockState());
        fill(level, new BlockPos(40, 60, -2), new BlockPos(41, 64, 2));
        // The hull is assembled from the same-sized box at x 40 to 41.
        ServerSubLevel ship = Ships.assemble(level, new BlockPos(40, 60, -2), new BlockPos(41, 64, 2), "Hull");
        // Its middle, (41, 62.5, 0.5), moves 5 along +x: the hull spans x 45 to 47.
        Ships.setPose(ship, new Vec3(46, 62.5, 0.5), new Quaterniond());
        BlockPos beyond = new BlockPos(53, 62, 0);
        level.setBlockAndUpdate(beyond, Blocks.STONE.defaultBlockState());

        // It meets the wall at x 30 and bores 10 ticks of its motion on, to x 50.
        TestRounds.fire(level, new Vec3(20.5, 62.5, 0.5), new Vec3(2, 0, 0), 40, 1.0);
        // 6 ticks are enough for the hit at 4.75 ticks.
        host.tick(6);

        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(30, 60, -2), new BlockPos(33, 64, 2))) {
            // The portal is in reach, so it is skipped here and checked to remain below.
            if (pos.equals(unbreakable)) continue;
            assertEquals(inReach(pos), level.getBlockState(pos).isAir(), pos.toShortString());
        }
        assertSame(Blocks.NETHER_PORTAL, level.getBlockState(unbreakable).getBlock());
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(40, 60, -2), new BlockPos(41, 64, 2))) {
            // Positions are taken in the hull's original frame and mapped to where its blocks are
            // stored.
            assertEquals(inReach(pos), level.getBlockState(Ships.plotPos(ship, pos)).isAir(), pos.toShortString());
        }
        assertSame(Blocks.STONE, level.getBlockState(beyond).getBlock());
    }
}
