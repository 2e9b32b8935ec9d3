/*
 * Keeps the client's copy of the pilot's seat state and turns keys and mouse motion into packets
 * for the server. seated() is called with a seat position or with null; it resets the virtual
 * stick, takes a new mouse baseline and forgets the remembered throttle. After that, the render
 * hook feeds each frame's mouse movement into MOUSE and, once the send interval has passed, sends
 * one input packet with the keys, coupling modes, throttle, stick and steering settings. The tick
 * hook drains the toggle, coupling and warp key presses every tick, and acts on them only while
 * seated. The HUD renderer reads seat, input, status and nearbyShips from here.
 */
package com.mibelia.vsie.content.controlseat.client;

import com.mibelia.vsie.config.SeatControlClientConfig;
import com.mibelia.vsie.content.controlseat.ControlSeatCoupling;
import com.mibelia.vsie.content.controlseat.SeatMouseInput;
import com.mibelia.vsie.content.controlseat.SeatSteeringSettings;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatC2SPacket;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatInputC2SPacket;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatWarpCancelC2SPacket;
import com.mibelia.vsie.network.controlseat.C2S.ControlSeatWarpTargetC2SPacket;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatInputS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.ControlSeatStatusS2CPacket;
import com.mibelia.vsie.network.controlseat.S2C.NearbyShipsS2CPacket;
import com.mibelia.vsie.registries.ModNetworking;
import com.mibelia.vsie.registries.vsieKeyMappings;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The pilot's side of a control seat: what the server said about the seat, and the input sent
 * back while seated. Each frame the mouse moves the virtual stick; the stick and the held keys go
 * to the server at most every sendIntervalMillis.
 */
@EventBusSubscriber(modid = "vsie", value = Dist.CLIENT)
public final class ControlSeatClient {
    /** The seat the player flies, or null when not seated. */
    public static BlockPos seat;
    /**
     * The seat input as the server last reported it; its throttle seeds the local throttle on the
     * first send after sitting down, and the HUD panel draws nothing while it is null.
     */
    public static ControlSeatInputS2CPacket input;
    /**
     * The seat's last reported status; cleared only when the player leaves the seat.
     */
    public static ControlSeatStatusS2CPacket status;
    /**
     * Starts as an empty list and is reset to one, so the stream in lookedAtShip and the HUD loop
     * never meet null.
     */
    public static List<NearbyShipsS2CPacket.Ship> nearbyShips = List.of();

    /** Only the coupling modes are used here; keys go to the server's coupling. */
    private static final ControlSeatCoupling COUPLING = new ControlSeatCoupling();
    /**
     * The virtual stick; it collects mouse movement between sends and is reset on every seat
     * change.
     */
    private static final SeatMouseInput MOUSE = new SeatMouseInput();
    /**
     * The cursor position at the last read, so each frame adds only the movement made since then.
     */
    private static double mouseX;
    private static double mouseY;
    /**
     * The System.nanoTime of the last input send.
     */
    private static long lastSentNanos;
    /** The throttle the player set: the seat's as first reported after sitting down; a held drive key only overrides it. */
    private static Integer throttle;

    static {
        // Throttle coupling starts on; seated() never resets COUPLING, so the modes the player
        // chose carry over from one seat to the next.
        COUPLING.setModes(ControlSeatCoupling.THROTTLE);
    }

    private ControlSeatClient() {
    }

    /** The server seated the player (a seat position) or let them off (null): the stick starts centred either way. */
    public static void seated(BlockPos position) {
        seat = position;
        MOUSE.reset();
        throttle = null;
        Minecraft minecraft = Minecraft.getInstance();
        // Taking the cursor position here keeps any movement made off the seat out of the first
        // frame's delta.
        mouseX = minecraft.mouseHandler.xpos();
        mouseY = minecraft.mouseHandler.ypos();
        // Backdating by one second makes the first frame's send due at once for any interval up to
        // a second; for example, with a 50 ms interval the gap is 1,000,000,000 ns against a
        // required 50,000,000.
        lastSentNanos = System.nanoTime() - 1_000_000_000L;
        // Sitting down keeps input, status and nearbyShips as they are; only leaving the seat
        // clears them.
        if (position == null) {
            input = null;
            status = null;
            nearbyShips = List.of();
        }
    }

