/*
 * Tests the enemy thruster's block entity: the max trail length set from its screen, how the flame
 * follows core demand and visual ticks, and the limits applied to set and saved lengths. Each lit
 * call grows the flame by STEP, an unlinked thruster loses one STEP on each server tick, and the
 * drawn trail is 1.5 flame lengths. The screen test reuses ThrusterTest's helpers for opening the
 * menu, typing and saving.
 */
package com.mibelia.vsie.content.misc.enemy_thruster;

import static com.mibelia.vsie.content.thruster.ThrusterTest.refused;
import static com.mibelia.vsie.content.thruster.ThrusterTest.save;
import static com.mibelia.vsie.content.thruster.ThrusterTest.use;
import static com.mibelia.vsie.content.thruster.ThrusterTest.useOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.thruster.client.trailflame.TrailLengthLimit;
import com.mibelia.vsie.registries.vsieBlocks;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import standin.Ships;

class EnemyThrusterTest extends HostedWorld {
    /** Flame growth per step: a tenth of the longest flame, 10 / 1.5 for the default max trail length of 10. */
    static final float STEP = 10f / 1.5f / 10f;

    @Test
    void maxTrailLengthSavedFromTheScreenIsSetAndSyncedOnlyForTheOpenMenuWithinReach() {
        ServerPlayer player = host.player();
        BlockPos pos = new BlockPos(2, 0, 0);
        level.setBlockAndUpdate(pos, vsieBlocks.ENEMY_THRUSTER.get().defaultBlockState());
        EnemyThrusterBlockEntity thruster = (EnemyThrusterBlockEntity) level.getBlockEntity(pos);
        Screen screen = use(host, pos);
        assertInstanceOf(EnemyThrusterScreen.class, screen);
        // A negative entry is refused and the screen stays open, so the save below is the first
        // value to reach the block.
        refused(host, screen, "-3", "Enter a number of 0 or more");

        save(screen, "25");
        // Two ticks let the save reach the server and the update come back, so the server and the
        // client block entities both read 25.
        host.tick(2);
        assertEquals(25.0, thruster.getMaxTrailLength());
        assertEquals(25.0, ((EnemyThrusterBlockEntity) host.client().level.getBlockEntity(pos)).getMaxTrailLength());

        // Out of reach: saved from 20 blocks away.
        screen = use(host, pos);
        // The player moves after the screen is already open, so only the server's reach check on
        // the save can reject the 30.
        player.moveTo(20.5, 0, 0.5, 0, 0);
        save(screen, "30");
        host.tick(2);
        assertEquals(25.0, thruster.getMaxTrailLength());

        // Another menu open: the player opened a basic thruster just before the enemy screen's save arrived.
        player.moveTo(0.5, 0, 0.5, 0, 0);
        screen = use(host, pos);
        BlockPos basic = new BlockPos(0, 0, 2);
        level.setBlockAndUpdate(basic, vsieBlocks.BASIC_THRUSTER.get().defaultBlockState());
        // Right-clicking the basic thruster replaces the player's open menu on the server; the
        // enemy screen, still shown, then sends 35, which is dropped because that menu is no
        // longer open.
        useOn(player, basic, Direction.UP);
        save(screen, "35");
        host.tick(2);
        assertEquals(25.0, thruster.getMaxTrailLength());
    }

