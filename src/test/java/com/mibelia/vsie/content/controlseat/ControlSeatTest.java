/*
 * Flies a small assembled ship from a control seat with a hosted client and server. seated builds
 * a stone deck, places seat and thruster from their items while the player looks a given way,
 * assembles the ship and sits the player on it. The tests then hold the shared seat key mappings
 * and move the client mouse. They read the ship's velocity, the seat's server data, the HUD text
 * and meshes, and the warp effects. frames spaces ticks by real time so client input goes out, and
 * releaseKeys clears every key and the mouse after each test, because the mappings are static and
 * outlive a test.
 */
package com.mibelia.vsie.content.controlseat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.client.ControlSeatClient;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;
import com.mibelia.vsie.content.thruster.ThrusterTest;
import com.mibelia.vsie.content.controlseat.server.ControlSeatServerData;
import com.mibelia.vsie.content.warpprojectile.WarpProjecTileEntity;
import com.lowdragmc.photon.client.fx.FXRuntime;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.registries.vsieEntityTypes;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.Entity;
import com.mibelia.vsie.registries.vsieItems;
import com.mibelia.vsie.registries.vsieKeyMappings;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import com.mojang.blaze3d.vertex.BufferUploader;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.gui.Font;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Ships;

public class ControlSeatTest {
    /**
     * Set by seated, or directly by tests that skip it, and read by helpers such as settledYaw and
     * press.
     */
    private Host host;
    private ServerSubLevel ship;
    private BlockPos seat;

    /**
     * A ship of a stone deck with a seat in its middle and a thruster behind it (fuelled or not), both placed from their
     * items by a player looking ahead; the player seated.
     */
    private ControlSeatBlockEntity seated(boolean fuelled, Direction ahead) {
        // The server is started on every call, including once per direction in the flight test.
        host = Host.get();
        host.startServer();
        ServerLevel level = host.overworld();
        ServerPlayer player = host.player();
        // The deck is 3 by 3 at y 9, spanning x -1 to 1 and z 3 to 5, and the seat stands on its
        // centre.
        for (int x = -1; x <= 1; x++) for (int z = 3; z <= 5; z++) level.setBlockAndUpdate(new BlockPos(x, 9, z), Blocks.STONE.defaultBlockState());
        BlockPos seatAt = new BlockPos(0, 10, 4);
        // The thruster goes one cell behind the seat. The yaw set next is atan2(-stepX, stepZ) in
        // degrees, so north (0,-1) gives 180 and east (1,0) gives -90.
        BlockPos thrusterAt = seatAt.relative(ahead.getOpposite());
        // Yaw 0 looks south, 90 west.
        player.setYRot((float) Math.toDegrees(Math.atan2(-ahead.getStepX(), ahead.getStepZ())));
        // Each item is used on the top face of the block beneath its cell. Both stacks are used
        // up, which is why the hand must be empty.
        ThrusterTest.place(player, vsieItems.CONTROL_SEAT.get(), seatAt.below(), Direction.UP);
        ThrusterTest.place(player, vsieItems.BASIC_THRUSTER.get(), thrusterAt.below(), Direction.UP);
        assertTrue(player.getMainHandItem().isEmpty());
        // The assembly box covers the deck and the layer above it. After assembly the blocks live
        // at plot positions, so seat and thruster are looked up through Ships.plotPos.
        ship = Ships.assemble(level, new BlockPos(-1, 9, 3), new BlockPos(1, 10, 5), "Skiff");
        seat = Ships.plotPos(ship, seatAt);
        // Fuel is poured in through the thruster's top face, 200 units of the fluid the thruster
        // tests use.
        if (fuelled) level.getCapability(Capabilities.FluidHandler.BLOCK, Ships.plotPos(ship, thrusterAt), Direction.UP)
                .fill(new FluidStack(ThrusterTest.FUEL, 200), IFluidHandler.FluidAction.EXECUTE);
        host.tick(1);
        // CONSUME is the server's answer for a successful seat use that mounts the player.
        assertEquals(InteractionResult.CONSUME, ThrusterTest.useOn(player, seat, Direction.UP));
        // The client hears it sits before the pilot presses seat keys.
        host.tick(2);
        return (ControlSeatBlockEntity) level.getBlockEntity(seat);
    }

