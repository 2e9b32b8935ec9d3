/*
 * Sends enemy-mass-change packets and reads the "+<mass>" labels that the client font draws. One
 * packet names the ship and a centre far above the player, so a label at the middle of the screen
 * proves that the ship's rendered centre is used. The other names another dimension and must draw
 * nothing. The label is then checked to rise, fade and disappear over real time, which is why the
 * test sleeps between ticks.
 */
package com.mibelia.vsie.network.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.registries.ModNetworking;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.gui.Font;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Ships;

class EnemyMassChangeS2CPacketTest extends HostedWorld {
    private static List<Font.Drawn> labels(Host host) {
        // Each call drains the font's record, so it returns only the labels drawn since the last
        // drain.
        return host.client().font.drainDrawn().stream().filter(text -> text.text().startsWith("+")).toList();
    }

    @Test
    void labelRisesAndFadesOverTheShipsRenderedCentreAndOneForAnotherDimensionIsDropped() throws InterruptedException {
        BlockPos core = new BlockPos(0, 1, 12);
        level.setBlockAndUpdate(core, Blocks.STONE.defaultBlockState());
        ServerSubLevel ship = Ships.assemble(level, core, core, "Raider");
        host.tick(2);
        // Discards text drawn during setup, so the first labels call sees only what the packets
        // cause.
        host.client().font.drainDrawn();

        // The packet's own centre lies far above the player: only the ship's centre, straight ahead, is on screen.
        ModNetworking.sendToPlayer(new EnemyMassChangeS2CPacket(level.dimension().location(), ship.getUniqueId(),
                Ships.plotPos(ship, core), level.getGameTime(), 12.5, new Vec3(0, 300, 0)), host.player());
        // One for another dimension, ahead of the player, is dropped.
        ModNetworking.sendToPlayer(new EnemyMassChangeS2CPacket(ResourceLocation.withDefaultNamespace("the_nether"), UUID.randomUUID(),
                BlockPos.ZERO, level.getGameTime(), 3.0, new Vec3(0.5, 2, 8)), host.player());
        host.tick(2);
        List<Font.Drawn> first = labels(host);
        assertEquals(1, first.size());
        Font.Drawn label = first.getFirst();
        assertEquals("+12.5", label.text());
        // The label's pose maps its origin to screen space; an x within 2 of half the GUI-scaled
        // width means the label sits at the horizontal middle.
        Vector3f screen = label.pose().transformPosition(new Vector3f());
        int width = host.client().getWindow().getGuiScaledWidth();
        assertEquals(width / 2.0, screen.x, 2.0);
        // The top byte of the ARGB colour is alpha; 0xFF means the label starts fully opaque.
        assertEquals(0xFF, label.color() >>> 24);

        // The sleeps measure real time: after about 1.15 s the label must have risen and faded,
        // and after about 1.45 s it must be gone.
        Thread.sleep(1150);
        host.tick(1);
        Font.Drawn later = labels(host).getFirst();
        assertTrue(later.y() < label.y(), "the label rises");
        assertTrue(later.color() >>> 24 < 0xFF, "the label fades");

        Thread.sleep(300);
        host.tick(1);
        assertTrue(labels(host).isEmpty(), "the label is gone once faded");
    }
}
