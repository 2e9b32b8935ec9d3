/*
 * Client-side shield impact effect. play records each hit packet as a short-lived Hit in a shared
 * list, and tick and render prune that list by game time. render draws each hit as two staggered
 * bursts of three expanding coloured rings after particles. All three entry points call
 * observeLevel first, so switching or leaving a level drops every pending hit and resets the
 * per-tick start budget. New hits are limited per game tick, checked against near-identical recent
 * ones, and capped in total by evicting the oldest.
 */
package com.mibelia.vsie.content.shield.client;

import com.mibelia.vsie.foundation.client.AeroIEEffectRenderPolicy;
import com.mibelia.vsie.foundation.client.AeroIEPhotonRenderState;
import com.mibelia.vsie.network.fx.FxPositionS2CPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(
        modid = "vsie",
        value = Dist.CLIENT
)
public final class ShieldHitEffects {

    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath(
                    "vsie",
                    "shield_hit"
            );

    /**
     * Upper bound on stored hits; once it is reached, play evicts the oldest entry rather than
     * rejecting the new one.
     */
    private static final int MAX_ACTIVE = 64;
    /**
     * How many hits play may accept within one game tick; further hits that tick are dropped
     * silently.
     */
    private static final int MAX_STARTS_PER_TICK = 16;
    /**
     * Length in ticks of one burst. The second burst starts one tick later, so a hit stays visible
     * for 21 ticks.
     */
    private static final int LIFETIME = 20;

    /**
     * Hits in insertion order, oldest first, which is what lets removeFirst evict the oldest.
     */
    private static final List<Hit> HITS =
            new ArrayList<>(MAX_ACTIVE);

    /**
     * Level the stored hits belong to; observeLevel compares it by identity.
     */
    private static ClientLevel activeLevel;

    /**
     * Game tick the start counter belongs to; Long.MIN_VALUE makes the first play call reset the
     * counter.
     */
    private static long budgetTick = Long.MIN_VALUE;
    private static int startsThisTick;

    private static final int SECTORS = 12;

    private ShieldHitEffects() {
    }

    /**
     * Accepts one hit from a packet unless the per-tick budget is spent or a near-duplicate
     * already exists. The stored velocity is the packet velocity times 0.05, so (20, 0, 0) becomes
     * (1, 0, 0) and moves the centre one block per tick.
     */
    public static void play(
            ClientLevel level,
            FxPositionS2CPacket packet
    ) {
        observeLevel(level);

        final long now = level.getGameTime();
        // Pruning before the duplicate scan and capacity check means expired hits neither block a
        // new one nor count against MAX_ACTIVE.
        prune(now);

        if (budgetTick != now) {
            budgetTick = now;
            startsThisTick = 0;
        }

        if (startsThisTick >= MAX_STARTS_PER_TICK) {
            return;
        }

        final Vec3 position = new Vec3(
                packet.getX(),
                packet.getY(),
                packet.getZ()
        );

        final Quaternionf rotation =
                packet.getRotation();

        // Skip near-duplicate hits started recently at the same spot and orientation
        for (Hit other : HITS) {
            // A hit is a duplicate when it started at most 2 ticks ago, within 0.5 blocks (squared
            // distance 0.25), with nearly the same rotation. The absolute dot product is used
            // because q and -q describe the same rotation.
            if (now - other.startTick <= 2L
                    && position.distanceToSqr(other.position)
                    <= 0.25D
                    && Math.abs(rotation.dot(other.rotation))
                    >= 0.95F) {
                return;
            }
        }

        if (HITS.size() >= MAX_ACTIVE) {
            HITS.removeFirst();
        }

        HITS.add(
                new Hit(
                        position,
                        new Vec3(
                                packet.getVelocityX(),
                                packet.getVelocityY(),
                                packet.getVelocityZ()
                        ).scale(0.05D),
                        rotation,
                        packet.getScale(),
                        now
                )
        );

        // Counted only after the hit is actually stored, so rejected duplicates do not use up the
        // budget.
        startsThisTick++;
    }

