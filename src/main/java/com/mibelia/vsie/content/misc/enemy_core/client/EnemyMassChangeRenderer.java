/*
 * Shows short-lived floating labels such as "+2.5" above ships whose mass the server reports as
 * changed. accept() filters each incoming packet and formats it into a queued Notice. project()
 * runs during world rendering: it ages each notice, drops finished ones, and projects the ship's
 * center into GUI coordinates, storing the results in FRAME. draw() renders FRAME after the hotbar
 * layer and then clears it, so it depends on project() having run earlier in the same frame. All
 * state is static and is wiped by observeWorld(), which every entry point calls first.
 */
package com.mibelia.vsie.content.misc.enemy_core.client;

import com.mibelia.vsie.content.controlseat.client.HUD.HudProjection;
import com.mibelia.vsie.content.controlseat.functions.WorldMarkerPainter;
import com.mibelia.vsie.content.misc.enemy_core.EnemyMassChangeAnimation;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.network.misc.EnemyMassChangeS2CPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.joml.Vector3d;

@EventBusSubscriber(value = Dist.CLIENT, modid = "vsie", bus = EventBusSubscriber.Bus.GAME)
public final class EnemyMassChangeRenderer {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Caps both the queued notices and the per-ship tick map at 128 entries each.
     */
    private static final int MAX_LABELS = 128;
    private static final List<Notice> NOTICES = new ArrayList<>();
    private static final List<Projected> FRAME = new ArrayList<>();
    /**
     * Newest accepted packet tick per ship. Insertion order decides eviction, and re-putting an
     * existing ship does not move it, so the ship first inserted is evicted first.
     */
    private static final Map<UUID, Long> SEEN = new LinkedHashMap<>();
    /**
     * Held weakly so an unloaded level is not kept alive; observeWorld() compares it to the
     * current level by identity.
     */
    private static WeakReference<ClientLevel> world = new WeakReference<>(null);

    private EnemyMassChangeRenderer() {
    }

    /**
     * Any change of the client level object, including to or from null, clears notices, the frame
     * and the tick map, so labels never carry into another world or dimension.
     */
    private static void observeWorld() {
        if (world.get() == MC.level) return;
        NOTICES.clear();
        FRAME.clear();
        SEEN.clear();
        world = new WeakReference<>(MC.level);
    }

    public static void accept(EnemyMassChangeS2CPacket packet) {
        observeWorld();
        // Drops packets when there is no level, when the dimension differs, when the delta is zero
        // or not finite, or when any center coordinate is not finite.
        if (MC.level == null || !MC.level.dimension().location().equals(packet.dimension())
                || !Double.isFinite(packet.delta()) || packet.delta() == 0
                || !Double.isFinite(packet.center().x) || !Double.isFinite(packet.center().y)
                || !Double.isFinite(packet.center().z)) return;
        Long seen = SEEN.get(packet.ship());
        // Rejects duplicate or stale packets per ship: with 100 already accepted, ticks 100 and 99
        // are ignored and 101 passes.
        if (seen != null && seen >= packet.tick()) return;
        SEEN.put(packet.ship(), packet.tick());
        // Removes the first-inserted ship once the map exceeds 128.
        if (SEEN.size() > MAX_LABELS) SEEN.remove(SEEN.keySet().iterator().next());
        // When 128 notices are queued, the oldest one is dropped to make room.
        if (NOTICES.size() >= MAX_LABELS) NOTICES.removeFirst();
        // Values under 0.01 in magnitude keep 4 decimals, others keep 2 (HALF_UP), and then
        // trailing zeros are stripped. For example, 12.345 becomes "12.35", -3.0 becomes "-3" and
        // -0.0012345 becomes "-0.0012".
        BigDecimal text = BigDecimal.valueOf(packet.delta())
                .setScale(Math.abs(packet.delta()) < 0.01 ? 4 : 2, RoundingMode.HALF_UP)
                .stripTrailingZeros();
        // BigDecimal supplies the minus sign, so only positive deltas get an explicit "+". The
        // nanoTime stamp is the animation's start.
        NOTICES.add(new Notice(packet, (packet.delta() > 0 ? "+" : "") + text.toPlainString(), System.nanoTime()));
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Also runs every client tick, so the reset happens even while nothing is being rendered.
        observeWorld();
    }