    /** Leaving the server leaves the seat too. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        seated(null);
    }

    /** Each tick the seat keys' presses are used up; on foot they are dropped, so none fires when the player sits. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Each toggle key becomes a ControlSeatC2SPacket carrying that flag, which the server acts
        // on.
        toggle(vsieKeyMappings.SEAT_FORCE_ASSIST, ControlSeatC2SPacket.FORCE_ASSIST);
        toggle(vsieKeyMappings.SEAT_TORQUE_ASSIST, ControlSeatC2SPacket.TORQUE_ASSIST);
        toggle(vsieKeyMappings.SEAT_ANTIGRAVITY, ControlSeatC2SPacket.ANTIGRAVITY);
        toggle(vsieKeyMappings.SEAT_AUTO_LEVEL, ControlSeatC2SPacket.AUTO_LEVEL);
        while (vsieKeyMappings.SEAT_THROTTLE_COUPLING.consumeClick()) if (seat != null) COUPLING.toggle(ControlSeatCoupling.THROTTLE);
        while (vsieKeyMappings.SEAT_TORQUE_COUPLING.consumeClick()) if (seat != null) COUPLING.toggle(ControlSeatCoupling.TORQUE);
        while (vsieKeyMappings.SEAT_FORCE_COUPLING.consumeClick()) if (seat != null) COUPLING.toggle(ControlSeatCoupling.FORCE);
        // Each warp press aims at the ship closest to the look direction; when the player is not
        // seated or no ship is near, nothing is sent, but the press is still used up.
        while (vsieKeyMappings.SEAT_WARP.consumeClick()) {
            Vec3 target = seat == null ? null : lookedAtShip();
            if (target != null) ModNetworking.sendToServer(new ControlSeatWarpTargetC2SPacket(target));
        }
        while (vsieKeyMappings.SEAT_WARP_CANCEL.consumeClick()) if (seat != null) ModNetworking.sendToServer(new ControlSeatWarpCancelC2SPacket());
    }

    /** The middle of the nearby ship closest to where the camera looks, or null when none is near. */
    private static Vec3 lookedAtShip() {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // A unit vector along the camera's view, built from its pitch and yaw.
        Vec3 look = Vec3.directionFromRotation(camera.getXRot(), camera.getYRot());
        // Ships are ranked by the cosine of the angle between the look and the direction to each
        // centre, so the smallest angle wins whatever the distance; for example, a ship 10° off at
        // 500 m beats one 30° off at 20 m.
        return nearbyShips.stream().map(NearbyShipsS2CPacket.Ship::center)
                .max(Comparator.comparingDouble(center -> center.subtract(camera.getPosition()).normalize().dot(look))).orElse(null);
    }

    /**
     * Every queued press sends its own packet, so two presses in one tick toggle the flag twice.
     */
    private static void toggle(KeyMapping key, int toggle) {
        while (key.consumeClick()) if (seat != null) ModNetworking.sendToServer(new ControlSeatC2SPacket(toggle));
    }

    /** Once a frame: the mouse moves the stick, and the input goes out when the send interval has passed. */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only one stage is used, so the mouse is read once a frame; off the seat nothing is read,
        // and seated() takes a new baseline later.
        if (seat == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.getInstance();
        SeatMouseInput.Settings settings = SeatControlClientConfig.mouseSettings();
        // The movement since the last frame, in window pixels.
        MOUSE.addDelta(minecraft.mouseHandler.xpos() - mouseX, minecraft.mouseHandler.ypos() - mouseY, settings);
        mouseX = minecraft.mouseHandler.xpos();
        mouseY = minecraft.mouseHandler.ypos();
        long now = System.nanoTime();
        // The stick is sampled every frame, but only the sample taken when the interval has passed
        // is sent.
        SeatMouseInput.Axes axes = MOUSE.sampleAt(now, settings);
        // The interval is in milliseconds; 50 ms is 50,000,000 ns, and a frame before that returns
        // after only updating the stick.
        if (now - lastSentNanos < SeatControlClientConfig.sendIntervalMillis() * 1_000_000L) return;
        lastSentNanos = now;
        SeatSteeringSettings steering = SeatControlClientConfig.steeringSettings();
        // The first send after an input report takes the server's throttle, and later sends keep
        // that value until the next seated(); before any report, 0 is sent.
        if (throttle == null && input != null) throttle = input.throttle();
        // One packet carries everything at once: the held keys, the coupling modes, the throttle,
        // the stick yaw and pitch as floats, and the pilot's steering settings.
        ModNetworking.sendToServer(new ControlSeatInputC2SPacket(vsieKeyMappings.SEAT_THROTTLE_UP.isDown(),
                vsieKeyMappings.SEAT_THROTTLE_DOWN.isDown(), vsieKeyMappings.SEAT_ROLL_LEFT.isDown(), vsieKeyMappings.SEAT_ROLL_RIGHT.isDown(),
                vsieKeyMappings.SEAT_FORCE_HOLD.isDown(), vsieKeyMappings.SEAT_TORQUE_HOLD.isDown(), COUPLING.modes(),
                throttle == null ? 0 : throttle, (float) axes.yaw(), (float) axes.pitch(),
                steering.yawDegrees(), steering.pitchDegrees(), steering.rollDegrees(), steering.response()));
    }
}
