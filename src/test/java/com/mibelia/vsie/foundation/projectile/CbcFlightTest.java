/*
 * Exercises Create Big Cannons projectiles flying over unloaded chunks. Shells, shrapnel fragments
 * and smoke emitters keep moving without loading those chunks, and collide against the terrain
 * collision cache's snapshots of columns it has seen. A shell survives one save and load without
 * being duplicated, and block reads made during a fragment's entity hit do load their chunk. The
 * cache tests call awaitSnapshots after every change so snapshot builds have finished, then unload
 * the chunk again. Setting a block reloads its chunk, and only an unloaded column answers from its
 * snapshot.
 */
package com.mibelia.vsie.foundation.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.smoke_shell.SmokeEmitterEntity;
import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;
import rbasamoyai.ritchiesprojectilelib.RitchiesProjectileLib;
import standin.Host;

class CbcFlightTest extends HostedWorld {
    private static HEShellProjectile fire(ServerLevel level, Vec3 position, Vec3 velocity) {
        HEShellProjectile shell = CBCEntityTypes.HE_SHELL.create(level);
        shell.setExplosionPower(0);
        shell.setPos(position);
        shell.setDeltaMovement(velocity);
        level.addFreshEntity(shell);
        return shell;
    }

    private static long shells(ServerLevel level) {
        // Counts over every entity the level holds, so a duplicated shell would show as 2.
        return StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(HEShellProjectile.class::isInstance).count();
    }

    /** Waits until the terrain cache has built every snapshot it was asked for. */
    private static void awaitSnapshots(Host host) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls the cache's diagnostic text for pendingBuilds=0 every 5 ms; if it never appears,
        // the assertion fails after 10 seconds instead of hanging.
        while (!TerrainCollisionCache.diagnosticState(host.server()).toString().contains("pendingBuilds=0")) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    /** A clip as a flight makes it: guarded, so unloaded chunks are not loaded. */
    private static HitResult clip(ServerLevel level, Vec3 from, Vec3 to) {
        // Try-with-resources leaves the guard even when the clip throws, as it does with a pending
        // read.
        try (ProjectileWorldQueryGuard ignored = ProjectileWorldQueryGuard.enter(level)) {
            return TerrainCollisionCache.get(level).clip(level, from, to);
        }
    }

    @Test
    void aShellOverUnloadedChunksFliesOnAndComesBackOnceAfterASaveAndLoad() {
        Entity shell = fire(level, new Vec3(8.5, 200, 40.5), new Vec3(1, 0, 0));
        host.tick(2);
        // The shell at x 8.5, z 40.5 sits in chunk (0, 2); chunks 0 to 2 along x cover the blocks
        // it flies over next.
        for (int x = 0; x <= 2; x++) level.unloadChunk(x, 2);
        double unloadedAt = shell.getX();
        host.tick(10);
        // At 1 block a tick, 10 ticks should carry it about 10 blocks; more than 9 shows it kept
        // flying.
        assertTrue(shell.getX() > unloadedAt + 9);
        assertFalse(level.hasChunk(1, 2));

        Path world = host.server().getWorldPath();
        Vec3 saved = shell.position();
        host.stopServer();
        host.startServer(world);
        // The restarted server has a new overworld, so the field is refreshed before use.
        level = host.overworld();
        host.tick(1);
        Entity restored = level.getEntity(shell.getUUID());
        assertTrue(restored instanceof HEShellProjectile);
        // It came back further along than where it was when saved.
        assertTrue(restored.getX() > saved.x);
        // A second copy, as a chunk that had also saved it would bring back, is refused.
        Entity copy = CBCEntityTypes.HE_SHELL.create(level);
        copy.setUUID(shell.getUUID());
        assertFalse(level.addFreshEntity(copy));
        host.tick(3);
        // After 3 more ticks exactly one shell exists, so neither the refused copy nor any other
        // copy appeared.
        assertEquals(1, shells(level));
    }