    @Test
    void seatAndThrusterPlacedFromTheirItemsFlyTheWayThePlayerLooked() throws InterruptedException {
        // The same check runs for east and north, each on a fresh seated setup.
        for (Direction ahead : List.of(Direction.EAST, Direction.NORTH)) {
            seated(true, ahead);
            vsieKeyMappings.SEAT_THROTTLE_UP.setDown(true);
            frames(host, 5);
            vsieKeyMappings.SEAT_THROTTLE_UP.setDown(false);
            // The push above the centre of mass pitches the ship up too; it travels ahead.
            Vector3dc velocity = ship.getLinearVelocity();
            // Only the horizontal velocity is compared, because the pitch adds vertical speed.
            assertEquals(ahead, Direction.getNearest(velocity.x(), 0, velocity.z()), velocity::toString);
        }
    }

    @Test
    void placingIntoATakenCellPlacesNothingAndKeepsTheItem() {
        host = Host.get();
        host.startServer();
        BlockPos stone = new BlockPos(0, 9, 0);
        host.overworld().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        host.overworld().setBlockAndUpdate(stone.east(), Blocks.STONE.defaultBlockState());
        // The cell east of the first stone is stone too, so the seat has nowhere to go.
        ThrusterTest.place(host.player(), vsieItems.CONTROL_SEAT.get(), stone, Direction.EAST);
        assertTrue(host.overworld().getBlockState(stone.east()).is(Blocks.STONE));
        assertEquals(1, host.player().getMainHandItem().getCount());
    }

    /** Frames as the game draws them, spaced past the input send interval. */
    public static void frames(Host host, int count) throws InterruptedException {
        // Sleeping before each tick lets real time pass, which ticking alone does not advance.
        for (int i = 0; i < count; i++) {
            Thread.sleep(30);
            host.tick(1);
        }
    }

    @AfterEach
    void releaseKeys() {
        // Key states live in static mappings, so any key left down here would carry into the next
        // test.
        host.client().options.keyMappings.forEach(key -> key.setDown(false));
        host.client().mouseHandler.setPosition(0, 0);
    }

    @Test
    void sitFlyAndGetOff() throws InterruptedException {
        ControlSeatBlockEntity seatEntity = seated(true, Direction.NORTH);
        ServerPlayer player = host.player();
        // Sitting puts the player on a ControlSeatMountEntity. Two frames later the client's
        // ControlSeatClient.seat names the same seat position.
        assertInstanceOf(ControlSeatMountEntity.class, player.getVehicle());
        frames(host, 2);
        assertEquals(seat, ControlSeatClient.seat);

        vsieKeyMappings.SEAT_THROTTLE_UP.setDown(true);
        frames(host, 3);
        // Three frames with throttle up bring the server throttle to 100, and the fuelled thruster
        // moves the ship north.
        assertEquals(100, seatEntity.getControlSeatData().getThrottle());
        // The thruster pushes the ship forward, north.
        double speed = -ship.getLinearVelocity().z();
        assertTrue(speed > 0, "pushed north: " + ship.getLinearVelocity());
        vsieKeyMappings.SEAT_THROTTLE_UP.setDown(false);
        frames(host, 3);
        int eased = seatEntity.getControlSeatData().getThrottle();
        // Three frames of easing at 5 a tick give 85, and the range 80 to 99 allows for timing.
        assertTrue(eased < 100 && eased >= 80, "eases back by 5 a tick: " + eased);
        // Once the throttle is back to zero, the ship is set still and level again for the steering.
        frames(host, 20);
        // Once the throttle reads 0, pose and velocity are reset by hand so the yaw test starts
        // level and from rest.
        assertEquals(0, seatEntity.getControlSeatData().getThrottle());
        Vector3dc at = ship.logicalPose().position();
        Ships.setPose(ship, new Vec3(at.x(), at.y(), at.z()), new Quaterniond());
        Ships.setVelocity(ship, new Vector3d(), new Vector3d());

        // A full stick to the right: the ship yaws right (about -y) up to the 75 degree default.
        host.client().mouseHandler.setPosition(400, 0);
        // x = 400 is full stick right. After 12 frames the yaw rate settles at -75 degrees per
        // second, within 0.02 rad/s.
        frames(host, 12);
        assertEquals(-Math.toRadians(75), ship.getAngularVelocity().y(), 0.02);
        // Centred stick, no torque assist: the turn goes on.
        host.client().mouseHandler.setPosition(0, 0);
        // Without assist, the centred stick leaves the 75 degree turn going.
        frames(host, 4);
        assertEquals(-Math.toRadians(75), ship.getAngularVelocity().y(), 0.02);
        // With torque assist the ship holds its attitude: the turn stops.
        vsieKeyMappings.SEAT_TORQUE_ASSIST.setDown(true);
        frames(host, 16);
        // Holding the assist key sets istorqueassiston in the server data, and 16 frames bring the
        // yaw rate back to 0.
        assertTrue(seatEntity.getControlSeatData().istorqueassiston);
        assertEquals(0.0, ship.getAngularVelocity().y(), 0.01);

        // The player gets off while throttle up and a full stick are still held. Leaving must
        // clear them: throttle 0, zero axes, no player, no client seat, and the mount entity
        // removed.
        vsieKeyMappings.SEAT_THROTTLE_UP.setDown(true);
        host.client().mouseHandler.setPosition(400, 0);
        frames(host, 2);
        player.stopRiding();
        frames(host, 3);
        assertNull(seatEntity.getControlSeatData().getPlayer());
        assertNull(ControlSeatClient.seat);
        assertEquals(0, seatEntity.getControlSeatData().getThrottle());
        assertEquals(0.0, seatEntity.getControlSeatData().axes.length());
        host.overworld().getAllEntities().forEach(entity -> assertFalse(entity instanceof ControlSeatMountEntity));

        // Torque assist pressed on foot is dropped: sitting down again leaves it on.
        vsieKeyMappings.SEAT_TORQUE_ASSIST.setDown(false);
        vsieKeyMappings.SEAT_TORQUE_ASSIST.setDown(true);
        // The key is released and pressed again while on foot. Six frames after sitting again,
        // istorqueassiston is still on, so that press did not flip it.
        frames(host, 2);
        assertEquals(InteractionResult.CONSUME, ThrusterTest.useOn(player, seat, Direction.UP));
        frames(host, 6);
        assertTrue(seatEntity.getControlSeatData().istorqueassiston);
    }