    /**
     * Clears all hits and the budget whenever the level object changes, including to or from null.
     */
    private static void observeLevel(
            ClientLevel level
    ) {
        if (activeLevel == level) {
            return;
        }

        HITS.clear();
        activeLevel = level;
        budgetTick = Long.MIN_VALUE;
        startsThisTick = 0;
    }

    /**
     * Drops hits whose age reaches 22 ticks, one past the 21-tick visible window. Also drops hits
     * from a future tick, which appear if the level's game time goes backwards.
     */
    private static void prune(long now) {
        HITS.removeIf(
                hit ->
                        now - hit.startTick >= 22L
                                || now < hit.startTick
        );
    }

    /**
     * Prunes every client tick so hits expire even when nothing is rendered; a null level still
     * clears state through observeLevel.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        final ClientLevel level =
                Minecraft.getInstance().level;

        observeLevel(level);

        if (level != null) {
            prune(level.getGameTime());
        }
    }

    /**
     * Draws only in the AFTER_PARTICLES stage and only for the main camera, so other stages or
     * cameras do not draw the hits a second time.
     */
    @SubscribeEvent
    public static void render(
            RenderLevelStageEvent event
    ) {
        if (event.getStage()
                != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        final Minecraft mc = Minecraft.getInstance();

        if (event.getCamera()
                != mc.gameRenderer.getMainCamera()) {
            return;
        }

        observeLevel(mc.level);

        if (mc.level == null || HITS.isEmpty()) {
            return;
        }

        final MultiBufferSource.BufferSource buffers =
                mc.renderBuffers().bufferSource();

        final VertexConsumer vertices =
                buffers.getBuffer(
                        ShieldHitRenderType.RING
                );

        final PoseStack pose =
                event.getPoseStack();

        final Vec3 camera =
                event.getCamera().getPosition();

        // Fractional tick progress; adding it to elapsed keeps ring growth and motion smooth
        // between ticks.
        final float partial =
                event.getPartialTick()
                        .getGameTimeDeltaPartialTick(false);

        for (Hit hit : HITS) {
            final float elapsed =
                    mc.level.getGameTime()
                            - hit.startTick
                            + partial;

            // Skips hits outside the 21-tick window of the two bursts.
            if (elapsed < 0F || elapsed >= 21F) {
                continue;
            }

            // The centre moves linearly with the stored per-tick velocity and is made
            // camera-relative to match the camera-relative pose stack.
            final Vec3 center =
                    hit.position
                            .add(
                                    hit.velocityPerTick
                                            .scale(elapsed)
                            )
                            .subtract(camera);

            pose.pushPose();

            // finally keeps push and pop balanced if drawing throws, so later renderers get an
            // unchanged pose stack.
            try {
                pose.translate(
                        center.x,
                        center.y,
                        center.z
                );

                pose.mulPose(hit.rotation);

                pose.scale(
                        hit.scale.x,
                        hit.scale.y,
                        hit.scale.z
                );

                // Burst 1 is the same rings delayed by one tick. At elapsed 0.5 only burst 0
                // draws, since burst 1 has age -0.5.
                for (int burst = 0; burst < 2; burst++) {
                    final float age =
                            elapsed - burst;

                    if (age < 0F || age >= LIFETIME) {
                        continue;
                    }

                    final float progress =
                            age / LIFETIME;

                    // Full opacity until the last 3 ticks, then a linear fade. At age 18.5 this is
                    // min(1, 1.5/3) = 0.5, and times 0.85 for burst 0 gives 0.425.
                    final float alpha =
                            Math.min(
                                    1F,
                                    (LIFETIME - age) / 3F
                            )
                                    * (burst == 0
                                    ? 0.85F
                                    : 0.65F);

                    for (int layer = 0; layer < 3; layer++) {
                        // Layer 0 is the widest, and all layers grow linearly with age. At age 0
                        // the radii are 0.16, 0.11 and 0.06; at age 9 they are 1.51, 1.01 and
                        // 0.51.
                        final float radius =
                                0.010F
                                        + (3 - layer)
                                        * 0.050F
                                        * (age + 1F);

                        // Each channel starts white at progress 0 and moves toward the layer's
                        // target colour; layers 1 and 2 share a target, while layer 0 has its own.
                        final float red =
                                Mth.lerp(
                                        progress,
                                        1.000F,
                                        layer == 0
                                                ? 0.000F
                                                : 0.49019608F
                                );

                        final float green =
                                Mth.lerp(
                                        progress,
                                        1.000F,
                                        layer == 0
                                                ? 0.5411765F
                                                : 0.85490197F
                                );

                        final float blue =
                                Mth.lerp(
                                        progress,
                                        1.000F,
                                        layer == 0
                                                ? 0.96862745F
                                                : 0.99607843F
                                );

                        // The radius is divided by 0.82 before being used as the ring scale, and
                        // layer 2 is drawn at 65% of the burst alpha.
                        ring(
                                vertices,
                                pose.last().pose(),
                                radius / 0.82F,
                                red,
                                green,
                                blue,
                                alpha
                                        * (layer == 2
                                        ? 0.65F
                                        : 1F)
                        );
                    }
                }
            } finally {
                pose.popPose();
            }
        }

        // All hits share one RING buffer, which is flushed once here inside
        // AeroIEEffectRenderPolicy.renderUnlimited rather than once per hit.
        AeroIEEffectRenderPolicy.renderUnlimited(
                AeroIEPhotonRenderState.INSTANCE,
                () -> buffers.endBatch(
                        ShieldHitRenderType.RING
                )
        );
    }

    /**
     * Builds a flat annulus of SECTORS segments, each emitted as four vertices in inner, outer,
     * next outer, next inner order. The inner and outer edges sit at 0.70 and 0.974 of size.
     */
    private static void ring(
            VertexConsumer vertices,
            Matrix4f matrix,
            float size,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        final float inner = 0.70F;
        final float outer = 0.974F;

        for (int i = 0; i < SECTORS; i++) {
            vertex(
                    vertices,
                    matrix,
                    COS[i] * inner,
                    SIN[i] * inner,
                    size,
                    red,
                    green,
                    blue,
                    alpha
            );

            vertex(
                    vertices,
                    matrix,
                    COS[i] * outer,
                    SIN[i] * outer,
                    size,
                    red,
                    green,
                    blue,
                    alpha
            );

            vertex(
                    vertices,
                    matrix,
                    COS[i + 1] * outer,
                    SIN[i + 1] * outer,
                    size,
                    red,
                    green,
                    blue,
                    alpha
            );

            vertex(
                    vertices,
                    matrix,
                    COS[i + 1] * inner,
                    SIN[i + 1] * inner,
                    size,
                    red,
                    green,
                    blue,
                    alpha
            );
        }
    }

    /**
     * Places the vertex in the local XZ plane at y 0, so the hit rotation decides which way the
     * ring faces. UVs map the unscaled -1..1 coordinates onto 0..1, so they do not depend on size.
     */
    private static void vertex(
            VertexConsumer vertices,
            Matrix4f matrix,
            float x,
            float z,
            float size,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        vertices.addVertex(
                        matrix,
                        x * size,
                        0F,
                        z * size
                )
                .setUv(
                        x * 0.5F + 0.5F,
                        z * 0.5F + 0.5F
                )
                .setColor(
                        red,
                        green,
                        blue,
                        alpha
                );
    }

    /**
     * One entry more than SECTORS so ring can read index i + 1 for the last sector; entry SECTORS
     * is the angle 2π, which closes the ring at its start.
     */
    private static final float[] COS =
            new float[SECTORS + 1];

    private static final float[] SIN =
            new float[SECTORS + 1];

    static {
        // Static initialisation finishes before any static method of the class runs, so the tables
        // are filled before ring first reads them.
        for (int i = 0; i <= SECTORS; i++) {
            COS[i] =
                    (float) Math.cos(
                            i
                                    * Math.PI
                                    * 2D
                                    / SECTORS
                    );

            SIN[i] =
                    (float) Math.sin(
                            i
                                    * Math.PI
                                    * 2D
                                    / SECTORS
                    );
        }
    }

    /**
     * Snapshot of one accepted hit; startTick is the level game time when play stored it, and it
     * drives both pruning and animation age.
     */
    private record Hit(
            Vec3 position,
            Vec3 velocityPerTick,
            Quaternionf rotation,
            Vector3f scale,
            long startTick
    ) {
    }
}
