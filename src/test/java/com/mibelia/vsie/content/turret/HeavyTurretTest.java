/*
 * Checks that the heavy laser turret, placed from its item against a neighbouring block, gets its
 * block entity on both server and client and renders a model that stays in the half of its cell
 * next to that neighbour. The host and level it uses come from HostedWorld.
 */
package com.mibelia.vsie.content.turret;

import static com.mibelia.vsie.content.aeroie_custom.CustomDevicePlacingTest.drawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.thruster.ThrusterTest;
import com.mibelia.vsie.content.turret.heavyturret.heavylaserturret.HeavyLaserTurretBlockEntity;
import com.mibelia.vsie.registries.vsieBlocks;
import com.mibelia.vsie.registries.vsieItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class HeavyTurretTest extends HostedWorld {
    @Test
    void heavyTurretPlacesAndRendersTurnedToTheFaceItIsAttachedTo() {
        assertEquals("Heavy Laser Turret", vsieBlocks.HEAVY_LASER_TURRET.get().getName().getString());
        assertEquals("Heavy Electromagnet Turret", vsieBlocks.HEAVY_ELECTROMAGNET_TURRET.get().getName().getString());
        BlockPos pos = new BlockPos(0, 12, 0);
        // Placed from its item against the south face of a block north of it.
        level.setBlockAndUpdate(pos.north(), Blocks.STONE.defaultBlockState());
        // Clicking the south face of the stone at pos.north() puts the turret into pos, attached
        // to that stone.
        ThrusterTest.place(host.player(), vsieItems.HEAVY_LASER_TURRET.get(), pos.north(), Direction.SOUTH);
        // One tick lets the block entity reach the client level as well, which the second
        // assertion checks.
        host.tick(1);
        assertInstanceOf(HeavyLaserTurretBlockEntity.class, level.getBlockEntity(pos));
        assertInstanceOf(HeavyLaserTurretBlockEntity.class, host.client().level.getBlockEntity(pos));

        List<Vector3f> vertices = drawn(host, "entity_cutout_no_cull[vsie:textures/block/heavy_laser_turret.png]");
        // The batch drawn with the turret texture must hold exactly 24 vertices; drawn is taken
        // from CustomDevicePlacingTest.
        assertEquals(24, vertices.size());
        // The model's mount (a half-block slab at its bottom) lies against the block's north face.
        for (Vector3f vertex : vertices) {
            // sub shifts the vertex into block-local coordinates in place. The 1e-4 margins allow
            // for float error at the faces, and z below 0.5 keeps every vertex in the north half,
            // next to the stone.
            Vector3f inBlock = vertex.sub(pos.getX(), pos.getY(), pos.getZ());
            assertTrue(inBlock.x > -1e-4 && inBlock.x < 1 + 1e-4 && inBlock.y > -1e-4 && inBlock.y < 1 + 1e-4, inBlock::toString);
            assertTrue(inBlock.z > -1e-4 && inBlock.z < 0.5 + 1e-4, inBlock::toString);
        }
    }
}
