package com.mibelia.vsie.content.turret;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mibelia.vsie.content.turret.heavyturret.heavylaserturret.HeavyLaserTurretBlockEntity;
import com.mibelia.vsie.registries.vsieBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;
import standin.Host;

class HeavyTurretTest {
    @Test
    void heavyTurretPlacesWithItsBlockEntityOnBothSides() {
        Host host = Host.get();
        host.startServer();
        ServerLevel level = host.overworld();
        assertEquals("Heavy Laser Turret", vsieBlocks.HEAVY_LASER_TURRET.get().getName().getString());
        assertEquals("Heavy Electromagnet Turret", vsieBlocks.HEAVY_ELECTROMAGNET_TURRET.get().getName().getString());
        BlockPos pos = new BlockPos(0, 12, 0);
        level.setBlockAndUpdate(pos, vsieBlocks.HEAVY_LASER_TURRET.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH));
        host.tick(1);
        assertInstanceOf(HeavyLaserTurretBlockEntity.class, level.getBlockEntity(pos));
        assertInstanceOf(HeavyLaserTurretBlockEntity.class, host.client().level.getBlockEntity(pos));
    }
}
