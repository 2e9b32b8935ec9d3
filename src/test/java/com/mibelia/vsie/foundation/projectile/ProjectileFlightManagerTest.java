/*
 * Tests the managed flight of test rounds. Adding a round turns it into flight data rather than a
 * level entity, and it then flies until its first hit on a block, a ship block or a player, or
 * until its lifetime ends. It reports each step, is sent to players who log in, and is cut short
 * by shield interception. TestRounds' static maps record hits, expiries and step counts, and the
 * helper looks for each round's client model in what the renderer hands back.
 */
package com.mibelia.vsie.foundation.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.shield.ShieldInterception;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Ships;

class ProjectileFlightManagerTest extends HostedWorld {
    /**
     * Compared by UUID against the client models rendered since the last call.
     */
    private static boolean drawn(Host host, Entity round) {
        return host.client().getEntityRenderDispatcher().drainRendered().stream().anyMatch(model -> model.getUUID().equals(round.getUUID()));
    }

    @Test
    void roundsFlyAsDataUntilTheirFirstHitOrLifetimeAndReachPlayersWhoLogIn() {
        level.setBlockAndUpdate(new BlockPos(12, 64, 6), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(30, 70, 4), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(31, 70, 4), Blocks.STONE.defaultBlockState());
        // Ship blocks at x 30 and 31, y 70, z 4.
        ServerSubLevel ship = Ships.assemble(level, new BlockPos(30, 70, 4), new BlockPos(31, 70, 4), "Target");
        // The ship turns about the middle of its two blocks, (31, 70.5, 4.5); moved 10 along +x it spans x 40 to 42.
        Ships.setPose(ship, new Vec3(41, 70.5, 4.5), new Quaterniond());

        // From 0.5 at 2 blocks a tick it reaches the wall face at x 12 after 5.75 ticks.
        Entity atWall = TestRounds.fire(level, new Vec3(0.5, 64.5, 6.5), new Vec3(2, 0, 0), 40, 0);
        // From 20.5 it reaches the hull face at x 40 after 9.75 ticks, within the 12 ticks run.
        Entity atShip = TestRounds.fire(level, new Vec3(20.5, 70.5, 4.5), new Vec3(2, 0, 0), 40, 0);
        Entity atPlayer = TestRounds.fire(level, new Vec3(-10.5, 1, 0.5), new Vec3(2, 0, 0), 40, 0);
        // Lifetime 5, high over everything, so it can only expire.
        Entity spent = TestRounds.fire(level, new Vec3(0.5, 100.5, -8.5), new Vec3(1, 0, 0), 5, 0);
        // Joining turned each round into flight data; none entered the level.
        assertNull(level.getEntity(atWall.getUUID()));
        host.tick(4);
        // After 4 ticks the wall round is at 8.5, and nothing has reached its target yet.
        assertTrue(TestRounds.HITS.isEmpty());
        assertFalse(TestRounds.EXPIRED.contains(spent.getUUID()));
        assertTrue(drawn(host, atShip));
        host.tick(8);

        BlockHitResult wall = (BlockHitResult) TestRounds.HITS.get(atWall.getUUID());
        assertEquals(new BlockPos(12, 64, 6), wall.getBlockPos());
        assertEquals(new Vec3(12, 64.5, 6.5), wall.getLocation());
        BlockHitResult hull = (BlockHitResult) TestRounds.HITS.get(atShip.getUUID());
        // The hit is the stored position of the block that was at x 30, the hull's west face.
        assertEquals(Ships.plotPos(ship, new BlockPos(30, 70, 4)), hull.getBlockPos());
        assertEquals(40.0, hull.getLocation().x, 1e-9);
        // The player's box starts at x 0.2; the round's 0.3 radius meets it 0.3 earlier.
        EntityHitResult player = (EntityHitResult) TestRounds.HITS.get(atPlayer.getUUID());
        assertSame(host.player(), player.getEntity());
        // Box edge 0.2 less radius 0.3 gives -0.1, reached from -10.5 after 5.2 ticks.
        assertEquals(-0.1, player.getLocation().x, 1e-6);
        assertTrue(TestRounds.EXPIRED.contains(spent.getUUID()));
        assertFalse(TestRounds.HITS.containsKey(spent.getUUID()));
        // Its five steps, the last one before it expired, were each told to it.
        assertEquals(5, TestRounds.MOVES.get(spent.getUUID()));
        // Called for its side effect, to take the frames already rendered, so the next check sees
        // only the frame after the hit.
        drawn(host, atShip);
        host.tick(1);
        assertFalse(drawn(host, atShip));

        // A player who logs in gets the rounds still flying.
        Entity kept = TestRounds.fire(level, new Vec3(0.5, 150.5, 0.5), new Vec3(0, 0, 1), 200, 0);
        host.tick(1);
        host.rejoin();
        host.tick(2);
        assertTrue(drawn(host, kept));

        // After 3 ticks the round is at z 3.5 and steps to 4.5: a sphere around z 5 at radius 1 meets that step (and lets it
        // pass), until the stopped server's flights are dropped.
        List<ShieldInterception.Hit> seen = new ArrayList<>();
        // The callback returns the negation of add, which is false for a new hit, so the round is
        // let through; one hit shows the step was found.
        ProjectileFlightManager.intercept(level, new Vec3(0.5, 150.5, 5), 1, hit -> !seen.add(hit));
        assertEquals(1, seen.size());
        host.stopServer();
        // The stopped server's flights are gone, so no second hit is added.
        ProjectileFlightManager.intercept(level, new Vec3(0.5, 150.5, 5), 1, hit -> !seen.add(hit));
        assertEquals(1, seen.size());
    }

    @Test
    void aShieldMovingIntoARoundsStepEndsItWhereTheyMeet() {
        level.setBlockAndUpdate(new BlockPos(20, 80, 12), Blocks.STONE.defaultBlockState());
        Entity round = TestRounds.fire(level, new Vec3(0.5, 80.5, 12.5), new Vec3(2, 0, 0), 40, 0);
        host.tick(2);
        // The round steps from x 4.5 to 6.5 while the shield's centre comes from 10.5 to 9.5: they
        // meet half-way through, at x 5.5 (a shield standing still would be met at 6).
        List<ShieldInterception.Hit> hits = new ArrayList<>();
        // The shield edge starts at 10.5 - 4.5 = 6 and moves to 5 while the round goes from 4.5 to
        // 6.5; 4.5 + 2s = 6 - s gives s = 0.5, x 5.5. This callback returns true, which ends the
        // round.
        ProjectileFlightManager.intercept(level, new Vec3(10.5, 80.5, 12.5), new Vec3(-1, 0, 0), 4.5, hits::add);
        assertEquals(1, hits.size());
        assertEquals(5.5, hits.getFirst().point().x, 1e-9);
        // Ended there, it never reaches the wall behind the shield.
        host.tick(20);
        // Without interception the round would reach the wall at x 20 after 9.75 ticks; neither a
        // hit nor an expiry is recorded, since interception ended it.
        assertFalse(TestRounds.HITS.containsKey(round.getUUID()));
        assertFalse(TestRounds.EXPIRED.contains(round.getUUID()));
    }
}
