/*
 * Checks that a ship built around a vehicle control seat stays loaded, tracked and drawn at any
 * distance, while a plain stone ship beside it does not. The seat ship holds a forced-load ticket,
 * is drawn with no fog, and keeps its steering wheel's lines drawn. The plain ship gets fog at 100
 * blocks and, at 2000 blocks, is no longer drawn or tracked and can be unloaded. Both helpers read
 * only what the last rendered frame produced, so each pose change is followed by ticks before any
 * check.
 */
package com.mibelia.vsie.foundation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.aeroie_custom.CustomDevicePlacingTest;
import com.mibelia.vsie.registries.vsieBlocks;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.render.dispatcher.SubLevelRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;
import standin.Ships;

class ControllerShipsTest extends HostedWorld {
    /** The ship's section draw of the last frame, or null. */
    private SubLevelRenderDispatcher.Draw draw(ServerSubLevel ship) {
        // Matches on the sub-level's unique id and takes the first section draw of the frame; null
        // means the ship was not drawn at all, which the far check relies on.
        return host.shipSections().getDraws().stream().filter(draw -> draw.subLevel().getUniqueId().equals(ship.getUniqueId())).findFirst().orElse(null);
    }

    /** Whether a new frame draws the steering wheel's lines within two blocks of the point. */
    private boolean wheelDrawnAt(Vec3 point) {
        // Any vertex of the frame's line draw within 2 blocks counts, since the wheel's lines
        // surround the point rather than sit on it.
        return CustomDevicePlacingTest.drawn(host, "lines").stream().anyMatch(v -> point.distanceTo(new Vec3(v.x, v.y, v.z)) < 2.0);
    }

    @Test
    void aShipWithAControlSeatStaysLoadedTrackedAndDrawnAtAnyDistance() {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        level.setBlockAndUpdate(new BlockPos(0, 5, 10), vsieBlocks.VEHICLE_CONTROL_SEAT.get().defaultBlockState());
        // Both ships are single blocks, assembled from a one-block box, so each pose places
        // exactly that block.
        ServerSubLevel piloted = Ships.assemble(level, new BlockPos(0, 5, 10), new BlockPos(0, 5, 10), "Piloted");
        level.setBlockAndUpdate(new BlockPos(3, 5, 10), Blocks.STONE.defaultBlockState());
        ServerSubLevel plain = Ships.assemble(level, new BlockPos(3, 5, 10), new BlockPos(3, 5, 10), "Plain");

        // 100 blocks ahead of the player (who looks south): both tracked, the seat past the 64-block view distance.
        Ships.setPose(piloted, new Vec3(0.5, 2, 100), new Quaterniond());
        Ships.setPose(plain, new Vec3(4.5, 2, 100), new Quaterniond());
        // Two ticks let the new poses reach tracking, loading and the next rendered frame before
        // anything is asserted.
        host.tick(2);
        assertTrue(wheelDrawnAt(new Vec3(0.5, 2, 100)));
        assertEquals(1E30F, draw(piloted).fogStart(), "drawn without fog");
        // The plain ship at the same distance gets a finite fog start, so the fogless draw comes
        // from the seat and not from the distance.
        assertNotEquals(1E30F, draw(plain).fogStart());
        assertTrue(container.hasForceLoadTicket(piloted, SubLevelLoadingTicketType.COMMAND_FORCED));
        // The plain ship holds no force-load ticket of any type, while the piloted one holds the
        // command-forced kind.
        assertFalse(container.hasForceLoadTicket(plain));

        // 2000 blocks ahead: past the tracking distance and the projection's far plane.
        Ships.setPose(piloted, new Vec3(0.5, 2, 2000), new Quaterniond());
        Ships.setPose(plain, new Vec3(4.5, 2, 2000), new Quaterniond());
        host.tick(2);
        assertTrue(wheelDrawnAt(new Vec3(0.5, 2, 2000)));
        assertEquals(1E30F, draw(piloted).fogStart());
        // Null here means the plain ship produced no section draw in the frame.
        assertEquals(null, draw(plain));
        assertTrue(container.getTrackingSystem().isTracking(host.player().getUUID(), piloted.getUniqueId()));
        assertFalse(container.getTrackingSystem().isTracking(host.player().getUUID(), plain.getUniqueId()));
        assertFalse(container.unload(piloted), "kept loaded");
        // The plain ship, with no ticket holding it, does unload when asked.
        assertTrue(container.unload(plain));
    }
}
