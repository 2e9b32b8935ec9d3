/*
 * Tests how the enemy core finds and holds pursuit targets among Sable sub-levels in a hosted
 * server world. The first test is one scenario whose steps build on each other: a distant stored
 * ship stays unloaded, the boarded target is loaded again and chased under a vsie:enemy_target
 * force-load ticket, that ticket lapses after the player leaves, and a ticket saved across a
 * restart loads the ship once and is then cleared. The second test reads Sable's storage folder
 * directly through EnemyTargetArchiveReader.scan and checks each entry. It then corrupts one
 * region file to show that the scan logs and skips that region and keeps the rest.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import static com.mibelia.vsie.content.misc.enemy_core.EnemyCoreTest.box;
import static com.mibelia.vsie.content.misc.enemy_core.EnemyCoreTest.center;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import standin.Ships;

class EnemyTargetIndexTest extends HostedWorld {
    @Test
    void storedShipsAreNotLoadedToLookForATargetButThePursuedOneIsLoadedAgainKeptLoadedReleasedWhenItsLeaseLapsesAndItsTicketClearedAtRestart() {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        ServerSubLevel ship = EnemyCoreTest.ship(EnemyCoreTest.enemy(level, new BlockPos(0, 20, 40), new EnemyAiSettings(100, 0.1, Map.of(), 100), false));
        // The enemy sits at z 40 and the target at z −30, 70 blocks apart along z, so the pursuit
        // check below has room to close the gap.
        ServerSubLevel target = EnemyCoreTest.target(host, new BlockPos(0, 20, -30));
        UUID id = target.getUniqueId();
        // A ship 3,000 blocks away goes to Sable's storage while the player stands on the ground: no core loads it.
        level.setBlockAndUpdate(new BlockPos(8, 20, 4), Blocks.STONE.defaultBlockState());
        // A single stone block is assembled into a ship and posed 3,000 blocks out on x. The
        // player stands at (300.5, 300.5), so nothing near the ship holds it when it is unloaded.
        ServerSubLevel far = Ships.assemble(level, new BlockPos(8, 20, 4), new BlockPos(8, 20, 4), "Far");
        Ships.setPose(far, new Vec3(3000.5, 20.5, 0.5), new Quaterniond());
        host.player().moveTo(300.5, 0, 300.5, 0, 0);
        host.tick(1);
        assertTrue(container.unload(far));
        // Five ticks with the core running and the ship still absent show that looking for targets
        // did not load it back.
        host.tick(5);
        assertNull(container.getSubLevel(far.getUniqueId()));

        // The player boards the target and the core pursues it; unloaded all the same (its ticket let go), it is loaded again.
        host.player().moveTo(0.5, 21, -29.5, 0, 0);
        host.tick(1);
        // The target's own ticket is removed first because unload refuses while it holds, as the
        // later assertFalse shows; only then can the pursued ship be forced out of memory.
        container.removeForceLoadTicket(target, (SubLevelLoadingTicketType<Unit>) SubLevelLoadingTicketType.byId(
                ResourceLocation.fromNamespaceAndPath("vsie", "enemy_target")), Unit.INSTANCE);
        assertTrue(container.unload(target));
        host.tick(1);
        // The reference from before the unload is stale, so the ship is fetched again by id;
        // finding it after one tick means the core loaded it back.
        target = container.getSubLevel(id);
        assertNotNull(target);
        // Twenty ticks must cut the distance by more than one block, so the enemy is shown to move
        // toward the target and not just keep it loaded.
        double distance = center(ship).distance(center(target));
        host.tick(20);
        assertTrue(center(ship).distance(center(target)) < distance - 1);
        // With the pursuit ticket back in place, unload fails again.
        assertFalse(container.unload(target));

        // No one aboard: the core lets it go, and its lease lapses 40 ticks after the last look.
        host.player().moveTo(300.5, 21, 300.5, 0, 0);
        // Thirty ticks after the player leaves is inside the 40-tick lease, so the ticket remains;
        // fifteen more make 45, past it.
        host.tick(30);
        assertTrue(container.hasForceLoadTicket(target));
        host.tick(15);
        assertFalse(container.hasForceLoadTicket(target));

        // Pursued again when the server stops: the saved ticket loads it at the start, which then clears the ticket.
        Vector3d deck = center(target);
        // Standing one block above the target's centre puts the player aboard again, so the core
        // renews the ticket before the stop.
        host.player().moveTo(deck.x, deck.y + 1, deck.z, 0, 0);
        host.tick(2);
        assertTrue(container.hasForceLoadTicket(target));
        // The world path is read before stopping so the restarted server opens the same save.
        Path world = host.server().getWorldPath();
        host.stopServer();
        host.startServer(world);
        // The container is fetched again from the new server's overworld, because the earlier one
        // belongs to the stopped server.
        ServerSubLevelContainer restarted = SubLevelContainer.getContainer(host.overworld());
        assertNotNull(restarted.getSubLevel(id));
        assertFalse(restarted.hasForceLoadTicket(restarted.getSubLevel(id)));
    }

    @Test
    void theArchiveReaderIndexesEachStoredShipAndSkipsADamagedRegionWithAWarning() throws IOException {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // One ship near the origin, one held under a chunk of region (-2, 0): the chunk index runs x fastest.
        level.setBlockAndUpdate(new BlockPos(4, 20, 4), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(8, 20, 4), Blocks.STONE.defaultBlockState());
        ServerSubLevel near = Ships.assemble(level, new BlockPos(4, 20, 4), new BlockPos(4, 20, 4), "Near");
        ServerSubLevel far = Ships.assemble(level, new BlockPos(8, 20, 4), new BlockPos(8, 20, 4), "Far");
        // Far is turned a quarter about y; rotateY(π/2) carries +z onto +x, the forward its index
        // entry must report below.
        Ships.setPose(far, new Vec3(-600.5, 20.5, 40.5), new Quaterniond().rotateY(Math.PI / 2));
        // Centres come from the bounding boxes while both ships are still loaded; after unload
        // they exist only on disk.
        Map<UUID, Vec3> centers = Map.of(near.getUniqueId(), box(near).getCenter(), far.getUniqueId(), box(far).getCenter());
        assertTrue(container.unload(near) && container.unload(far));
        // Unloaded sub-levels are written to the holding chunk map's storage folder, which is the
        // folder the reader scans.
        Path folder = container.getHoldingChunkMap().getStorage().getFolder();
        assertTrue(Files.exists(folder.resolve("r.-2.0.slvlr")));

        List<EnemyTargetIndex.Entry> entries = EnemyTargetArchiveReader.scan(folder);
        assertEquals(2, entries.size());
        for (EnemyTargetIndex.Entry entry : entries) {
            assertEquals(entry.id().equals(near.getUniqueId()) ? "Near" : "Far", entry.name());
            // Each entry's pointer must equal the one the live holding chunk map keeps for that
            // id, so the index and Sable point at the same stored record.
            assertEquals(container.getHoldingChunkMap().getHoldingSubLevel(entry.id()).pointer(), entry.pointer());
            assertTrue(entry.center().distanceTo(centers.get(entry.id())) < 1e-6);
        }
        EnemyTargetIndex.Entry turned = entries.stream().filter(entry -> entry.name().equals("Far")).findFirst().orElseThrow();
        assertTrue(turned.forward().distanceTo(new Vec3(1, 0, 0)) < 1e-9);

        // The near ship's record claims no body: its region is logged and skipped, the other still read.
        Path data = folder.resolve("r.0.0.0.slvls");
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(data));
        // Reads the file's first int, takes its top 24 bits times 4096 as a byte offset, and
        // writes a zero int there; the reader then rejects the near ship's record as an invalid
        // size.
        bytes.putInt((bytes.getInt(0) >>> 8) * 4096, 0);
        Files.write(data, bytes.array());
        // A one-element array carries the result out of the lambda, because locals it captures
        // must be effectively final.
        List<EnemyTargetIndex.Entry>[] kept = new List[1];
        // EnemyCoreTest.log returns the log text written while the runnable runs, so the skip
        // warning can be checked.
        String log = EnemyCoreTest.log(() -> {
            try {
                kept[0] = EnemyTargetArchiveReader.scan(folder);
            } catch (IOException exception) {
                // The runnable cannot throw the checked IOException, so it is rethrown as an
                // AssertionError; failing to read the folder at all fails the test and is not
                // counted as a skipped region.
                throw new AssertionError(exception);
            }
        });
        assertEquals(List.of(far.getUniqueId()), kept[0].stream().map(EnemyTargetIndex.Entry::id).toList());
        assertTrue(log.contains("Unable to index Sable target region") && log.contains("Invalid Sable record size"), log);
    }
}
