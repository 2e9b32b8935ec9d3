/*
 * Sends position, block and entity FX packets to the player and checks where the live runtimes of
 * one spark effect sit. sparks lists the world position of each live runtime of that effect in
 * FXRuntime.live order, and the assertions compare that order with the send order. A position
 * effect keeps drifting by its velocity. A block effect sits at the block centre until the block
 * changes, and an entity effect follows its entity.
 */
package com.mibelia.vsie.network.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mibelia.vsie.HostedWorld;
import com.lowdragmc.photon.client.fx.FXRuntime;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.mibelia.vsie.foundation.client.ProjectileFxTest;
import com.mibelia.vsie.registries.ModNetworking;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class FxPacketsTest extends HostedWorld {
    private static List<Vector3f> sparks(ResourceLocation spark) {
        return FXRuntime.live().stream().filter(runtime -> spark.equals(runtime.fx.getFxLocation()))
                .map(runtime -> runtime.root.transform().worldPosition()).toList();
    }

    @Test
    void effectsStartAtAPointOnABlockUntilItChangesAndOnAnEntity() {
        ResourceLocation spark = ProjectileFxTest.fx(host, "spark", new Emitter());
        BlockPos block = new BlockPos(4, 3, 4);
        level.setBlockAndUpdate(block, Blocks.STONE.defaultBlockState());
        Entity marker = EntityType.MARKER.create(level);
        marker.setPos(new Vec3(-5.5, 3, 2.5));
        level.addFreshEntity(marker);
        host.tick(1);
        // A point drifting 20 blocks a second, a second one in the same block (dropped), an FX
        // that does not exist (ignored), a block and the marker.
        Quaternionf none = new Quaternionf();
        // 20 blocks a second is one block per tick at 20 ticks a second, so the point that starts
        // at x = 2.5 is expected at 3.5 below and at 4.5 after one more tick.
        ModNetworking.sendToPlayer(new FxPositionS2CPacket(spark, new Vec3(2.5, 5.5, 2.5), none, new Vec3(20, 0, 0), new Vector3f(1)), host.player());
        // This point lies in block (2, 5, 2), the same block as the first point, and is expected
        // to start nothing.
        ModNetworking.sendToPlayer(new FxPositionS2CPacket(spark, new Vec3(2.6, 5.6, 2.6), none, Vec3.ZERO, new Vector3f(1)), host.player());
        ModNetworking.sendToPlayer(new FxPositionS2CPacket(ResourceLocation.fromNamespaceAndPath("vsie", "missing"), Vec3.ZERO, none, Vec3.ZERO, new Vector3f(1)), host.player());
        // The block effect is expected at the block's centre, (4.5, 3.5, 4.5).
        ModNetworking.sendToPlayer(new FxBlockS2CPacket(spark, block, true), host.player());
        ModNetworking.sendToPlayer(new FxEntityS2CPacket(spark, marker.getId(), false), host.player());
        host.tick(2);
        assertEquals(List.of(new Vector3f(3.5F, 5.5F, 2.5F), new Vector3f(4.5F, 3.5F, 4.5F), new Vector3f(-5.5F, 3, 2.5F)), sparks(spark));

        // Replacing the stone with air ends the block effect; the marker moves one block toward
        // -x, and its effect is expected to follow.
        level.setBlockAndUpdate(block, Blocks.AIR.defaultBlockState());
        marker.setPos(new Vec3(-6.5, 3, 2.5));
        host.tick(1);
        // The block's effect is over; the others moved on.
        assertEquals(List.of(new Vector3f(4.5F, 5.5F, 2.5F), new Vector3f(-6.5F, 3, 2.5F)), sparks(spark));
    }
}
