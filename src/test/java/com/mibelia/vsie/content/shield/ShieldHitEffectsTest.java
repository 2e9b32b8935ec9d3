/*
 * Sends shield-hit effect packets to the player and counts the ring vertices the client draws on
 * each tick, to check how hits merge, how long the rings last, and that they widen and fade. Each
 * call to rings drains the client's drawn buffers, so it sees only what was drawn since the
 * previous call.
 */
package com.mibelia.vsie.content.shield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.shield.client.ShieldHitEffects;
import com.mibelia.vsie.content.shield.client.ShieldHitRenderType;
import com.mibelia.vsie.network.fx.FxPositionS2CPacket;
import com.mibelia.vsie.registries.ModNetworking;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;

class ShieldHitEffectsTest extends HostedWorld {
    /** The ring vertices drawn since the last call. */
    private static List<BufferBuilder.Vertex> rings(Host host) {
        // Keeps only batches drawn with ShieldHitRenderType.RING and flattens their vertices into
        // one list.
        return host.client().renderBuffers().bufferSource().drainDrawn().stream()
                .filter(batch -> batch.getKey() == ShieldHitRenderType.RING)
                .flatMap(batch -> batch.getValue().vertices().stream()).toList();
    }

    @Test
    void aShieldHitPlaysTwoBurstsOfRingsThatExpandAndFade() {
        // Two hits in the same tick a tenth of a block apart make one; a third stands apart.
        for (Vec3 at : List.of(new Vec3(0.5, 10, 8.5), new Vec3(0.6, 10, 8.5), new Vec3(0.5, 10, -7.5))) {
            ModNetworking.sendToPlayer(new FxPositionS2CPacket(ShieldHitEffects.ID, at, new Quaternionf(), Vec3.ZERO, new Vector3f(1)), host.player());
        }
        // Drains whatever was drawn before the loop, so the first frame counted belongs to the
        // hits.
        rings(host);
        List<List<BufferBuilder.Vertex>> frames = new ArrayList<>();
        for (int tick = 0; tick < 25; tick++) {
            host.tick(1);
            List<BufferBuilder.Vertex> drawn = rings(host);
            // Ticks that drew no rings are not kept, so frames.get(0) is the first tick that drew
            // rings.
            if (!drawn.isEmpty()) frames.add(drawn);
        }
        // A frame ends each tick from the hits' second to their 21st: 2 hits x 2 bursts x 3 rings of
        // 12 quads, the last frame with the later burst only.
        assertEquals(19, frames.size());
        // 2 hits × 2 bursts × 3 rings × 12 quads × 4 vertices = 576 per full frame; the last frame
        // has one burst for each hit, 288.
        frames.subList(0, 18).forEach(frame -> assertEquals(2 * 2 * 3 * 12 * 4, frame.size()));
        assertEquals(3 * 12 * 4 * 2, frames.getLast().size());
        // They grow and fade out (camera at x 0.5, so x is the offset from the hits' centre).
        assertTrue(width(frames.get(10)) > 2 * width(frames.get(0)));
        assertTrue(alpha(frames.get(18)) < alpha(frames.get(0)) / 2);
    }

    private static double width(List<BufferBuilder.Vertex> frame) {
        // Largest absolute x among the frame's vertices, used as the rings' radius.
        return frame.stream().mapToDouble(vertex -> Math.abs(vertex.x)).max().orElseThrow();
    }

    private static int alpha(List<BufferBuilder.Vertex> frame) {
        // The top byte of the packed colour is the alpha; the frame's most opaque vertex is used.
        return frame.stream().mapToInt(vertex -> vertex.color >>> 24).max().orElseThrow();
    }
}
