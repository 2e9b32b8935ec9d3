/*
 * Draws the seat HUD in two places each frame. At the AFTER_PARTICLES world stage it records the
 * frame's projection, then places a panel ahead of the seat. The panel's position is in the seat's
 * block coordinates and is moved through the ship's pose into camera space, with -y scaling so
 * that panel pixels run downward like GUI text. On the GUI, after the crosshair layer, it samples
 * the smoothed velocity cue from the seat status and draws a marker or an edge arrow for each
 * nearby ship. captureCameraFrame supplies the camera position and rotation that both parts use,
 * and all state is read from ControlSeatClient.
 */
package com.mibelia.vsie.content.controlseat.client.HUD;

import com.mibelia.vsie.content.controlseat.ControlSeatCoupling;
import com.mibelia.vsie.content.controlseat.client.ControlSeatClient;
import com.mibelia.vsie.content.controlseat.vehicle.VehicleControlSeatBlock;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.integration.spawner.SpawnerShipLabel;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatStatusS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.NearbyShipsS2CPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.joml.Matrix4d;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;

/**
 * The seat HUD while seated. In the world, a panel in front of the seat turns with the ship and
 * shows the throttle, the coupling buttons and the seat's toggles. On the screen, the velocity cue
 * marks where the ship is heading, and each nearby ship gets a marker with its distance and name,
 * or an arrow at the edge when it is off screen.
 */
@EventBusSubscriber(modid = "vsie", value = Dist.CLIENT)
public final class ControlSeatWorldHudRenderer {
    /**
     * Colour for lit items and labels; DIM marks off states.
     */
    private static final int BRIGHT = 0xFFBBFF88;
    private static final int DIM = 0xB070C654;
    /** World size of one panel pixel. */
    private static final float PANEL_SCALE = 1.0F / 64.0F;
    /**
     * Matches COUPLING_MODES by index: label i names mode bit i.
     */
    private static final String[] COUPLING_LABELS = {"THR", "TRQ", "FRC"};
    private static final int[] COUPLING_MODES = {ControlSeatCoupling.THROTTLE, ControlSeatCoupling.TORQUE, ControlSeatCoupling.FORCE};
    /**
     * Smooths the velocity cue across GUI frames and is reset whenever the player is not seated.
     */
    private static final HudVelocityCue VELOCITY = new HudVelocityCue();
    /**
     * Written by captureCameraFrame each frame and used both to place the panel and to measure
     * ship distances.
     */
    private static Vec3 cameraPosition = Vec3.ZERO;
    /**
     * Updated in place and never replaced; the conjugate below writes into a new quaternion, so
     * this one stays unchanged.
     */
    private static final Quaternionf CAMERA_ROTATION = new Quaternionf();
    /**
     * The time of the previous GUI frame, or 0 before the first, which gives the cue a zero time
     * step.
     */
    private static long lastCueNanos;

    private ControlSeatWorldHudRenderer() {
    }

    /** From ControlSeatHudCameraMixin: where the camera stands and looks this frame. */
    public static void captureCameraFrame(Camera camera) {
        cameraPosition = camera.getPosition();
        CAMERA_ROTATION.set(camera.rotation());
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The projection is captured before the seat checks, so it runs every frame whether the
        // player is seated or not.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        HudFrameProjection.capture(event);
        Minecraft minecraft = Minecraft.getInstance();
        BlockPos seat = ControlSeatClient.seat;
        // input is required because drawPanel reads its throttle and modes.
        if (seat == null || minecraft.level == null || ControlSeatClient.input == null) return;
        BlockState state = minecraft.level.getBlockState(seat);
        // Without a FACING property there is no forward to place the panel along.
        if (!state.hasProperty(BlockStateProperties.FACING)) return;
        Direction facing = state.getValue(BlockStateProperties.FACING);
        // A vehicle seat's forward is the opposite of its FACING.
        if (state.getBlock() instanceof VehicleControlSeatBlock) facing = facing.getOpposite();
        // A unit step along the facing; for example, NORTH gives (0, 0, -1).
        Vector3d forward = new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        // The panel floats a block and a half ahead of the seat, facing back at the pilot.
        Vector3d anchor = new Vector3d(seat.getX() + 0.5, seat.getY() + 1.2, seat.getZ() + 0.5).fma(1.5, forward);
        // The panel normal is the seat's backward direction, so the panel faces the pilot; a null
        // pose means the panel can't be placed this frame, and nothing is drawn.
        Matrix4d pose = ControlSeatHudTransform.cameraRelative(shipToWorld(ServerShipUtils.getSubLevelAtBlockPos(minecraft.level, seat)),
                anchor, forward.negate(), new Vector3d(cameraPosition.x, cameraPosition.y, cameraPosition.z));
        // The scale makes one panel pixel 1/64 of a block and flips y so that it runs down.
        if (pose != null) drawPanel(minecraft.font, new Matrix4f(pose).scale(PANEL_SCALE, -PANEL_SCALE, PANEL_SCALE));
    }

