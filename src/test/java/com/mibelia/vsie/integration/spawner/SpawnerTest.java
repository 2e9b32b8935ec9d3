/*
 * Covers two spawner hooks in a hosted world. The first test checks that starting the server
 * writes the ship-label config from the bundled default. It then rewrites the config, so that a
 * raider spawned as raiders:raider shows its configured model and a hyphenated name on the HUD of
 * a player seated in another ship and facing it. The second test checks that destroying a spawned
 * ship through the spawner marks its enemy cores at once.
 */
package com.mibelia.vsie.integration.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreBlockEntity;
import com.mibelia.vsie.content.thruster.ThrusterTest;
import com.mibelia.vsie.registries.vsieBlocks;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.sablespawner.manager.datapack.property.sublevel.AbstractSchematicProperty;
import dev.sablespawner.spawn.Spawner;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Ships;

class SpawnerTest extends HostedWorld {
    @Test
    void aShipSpawnerNamesGetsItsConfiguredLabelOnTheSeatHud() throws Exception {
        Path config = FMLPaths.CONFIGDIR.get().resolve("vsie/spawner-ship-labels.json");
        // Deleting the config first makes the server start write it afresh, so the comparison
        // below sees the bundled default and not a file left by an earlier run.
        Files.deleteIfExists(config);
        host.startServer();
        try (InputStream bundled = SpawnerShipLabels.class.getResourceAsStream("/assets/vsie/defaultconfig/spawner-ship-labels.json")) {
            assertEquals(new String(bundled.readAllBytes()), Files.readString(config), "written from the bundled default");
        }
        // The key raiders:raider matches the namespace and name given to the schematic property
        // below; this file has to be in place before start() for the Frigate model to appear.
        Files.writeString(config, "{\"ships\": {\"raiders:raider\": {\"display_name\": \"Raider\", \"model\": \"Frigate\"}}}");
        start();
        // The player in a seat looking north, a raider ahead of it.
        level.setBlockAndUpdate(new BlockPos(0, 9, 4), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 10, 4), vsieBlocks.CONTROL_SEAT.get().defaultBlockState());
        ServerSubLevel own = Ships.assemble(level, new BlockPos(0, 9, 4), new BlockPos(0, 10, 4), "Skiff");
        BlockPos seat = Ships.plotPos(own, new BlockPos(0, 10, 4));
        host.tick(1);
        ThrusterTest.useOn(host.player(), seat, Direction.UP);
        // A yaw of 180 degrees faces north (-z), toward the raider assembled at z = -60.
        host.player().setYRot(180.0F);
        level.setBlockAndUpdate(new BlockPos(0, 10, -60), Blocks.STONE.defaultBlockState());
        ServerSubLevel raider = Ships.assemble(level, new BlockPos(0, 10, -60), new BlockPos(0, 10, -60), "");
        // A random spawn id is mapped to the raider's sub-level id; the property's name "Raider
        // ABC123" is expected on the HUD as "Raider ABC-123", next to the model "Frigate" from the
        // config.
        new Spawner(level).applyName(Map.of(UUID.randomUUID(), raider.getUniqueId()),
                new AbstractSchematicProperty("raiders", "raider", "Raider ABC123") {});

        host.tick(6);
        // Draining first discards text from earlier frames, so only this frame's strings are
        // checked.
        host.client().font.drainDrawn();
        host.renderFrame(1.0F);
        List<String> texts = host.client().font.drainDrawn().stream().map(drawn -> drawn.text()).toList();
        assertTrue(texts.containsAll(List.of("Frigate", "Raider ABC-123")), texts.toString());
    }

    @Test
    void aShipSpawnerReportsDestroyedHasItsEnemyCoresMarked() {
        level.setBlockAndUpdate(new BlockPos(0, 20, 40), vsieBlocks.ENEMY_CORE.get().defaultBlockState());
        ServerSubLevel wreck = Ships.assemble(level, new BlockPos(0, 20, 40), new BlockPos(0, 20, 40), "Wreck");
        EnemyCoreBlockEntity core = (EnemyCoreBlockEntity) level.getBlockEntity(Ships.plotPos(wreck, new BlockPos(0, 20, 40)));
        assertFalse(core.isSpawnerDestroyed());
        new Spawner(level).destroy(wreck);
        // The core is checked right after destroy, with no tick in between, so the mark must come
        // from the spawner's destroy call itself.
        assertTrue(core.isSpawnerDestroyed(), "marked by the event, before the core ticks");
    }
}