    @Test
    void aShellOverUnloadedChunksLoadsNoneAndHitsTheTerrainTheCacheKnows() throws InterruptedException {
        // A wall in column x 100, z 40, which lies in chunk (6, 2).
        for (int y = 40; y <= 80; y++) level.setBlockAndUpdate(new BlockPos(100, y, 40), Blocks.STONE.defaultBlockState());
        // An earlier shell passes high over the wall while its chunk is loaded, so the cache learns it.
        Entity over = fire(level, new Vec3(8.5, 150, 40.5), new Vec3(4, 0, 0));
        host.tick(30);
        // At 4 blocks a tick, 30 ticks take it from 8.5 to 128.5, past chunk 6's last block at x
        // 111.
        assertTrue(over.getX() > 112);
        over.discard();
        // Chunks 0 to 6 along x are unloaded, so the second shell flies only over snapshots.
        for (int x = 0; x <= 6; x++) level.unloadChunk(x, 2);
        awaitSnapshots(host);

        Entity shell = fire(level, new Vec3(8.5, 60.5, 40.5), new Vec3(4, 0, 0));
        // From 8.5 at 4 blocks a tick it reaches x 100 in about 23 ticks; 40 leaves a margin.
        host.tick(40);
        assertTrue(shell.isRemoved());
        // The hit lands exactly on the wall's west face at x 100.
        assertEquals(100.0, shell.getX(), 1e-9);
        for (int x = 0; x <= 5; x++) assertFalse(level.hasChunk(x, 2), "chunk " + x);
        assertTrue(RitchiesProjectileLib.heldChunks(level).isEmpty());
    }

    @Test
    void aBurstOverUnloadedChunksLoadsNoneAndItsFragmentsHitTheWallsTheCacheKnowsAndThePlayer() throws InterruptedException {
        level.setBlockAndUpdate(new BlockPos(18, 60, 40), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(8, 60, 50), Blocks.STONE.defaultBlockState());
        // As a shell bursting at (8.5, 60.5, 40.5) makes it: two fragments whose first steps reach the chunks of the
        // walls ahead of them (east and south), one flying west over open chunks, one at the player.
        CBCProjectileBurst burst = CBCEntityTypes.SHRAPNEL_BURST.create(level);
        burst.setPos(8.5, 60.5, 40.5);
        burst.addSubProjectile(new Vec3(4, 0, 0), new Vec3(4, 0, 0));
        burst.addSubProjectile(new Vec3(0, 0, 4), new Vec3(0, 0, 4));
        burst.addSubProjectile(new Vec3(-4, 0, 0), new Vec3(-4, 0, 0));
        burst.addSubProjectile(new Vec3(-8, -60, -42), new Vec3(0, 0, 4));
        level.addFreshEntity(burst);
        host.tick(1);
        // The fragment's hit on the first tick pushes the player 0.2 along +z.
        assertEquals(0.2, host.player().getDeltaMovement().z, 1e-9);
        // Unloads the chunks the fragments cross, chunks -2 to 1 along x at z 2, plus chunk (0,
        // 3), then waits for their snapshots.
        for (int x = -2; x <= 1; x++) level.unloadChunk(x, 2);
        level.unloadChunk(0, 3);
        awaitSnapshots(host);

        host.tick(1);
        // The player's fragment ended on the first tick, and the east and south fragments end on
        // their walls here, so only the westward one is left.
        assertEquals(1, burst.getSubProjectiles().size());
        // After the two wall hits, the chunks of both walls are loaded.
        assertTrue(level.hasChunk(1, 2) && level.hasChunk(0, 3));
        host.tick(19);
        assertTrue(burst.isRemoved());
        // Over 19 more ticks the westward fragment crosses chunks -5 to 0 without loading any of
        // them before the burst is removed.
        for (int x = -5; x <= 0; x++) assertFalse(level.hasChunk(x, 2), "chunk " + x);
    }