    /** Plot to world for a ship; the identity for a seat that stands in the world. */
    private static Matrix4d shipToWorld(SubLevel ship) {
        if (ship == null) return new Matrix4d();
        Pose3d pose = ship.logicalPose();
        // Applied to a point from right to left: subtract the rotation point, scale, rotate, then
        // move to the pose position.
        return new Matrix4d().translate(pose.position()).rotate(pose.orientation()).scale(pose.scale())
                .translate(new Vector3d(pose.rotationPoint()).negate());
    }

    /** Panel pixels, y down, centred on the anchor: the throttle, then the coupling buttons, then the toggles. */
    private static void drawPanel(Font font, Matrix4f matrix) {
        int throttle = ControlSeatClient.input.throttle();
        int modes = ControlSeatClient.input.modes();
        String throttleText = "THR " + throttle + "%";
        // Half the text width; drawing from throttleRight - width centres the text. For example, a
        // width of 41 gives throttleRight 20 and a left edge of -21.
        int throttleRight = font.width(throttleText) / 2;
        text(font, matrix, throttleText, throttleRight - font.width(throttleText), -24, BRIGHT);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // The edge softness in panel units shrinks as the GUI scale grows; for example, scale 2
        // gives 0.625.
        float fade = (float) (1.25 / Minecraft.getInstance().getWindow().getGuiScale());
        // The throttle badge lights for any nonzero throttle, including reverse.
        box(buffer, matrix, CouplingHudLayout.throttleBadgeX(throttleRight, font.width(throttleText)), -24, throttle != 0, fade);

        int[] widths = new int[COUPLING_LABELS.length];
        int total = 0;
        // Buttons sit edge to edge, so total is the full row width.
        for (int i = 0; i < widths.length; i++) total += widths[i] = CouplingHudLayout.buttonWidth(font.width(COUPLING_LABELS[i]));
        // Centres the row on the anchor; for example, widths 30, 30 and 30 give a total of 90 and
        // a first left edge of -45.
        int left = -total / 2;
        for (int i = 0; i < widths.length; i++) {
            int center = left + widths[i] / 2;
            // A button is lit when its mode bit is set in the reported modes.
            boolean on = (modes & COUPLING_MODES[i]) != 0;
            outline(buffer, matrix, left, -6, left + widths[i], 8, on ? BRIGHT : DIM, fade);
            box(buffer, matrix, CouplingHudLayout.badgeX(center, widths[i]), -3, on, fade);
            text(font, matrix, COUPLING_LABELS[i], CouplingHudLayout.labelLeft(center, widths[i], font.width(COUPLING_LABELS[i])), -3,
                    on ? BRIGHT : DIM);
            left += widths[i];
        }

        ControlSeatStatusS2CPacket status = ControlSeatClient.status;
        if (status != null) {
            String[] names = {"FA", "TA", "AG", "AL"};
            boolean[] on = {status.forceAssist(), status.torqueAssist(), status.antigravity(), status.autoLevel()};
            // The four toggle labels start at the row's left edge and step by a quarter of the row
            // width; with a total of 90, integer division gives a step of 22 and x values of -45,
            // -23, -1 and 21.
            for (int i = 0; i < names.length; i++) text(font, matrix, names[i], -total / 2 + i * (total / 4), 14, on[i] ? BRIGHT : DIM);
        }
        // All outline and badge quads go up in one draw; text is queued in the shared buffer
        // source instead.
        draw(buffer);
    }