    /** Holds the mouse at x until the assisted yaw rate settles, and returns it in degrees per second. */
    private double settledYaw(double x) throws InterruptedException {
        // Twenty spaced frames let the assisted rate settle. The sign is flipped so that a turn to
        // the right reads positive.
        host.client().mouseHandler.setPosition(x, 0);
        frames(host, 20);
        return -Math.toDegrees(ship.getAngularVelocity().y());
    }

    @Test
    void clientSettingsChangeHowTheSameMouseMoveTurnsTheShip() throws Exception {
        seated(false, Direction.NORTH);
        vsieKeyMappings.SEAT_TORQUE_ASSIST.setDown(true);
        // Two frames let the assist key reach the server. The 200 case below is half the 400-unit
        // full scale, so it expects 75 times curve(0.5, 0.005, 1.15), within one degree per
        // second.
        frames(host, 2);
        // Half the 400-unit full scale: 0.5 through the 1.15 curve, of 75 degrees per second.
        assertEquals(75.0 * SeatMouseInput.curve(0.5, 0.005, 1.15), settledYaw(200), 1.0);
        // 20 of 400 is 0.05, past the 0.005 dead zone, so the ship turns. Settling at 0 afterwards
        // leaves it at rest before the settings change.
        assertTrue(settledYaw(20) > 1.0, "a small move is past the default dead zone");
        settledYaw(0);

        // The client config is edited in place and restored in finally, so a failed assertion
        // can't leave the changed settings for later tests.
        Path file = host.gameDir().resolve("config").resolve("aeroie-client.toml");
        String written = Files.readString(file);
        try {
            Files.writeString(file, written.replace("yawSensitivity = 1.0", "yawSensitivity = 2.0")
                    .replace("maxYawDegreesPerSecond = 75.0", "maxYawDegreesPerSecond = 40.0")
                    .replace("deadzone = 0.005", "deadzone = 0.15"));
            // After the reload, sensitivity 2 doubles the 0.5 input from 200 to 1.0, which is full
            // input, so the turn settles at the new 40 cap.
            host.reloadConfigs();
            // Twice as sensitive: the same move is full input, at the new 40 degree rate.
            assertEquals(40.0, settledYaw(200), 1.0);
            settledYaw(0);
            // 20 gives 0.05, or 0.1 after doubling, and both are inside the new 0.15 dead zone, so
            // the ship doesn't turn.
            assertEquals(0.0, settledYaw(20), 0.5);
        } finally {
            Files.writeString(file, written);
            host.reloadConfigs();
        }
    }