    @Test
    void aFragmentThatHitsAnEntityBeginsAnImpactSoReadsDuringTheHitLoadTheirChunk() {
        BlockPos far = new BlockPos(200, 60, 200);
        level.setBlockAndUpdate(far, Blocks.STONE.defaultBlockState());
        // Block (200, 60, 200) lies in chunk (12, 12), unloaded so a read of it must load it.
        level.unloadChunk(far.getX() >> 4, far.getZ() >> 4);
        List<BlockState> reads = new ArrayList<>();
        CBCProjectileBurst burst = new CBCProjectileBurst(CBCEntityTypes.SHRAPNEL_BURST, level) {
            @Override
            protected void onSubProjectileHit(HitResult result, SubProjectile fragment) {
                super.onSubProjectileHit(result, fragment);
                // Recorded after the hit has been handled, so the read happens while the impact is
                // in progress.
                reads.add(level().getBlockState(far));
            }
        };
        Vec3 player = host.player().position();
        burst.setPos(player.x, player.y + 1, player.z - 4);
        // A zero offset starts the fragment at the burst, 4 blocks from the player, moving 4
        // blocks a tick toward it, so it hits on the first tick.
        burst.addSubProjectile(Vec3.ZERO, new Vec3(0, 0, 4));
        level.addFreshEntity(burst);
        host.tick(1);
        // One entry means exactly one hit, and reading stone rather than something else shows the
        // unloaded chunk was loaded for the read.
        assertEquals(List.of(Blocks.STONE.defaultBlockState()), reads);
    }

    @Test
    void aSmokeEmitterTicksOutItsTimeOverAnUnloadedChunkAndOnlyTheClientsCopyIsSavedWithItsChunk() {
        SmokeEmitterEntity smoke = CBCEntityTypes.SMOKE_EMITTER.create(level);
        smoke.setDuration(10);
        smoke.setPos(8.5, 64, 40.5);
        level.addFreshEntity(smoke);
        host.tick(1);
        assertFalse(smoke.shouldBeSaved());
        // The client's copy of the same entity, looked up by network id, is the one that would be
        // saved.
        assertTrue(host.client().level.getEntity(smoke.getId()).shouldBeSaved());
        level.unloadChunk(0, 2);
        // 1 tick plus 9 ticks uses up the duration of 10, partly over the unloaded chunk, without
        // loading it.
        host.tick(9);
        assertTrue(smoke.isRemoved());
        assertFalse(level.hasChunk(0, 2));
    }

    @Test
    void theTerrainCacheFollowsBlockChangesAndMakesFlightsWaitForColumnsItIsBuilding() throws InterruptedException {
        TerrainCollisionCache cache = TerrainCollisionCache.get(level);
        Vec3 from = new Vec3(150.5, 64.5, 164.5), to = new Vec3(190.5, 64.5, 164.5);
        // The block lies in chunk (10, 10), the one unloaded after each change.
        BlockPos block = new BlockPos(165, 64, 164);
        level.setBlockAndUpdate(block, Blocks.STONE.defaultBlockState());
        // Asks the cache to snapshot the columns along the line before the chunk is unloaded.
        cache.prepareCbcLine(level, from, to);
        awaitSnapshots(host);
        level.unloadChunk(10, 10);
        // Unloaded, the column answers from its snapshot: a hit where the block's 4-block cell begins.
        HitResult hit = clip(level, from, to);
        assertEquals(HitResult.Type.BLOCK, hit.getType());
        // Block x 165 falls in the 4-block cell from 164 to 167, so the snapshot reports the hit
        // at 164.
        assertEquals(164.0, hit.getLocation().x, 1e-9);

        // Clearing the block must reach the cache, so after a rebuild the same line misses.
        level.setBlockAndUpdate(block, Blocks.AIR.defaultBlockState());
        awaitSnapshots(host);
        level.unloadChunk(10, 10);
        assertEquals(HitResult.Type.MISS, clip(level, from, to).getType());

        // While a column's snapshot is being built (the builder waits on the cache), a clip through it waits too.
        synchronized (cache) {
            level.setBlockAndUpdate(block, Blocks.STONE.defaultBlockState());
            level.unloadChunk(10, 10);
            // The guarded clip throws PendingRead instead of answering from an outdated snapshot.
            assertThrows(TerrainCollisionCache.PendingRead.class, () -> clip(level, from, to));
        }
        awaitSnapshots(host);
        assertEquals(HitResult.Type.BLOCK, clip(level, from, to).getType());
    }
}