    private static void text(Font font, Matrix4f matrix, String text, int x, int y, int color) {
        // SEE_THROUGH keeps the text visible through blocks between the camera and the panel.
        font.drawInBatch(text, x, y, color, false, matrix, Minecraft.getInstance().renderBuffers().bufferSource(),
                Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
    }

    private static void outline(BufferBuilder buffer, Matrix4f matrix, float minX, float minY, float maxX, float maxY, int color, float fade) {
        // Four edges of width 0.66 meet at the corners to make a rectangle.
        HudAntialiasing.line(buffer, matrix, new Vector3f(minX, minY, 0), new Vector3f(maxX, minY, 0), 0.66F, fade, color);
        HudAntialiasing.line(buffer, matrix, new Vector3f(maxX, minY, 0), new Vector3f(maxX, maxY, 0), 0.66F, fade, color);
        HudAntialiasing.line(buffer, matrix, new Vector3f(maxX, maxY, 0), new Vector3f(minX, maxY, 0), 0.66F, fade, color);
        HudAntialiasing.line(buffer, matrix, new Vector3f(minX, maxY, 0), new Vector3f(minX, minY, 0), 0.66F, fade, color);
    }

    /** A badge: filled when on, an outline when off. */
    private static void box(BufferBuilder buffer, Matrix4f matrix, int x, int y, boolean on, float fade) {
        int size = CouplingHudLayout.BADGE_SIZE;
        if (on) {
            // A filled badge is a single line through the middle, as thick as the badge is tall,
            // so it covers the whole square.
            HudAntialiasing.line(buffer, matrix, new Vector3f(x, y + size / 2.0F, 0), new Vector3f(x + size, y + size / 2.0F, 0), size, fade, BRIGHT);
        } else {
            outline(buffer, matrix, x, y, x + size, y + size, DIM, fade);
        }
    }

    private static void draw(BufferBuilder buffer) {
        // Blending is on for the soft edges, and culling is off so the quads show from either
        // side.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // If building or drawing throws, the finally block still turns culling back on and
        // blending off.
        try {
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        } finally {
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /** The screen part, over the crosshair: the velocity cue and the ship markers. */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Drawing after the crosshair layer puts the HUD on top of it.
        if (!event.getName().equals(VanillaGuiLayers.CROSSHAIR)) return;
        if (ControlSeatClient.seat == null) {
            // Resetting while not seated means the next seating starts the cue fresh.
            VELOCITY.reset();
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        long now = System.nanoTime();
        ControlSeatStatusS2CPacket status = ControlSeatClient.status;
        if (status != null) {
            // The time step is in seconds; for example, 16,666,667 ns between frames gives about
            // 0.0167 s.
            Vector3dc velocity = VELOCITY.sample(new Vector3d(status.velocity().x, status.velocity().y, status.velocity().z),
                    lastCueNanos == 0L ? 0.0 : (now - lastCueNanos) * 1.0e-9);
            // A squared length at or below 1e-8, which is a speed of 1e-4, has no usable
            // direction, so no cue is drawn.
            HudProjection.Point cue = velocity.lengthSquared() > 1.0e-8 ? HudFrameProjection.direction(velocity, width, height) : null;
            if (cue != null) {
                BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
                HudAntialiasing.arc(buffer, graphics.pose().last().pose(), cue.x(), cue.y(), 5.0F, 0.66F, 0.0, Math.PI * 2.0,
                        (float) (1.25 / Minecraft.getInstance().getWindow().getGuiScale()), BRIGHT);
                draw(buffer);
            }
        }
        // Updated even when status is null, so the next time step covers only one frame.
        lastCueNanos = now;
        Font font = Minecraft.getInstance().font;
        for (NearbyShipsS2CPacket.Ship ship : ControlSeatClient.nearbyShips) {
            // The distance is measured from the camera, not from the seat.
            double distance = ship.center().distanceTo(cameraPosition);
            SpawnerShipLabel label = SpawnerShipLabel.from(ship.scan());
            // A label built from the ship's scan supplies its own lines; otherwise the lines are
            // the distance with one decimal, such as "123.4 m", followed by the name.
            List<String> lines = label != null ? label.lines(distance, ship.name())
                    : List.of(String.format(Locale.ROOT, "%.1f m", distance), ship.name());
            HudProjection.Point point = HudFrameProjection.point(ship.center(), width, height);
            // On screen, inclusive of the edges: the lines go 6 pixels to the right of the point
            // and are spaced by the line height plus one pixel.
            if (point != null && point.x() >= 0 && point.x() <= width && point.y() >= 0 && point.y() <= height) {
                for (int i = 0; i < lines.size(); i++) {
                    graphics.drawString(font, lines.get(i), (int) point.x() + 6, (int) point.y() - 4 + i * (font.lineHeight + 1), BRIGHT, true);
                }
                continue;
            }
            // Off screen: the arrow points the ship's way as seen from the camera (x right, y up, z back).
            Vector3f view = CAMERA_ROTATION.conjugate(new Quaternionf()).transform(new Vector3f(
                    (float) (ship.center().x - cameraPosition.x), (float) (ship.center().y - cameraPosition.y),
                    (float) (ship.center().z - cameraPosition.z)));
            // The projection said off screen already, so a zero w skips the layout's own in-view test.
            TargetIndicatorLayout.Placement placement = TargetIndicatorLayout.place(view.x, view.y, 0.0, width, height);
            // Skips ships the layout can't place, and ships at the camera, whose direction can't
            // be normalised.
            if (placement == null || view.lengthSquared() < 1.0e-12F) continue;
            List<Component> rows = new ArrayList<>();
            lines.forEach(line -> rows.add(Component.literal(line)));
            // y is negated so the direction matches the screen, where y runs down.
            OffscreenTargetRenderer.render(graphics, placement, new Vector3f(view.x, -view.y, view.z).normalize(), rows);
        }
    }
}