    @Test
    void unlinkedThrusterGoesDarkOnTheServerTickAndItsFlameFollowsTheCoreDemand() {
        BlockPos pos = new BlockPos(5, 10, 4);
        level.setBlockAndUpdate(pos, vsieBlocks.ENEMY_THRUSTER.get().defaultBlockState().setValue(EnemyThrusterBlock.FACING, Direction.EAST));
        level.setBlockAndUpdate(pos.east(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(pos.east().north(), Blocks.STONE.defaultBlockState());
        // The ship spans pos.north() to pos.east(), taking in the thruster and both stone blocks,
        // so the thruster sits away from the mass centre.
        ServerSubLevel ship = Ships.assemble(level, pos.north(), pos.east(), "Enemy");
        // Assembly moves the blocks into the ship's plot, so the block entity is read at its plot
        // position.
        BlockPos plot = Ships.plotPos(ship, pos);
        EnemyThrusterBlockEntity thruster = (EnemyThrusterBlockEntity) level.getBlockEntity(plot);
        // Moved into its ship, it is still unlinked.
        assertEquals(BlockPos.ZERO, thruster.getLinkedEnemyCorePos());

        // It pushes along FACING (east), so a demand east lights it and one west does not.
        thruster.updateCoreDemand(ship, new Vector3d(1000, 0, 0), new Vector3d(), 1000, 1000);
        assertEquals(1.0, thruster.thrusterData.getThrottle());
        assertEquals(STEP, thruster.getRaycastDistance(), 1e-6);
        thruster.updateCoreDemand(ship, new Vector3d(-1000, 0, 0), new Vector3d(), 1000, 1000);
        assertEquals(0.0, thruster.thrusterData.getThrottle());
        assertEquals(0f, thruster.getRaycastDistance());

        for (int i = 0; i < 5; i++) thruster.setVisualActive(true);
        assertEquals(5 * STEP, thruster.getRaycastDistance(), 1e-5);
        // The trail from the render position to the tip is 1.5 flames: 5 × 0.667 × 1.5 = 5 blocks.
        assertEquals(5 * STEP * 1.5, thruster.getTrailTipWorldPosition().distanceTo(thruster.getTrailRenderWorldPosition()), 1e-4);
        // One server tick with no link turns the thruster off and takes one step off the flame, 5
        // to 4, and the client's copy matches.
        host.tick(1);
        assertEquals(0.0, thruster.thrusterData.getThrottle());
        assertEquals(4 * STEP, thruster.getRaycastDistance(), 1e-5);
        assertEquals(4 * STEP, ((EnemyThrusterBlockEntity) host.client().level.getBlockEntity(plot)).getRaycastDistance(), 1e-5);

        // Set south of the mass centre, it turns the ship about +y: a torque there lights it as far as it is asked.
        thruster.updateCoreDemand(ship, new Vector3d(), new Vector3d(0, 1.0E-3, 0), 1000, 1000);
        assertEquals(0.0, thruster.thrusterData.getThrottle());
        thruster.updateCoreDemand(ship, new Vector3d(), new Vector3d(0, 1000, 0), 1000, 1000);
        assertEquals(1.0, thruster.thrusterData.getThrottle());
    }

    @Test
    void trailAndFlameStayWithinTheMaxTrailLength() {
        BlockPos pos = new BlockPos(2, 0, 0);
        level.setBlockAndUpdate(pos, vsieBlocks.ENEMY_THRUSTER.get().defaultBlockState());
        EnemyThrusterBlockEntity thruster = (EnemyThrusterBlockEntity) level.getBlockEntity(pos);
        for (int i = 0; i < 5; i++) thruster.setVisualActive(true);

        // NaN is not stored; the maximum falls back to 10.
        thruster.setMaxTrailLength(Double.NaN);
        assertEquals(10.0, thruster.getMaxTrailLength());
        // A lower maximum shortens the flame to max / 1.5 at once; the trail reaches 1.5 flames, at most the maximum.
        thruster.setMaxTrailLength(3);
        // Lowering the maximum to 3 cuts the flame at once from 3.333 to 3 / 1.5 = 2, and the
        // trail to 2 × 1.5 = 3.
        assertEquals(2f, thruster.getRaycastDistance(), 1e-6);
        assertEquals(3.0, thruster.getTrailTipWorldPosition().distanceTo(thruster.getTrailRenderWorldPosition()), 1e-6);
        // A negative maximum is clamped to 0, which hides the flame and makes the trail fully
        // transparent.
        thruster.setMaxTrailLength(-5);
        assertEquals(0.0, thruster.getMaxTrailLength());
        assertFalse(thruster.shouldRenderFlame());
        assertEquals(0f, thruster.getTrailAlpha());

        CompoundTag saved = new CompoundTag();
        saved.putDouble("MaxTrailLength", Double.POSITIVE_INFINITY);
        saved.putFloat("EnemyFlameDistance", 50f);
        // Values read from a save meet the same limits: the infinite maximum becomes 10 and the
        // stored flame of 50 is cut to 10 / 1.5.
        thruster.read(saved, level.registryAccess(), false);
        assertEquals(10.0, thruster.getMaxTrailLength());
        assertEquals(10f / 1.5f, thruster.getRaycastDistance(), 1e-6);

        // The drawn trail keeps the newest 2.5 blocks of its path, cutting the oldest segment.
        assertEquals(List.of(new Vec3(0.5, 0, 0), new Vec3(1, 0, 0), new Vec3(3, 0, 0)), TrailLengthLimit.clipFromEnd(
                List.of(new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(3, 0, 0)), 2.5, Vec3::distanceTo, (newer, older, f) -> newer.lerp(older, f)));
    }
}