    @SubscribeEvent
    public static void project(RenderLevelStageEvent event) {
        // Projects once per frame, only for the main camera at the AFTER_WEATHER stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER || event.getCamera() != MC.gameRenderer.getMainCamera()) return;
        observeWorld();
        // Cleared up front so labels from a previous frame are never drawn again.
        FRAME.clear();
        if (MC.level == null || NOTICES.isEmpty()) return;
        long now = System.nanoTime();
        Vec3 camera = event.getCamera().getPosition();
        int width = MC.getWindow().getGuiScaledWidth();
        int height = MC.getWindow().getGuiScaledHeight();
        Map<UUID, Vec3> centers = new HashMap<>();
        Iterator<Notice> iterator = NOTICES.iterator();
        while (iterator.hasNext()) {
            Notice notice = iterator.next();
            // Animation age in seconds, taken from the nanosecond difference since the notice
            // arrived.
            EnemyMassChangeAnimation.State animation = EnemyMassChangeAnimation.sample((now - notice.started()) / 1_000_000_000.0);
            // Expiry is checked before the hidden-GUI test, so notices keep aging and expiring
            // while the GUI is hidden or a screen is open.
            if (animation.finished()) {
                iterator.remove();
                continue;
            }
            if (MC.options.hideGui || MC.screen != null) continue;
            // Resolves each ship's center at most once per frame, even when several notices share
            // the ship.
            Vec3 center = centers.computeIfAbsent(notice.packet().ship(), id -> resolveCenter(notice.packet()));
            Vec3 offset = center.subtract(camera);
            // Skips labels more than 1024 blocks from the camera (compared squared).
            if (offset.lengthSqr() > 1024.0 * 1024.0) continue;
            HudProjection.Point point = HudProjection.point(new Vector3d(offset.x, offset.y, offset.z),
                    event.getModelViewMatrix(), event.getProjectionMatrix(), width, height);
            // Discards points that failed to project or that fall outside the scaled window.
            if (point == null || point.x() < 0 || point.x() > width || point.y() < 0 || point.y() > height) continue;
            // Scale is distance × pixelsPerWorldUnit × 0.003; for example, 20 blocks at 5 px per
            // unit gives 0.3.
            float scale = (float) (offset.length() * point.pixelsPerWorldUnit() * 0.003);
            FRAME.add(new Projected(notice.text(), point, scale, animation));
        }
    }

    /**
     * Prefers the live rendered center of the sub-level at the core block, but only if it is an
     * unremoved client sub-level with the packet's ship UUID. Otherwise it falls back to the
     * center sent in the packet.
     */
    private static Vec3 resolveCenter(EnemyMassChangeS2CPacket packet) {
        SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(MC.level, packet.core());
        if (ship instanceof ClientSubLevel client && !client.isRemoved() && client.getUniqueId().equals(packet.ship())) {
            Vec3 current = WorldMarkerPainter.resolveRenderedSubLevelCenter(client);
            if (current != null) return current;
        }
        return packet.center();
    }

    @SubscribeEvent
    public static void draw(RenderGuiLayerEvent.Post event) {
        // Labels are drawn only once per frame, after the hotbar layer.
        if (!VanillaGuiLayers.HOTBAR.equals(event.getName())) return;
        observeWorld();
        // FRAME is cleared on this early exit as well, so it never outlives its frame.
        if (MC.level == null || MC.options.hideGui || MC.screen != null || FRAME.isEmpty()) {
            FRAME.clear();
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        // Flushing before and after keeps the labels' batched text separate from other buffered
        // GUI drawing.
        graphics.flush();
        for (Projected label : FRAME) {
            int alpha = Math.round(label.animation().alpha() * 255F);
            // Skips nearly invisible labels (alpha below 4) and non-positive or NaN scales, since
            // !(x > 0) also catches NaN.
            if (alpha < 4 || !(label.scale() > 0)) continue;
            PoseStack pose = graphics.pose();
            pose.pushPose();
            pose.translate(label.point().x(), label.point().y(), 0);
            pose.scale(label.scale(), label.scale(), 1);
            // Centers the text vertically on the point, then lifts it by riseHeights line heights;
            // with lineHeight 9 and riseHeights 1, y is -13.5.
            float y = -MC.font.lineHeight * (0.5F + label.animation().riseHeights());
            // Centers the text horizontally; the color is white with the computed alpha in the top
            // byte.
            MC.font.drawInBatch(label.text(), -MC.font.width(label.text()) / 2F, y,
                    alpha << 24 | 0xFFFFFF, false, pose.last().pose(), graphics.bufferSource(),
                    Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        graphics.flush();
        FRAME.clear();
    }

    private record Notice(EnemyMassChangeS2CPacket packet, String text, long started) {
    }

    private record Projected(String text, HudProjection.Point point, float scale, EnemyMassChangeAnimation.State animation) {
    }
}