    public static Font.Drawn drawn(List<Font.Drawn> texts, String text) {
        // When no match is found, the error lists every drawn string, which shows what the HUD did
        // draw.
        return texts.stream().filter(drawn -> drawn.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not drawn in " + texts.stream().map(Font.Drawn::text).toList()));
    }

    @Test
    void hudShowsThrottleCouplingVelocityAndNearbyShips() throws InterruptedException {
        seated(false, Direction.NORTH);
        ServerLevel level = host.overworld();
        // Ahead (north) a raider, behind (south-east) a hulk (a Spawner ship's label lines: SpawnerTest).
        level.setBlockAndUpdate(new BlockPos(0, 10, -60), Blocks.STONE.defaultBlockState());
        Ships.assemble(level, new BlockPos(0, 10, -60), new BlockPos(0, 10, -60), "Raider");
        level.setBlockAndUpdate(new BlockPos(40, 10, 60), Blocks.STONE.defaultBlockState());
        Ships.assemble(level, new BlockPos(40, 10, 60), new BlockPos(40, 10, 60), "Hulk");
        // The pilot looks ahead, along the seat; the ship flies that way.
        host.player().setYRot(180.0F);
        // A velocity of 10 north sets the heading that the velocity cue follows, matching where
        // the pilot looks.
        Ships.setVelocity(ship, new Vector3d(0, 0, -10), new Vector3d());
        vsieKeyMappings.SEAT_THROTTLE_UP.setDown(true);
        vsieKeyMappings.SEAT_TORQUE_COUPLING.setDown(true);
        frames(host, 6);
        // Both the font and mesh buffers are drained, so only the single following frame's text
        // and meshes are read.
        host.client().font.drainDrawn();
        BufferUploader.drainDrawn();
        frames(host, 1);
        List<Font.Drawn> texts = host.client().font.drainDrawn();

        // The panel stands in the world ahead of the seat, facing the pilot.
        Font.Drawn throttle = drawn(texts, "THR 100%");
        // Text positions are relative to the camera, so the camera is added back. The panel must
        // then sit 1.5 blocks north of the seat centre, within 0.6.
        Vector3f panel = throttle.pose().transformPosition(new Vector3f(throttle.x(), throttle.y(), 0));
        Vec3 seatWorld = Ships.worldPoint(ship, Vec3.atCenterOf(seat));
        Vec3 camera = host.client().gameRenderer.getMainCamera().getPosition();
        assertEquals(seatWorld.z - 1.5, camera.z + panel.z, 0.6);
        // TRQ and FRC are drawn in two different fixed colours, with TRQ's taken while the torque
        // coupling key is held.
        assertEquals(0xFFBBFF88, drawn(texts, "TRQ").color());
        assertEquals(0xB070C654, drawn(texts, "FRC").color());

        int width = host.client().getWindow().getGuiScaledWidth();
        int height = host.client().getWindow().getGuiScaledHeight();
        // The meshes' middles: the velocity cue circles the middle of the screen, where the ship is heading.
        List<Vector3f> meshes = BufferUploader.drainDrawn().stream().map(mesh -> mesh.vertices().stream()
                .map(vertex -> new Vector3f(vertex.x, vertex.y, 0)).reduce(new Vector3f(), Vector3f::add).div(mesh.vertices().size())).toList();
        // Each mesh is reduced to the mean of its vertices' screen x and y. Because the ship flies
        // straight ahead, one middle must lie within a pixel of the screen centre.
        assertTrue(meshes.stream().anyMatch(middle -> Math.abs(middle.x - width / 2.0) < 1.0 && Math.abs(middle.y - height / 2.0) < 1.0));

        // The raider is on screen, marked with its distance and name.
        Font.Drawn raiderName = drawn(texts, "Raider");
        // The raider is straight ahead, so its name starts 6 gui pixels right of centre, within 2.
        assertEquals(width / 2.0 + 6, raiderName.pose().transformPosition(new Vector3f(raiderName.x(), raiderName.y(), 0)).x, 2.0);
        // The hulk is behind and to the right: an arrow near the middle points down and right.
        Font.Drawn hulk = drawn(texts, "Hulk");
        Vector3f hulkAt = hulk.pose().transformPosition(new Vector3f(hulk.x(), hulk.y(), 0));
        assertTrue(hulkAt.x > width / 2.0 && hulkAt.y > height / 2.0, "hulk label at " + hulkAt);
        // The hulk's arrow is some mesh whose middle lies more than 10 pixels right of centre and
        // below it.
        assertTrue(meshes.stream().anyMatch(middle -> middle.x > width / 2.0 + 10 && middle.y > height / 2.0), "meshes at " + meshes);
        // At least one line reads as a distance: digits, a point, digits, then " m".
        assertTrue(texts.stream().anyMatch(text -> text.text().matches("\\d+\\.\\d m")));
    }

    /** A key pressed and let go; what it sends has reached the server three ticks on. */
    private void press(KeyMapping key) throws InterruptedException {
        // The key is held across three spaced frames so that the press is sent and handled before
        // it is let go.
        key.setDown(true);
        frames(host, 3);
        key.setDown(false);
    }

    @Test
    void warpToTheShipLookedAtOrCallItOff() throws InterruptedException {
        // The ship has no fuel, so only the warp can move it.
        ControlSeatServerData data = seated(false, Direction.NORTH).getControlSeatData();
        ServerLevel level = host.overworld();
        level.setBlockAndUpdate(new BlockPos(0, 10, -60), Blocks.STONE.defaultBlockState());
        Ships.assemble(level, new BlockPos(0, 10, -60), new BlockPos(0, 10, -60), "Beacon");
        level.setBlockAndUpdate(new BlockPos(60, 10, 0), Blocks.STONE.defaultBlockState());
        Ships.assemble(level, new BlockPos(60, 10, 0), new BlockPos(60, 10, 0), "Buoy");
        // The pilot looks north, along the seat, at the beacon.
        host.player().setYRot(180.0F);
        frames(host, 6);

        // A turning ship waits to warp, and the pilot calls the warp off.
        Ships.setVelocity(ship, new Vector3d(), new Vector3d(0, 1, 0));
        // A spin of 1 rad/s about y keeps the warp preparing instead of firing.
        press(vsieKeyMappings.SEAT_WARP);
        assertTrue(data.isWarpPreparing);
        press(vsieKeyMappings.SEAT_WARP_CANCEL);
        assertFalse(data.isWarpPreparing);
        // The ship is then stopped and levelled by hand and its structure centre recorded. Two
        // frames later nothing is pending, so the called-off warp left no teleport queued.
        Vector3dc at = ship.logicalPose().position();
        Ships.setPose(ship, new Vec3(at.x(), at.y(), at.z()), new Quaterniond());
        Ships.setVelocity(ship, new Vector3d(), new Vector3d());
        Vec3 start = ServerShipUtils.getStructureCenterWorld(ship);
        frames(host, 2);
        assertFalse(data.hasPendingWarpTeleport);

        // Held still, the ship sends its warp north as far as the beacon is, and follows it there.
        press(vsieKeyMappings.SEAT_WARP);
        // With the ship held still, pressing warp queues the teleport at once.
        assertTrue(data.hasPendingWarpTeleport);
        frames(host, 3);
        // The render dispatcher is drained and one frame is rendered. The first warp projectile
        // among the rendered entities must be over 3 blocks north of the start while the ship
        // itself has not moved.
        host.client().getEntityRenderDispatcher().drainRendered();
        host.renderFrame(1.0F);
        Entity warp = host.client().getEntityRenderDispatcher().drainRendered().stream()
                .filter(model -> model.getType() == vsieEntityTypes.WARP_PROJECTILE.get()).findFirst().orElseThrow();
        assertTrue(warp.getZ() < start.z - 3.0, "the warp flies ahead: " + warp.position());
        assertEquals(start, ServerShipUtils.getStructureCenterWorld(ship));
        // The range is the distance from the start centre to the beacon block's centre at (0.5,
        // 10.5, -59.5). After 19 more frames the ship ends that far due north with x unchanged,
        // both within 1e-6.
        double range = start.distanceTo(new Vec3(0.5, 10.5, -59.5));
        frames(host, 19);
        assertFalse(data.hasPendingWarpTeleport);
        Vec3 end = ServerShipUtils.getStructureCenterWorld(ship);
        assertEquals(start.z - range, end.z, 1e-6);
        assertEquals(start.x, end.x, 1e-6);
        // The end effect plays on the client where the ship arrived, sized for it.
        FXRuntime effect = FXRuntime.live().stream().filter(runtime -> WarpProjecTileEntity.END_FX.equals(runtime.fx.getFxLocation()))
                .findFirst().orElseThrow();
        // Among the live Photon runtimes, the one playing END_FX is placed at the ship's arrival
        // z, within 1e-3.
        assertEquals(end.z, effect.root.transform().worldPosition().z, 1e-3);
    }
}
