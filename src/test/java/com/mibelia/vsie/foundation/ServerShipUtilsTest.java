package com.mibelia.vsie.foundation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Ships;

class ServerShipUtilsTest {
    @Test
    void blockOnAMovedAndTurnedShipMapsToItsWorldCentre() {
        Host host = Host.get();
        host.startServer();
        ServerLevel level = host.overworld();
        level.setBlockAndUpdate(new BlockPos(4, 10, 4), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(6, 10, 4), Blocks.STONE.defaultBlockState());
        ServerSubLevel ship = Ships.assemble(level, new BlockPos(4, 10, 4), new BlockPos(6, 10, 4), "Probe");
        BlockPos end = Ships.plotPos(ship, new BlockPos(6, 10, 4));
        assertSame(ship, ServerShipUtils.getSubLevelAtBlockPos(level, end));
        assertNull(ServerShipUtils.getSubLevelAtBlockPos(level, new BlockPos(6, 10, 4)));

        // The two blocks weigh the same, so the ship turns about their midpoint (5.5, 10.5, 4.5).
        Ships.setPose(ship, new Vec3(100, 50, 200), new Quaterniond().rotateY(Math.PI / 2));
        Vec3 world = ServerShipUtils.getBlockCenterWorld(ship, end);
        // The end block sat 1 block along +x from the middle; a quarter turn about +y puts it along -z.
        assertEquals(100.0, world.x, 1e-9);
        assertEquals(50.0, world.y, 1e-9);
        assertEquals(199.0, world.z, 1e-9);
        assertEquals(new Vec3(100, 50, 200), ServerShipUtils.getCenterOfMassWorld(ship));
        assertEquals(Vec3.atCenterOf(end), ServerShipUtils.getBlockCenterWorld(null, end));
    }
}
