/*
 * Builds a small assembled cart with a vehicle control seat and four wheel mounts, then checks how
 * drive input becomes wheel speed and steering. The first test drives through the client: the
 * player uses the seat, key mappings are held down, frames advance, and assertDrive reads every
 * mount's speed and steering signal, with the drawn throttle panel and wheel spoke checked along
 * the way. The second test skips the keys and calls applyGroundDriveInput on the server seat
 * directly, to check cancelling keys, the held throttle, the input timeout, the warp hold and link
 * dropping. Each test must call cart() first, since it starts the server and sets host, ship and
 * seat, which releaseKeys also needs after every test.
 */
package com.mibelia.vsie.content.controlseat.vehicle;

import static com.mibelia.vsie.content.aeroie_custom.CustomDevicePlacingTest.drawn;
import static com.mibelia.vsie.content.controlseat.ControlSeatTest.frames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.content.controlseat.ControlSeatTest;
import com.mibelia.vsie.content.controlseat.server.ControlSeatServerData;
import com.mibelia.vsie.content.thruster.ThrusterTest;
import com.mibelia.vsie.registries.vsieBlocks;
import com.mibelia.vsie.registries.vsieKeyMappings;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlock;
import dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Ships;

class VehicleControlSeatTest {
    private Host host;
    private ServerSubLevel ship;
    private VehicleControlSeatBlockEntity seat;

    /**
     * A cart of stone, 3 wide and 5 long, with a vehicle seat in its middle driving north (its
     * FACING south) and four wheel mounts with their axles along x, two ahead and two behind.
     */
    private WheelMountBlockEntity[] cart() {
        host = Host.get();
        host.startServer();
        ServerLevel level = host.overworld();
        // A stone floor three blocks wide (x -1..1) and five long (z 2..6) at y 9, so the seat at
        // (0, 10, 4) sits in its middle.
        for (int x = -1; x <= 1; x++) for (int z = 2; z <= 6; z++) level.setBlockAndUpdate(new BlockPos(x, 9, z), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 10, 4), vsieBlocks.VEHICLE_CONTROL_SEAT.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.SOUTH));
        BlockPos[] wheels = {new BlockPos(-1, 10, 2), new BlockPos(1, 10, 2), new BlockPos(-1, 10, 6), new BlockPos(1, 10, 6)};
        for (BlockPos wheel : wheels) level.setBlockAndUpdate(wheel, WheelMountBlock.BLOCK.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        // The box from (-1, 9, 2) to (1, 10, 6) takes in the floor, the seat and all four wheels.
        // After assembly the block entities live at plot positions, which is why the lookups below
        // go through Ships.plotPos and not the world coordinates.
        ship = Ships.assemble(level, new BlockPos(-1, 9, 2), new BlockPos(1, 10, 6), "Cart");
        // One tick so the assembled blocks and their entities exist before they are read.
        host.tick(1);
        seat = (VehicleControlSeatBlockEntity) level.getBlockEntity(Ships.plotPos(ship, new BlockPos(0, 10, 4)));
        WheelMountBlockEntity[] mounts = new WheelMountBlockEntity[wheels.length];
        // Mounts keep the order of wheels: indices 0 and 1 are at z 2 (ahead, since the cart
        // drives north) and 2 and 3 are at z 6 (behind). assertDrive depends on this when it picks
        // front or rear steering by i < 2.
        for (int i = 0; i < wheels.length; i++) mounts[i] = (WheelMountBlockEntity) level.getBlockEntity(Ships.plotPos(ship, wheels[i]));
        return mounts;
    }

    /**
     * Every wheel must match rpm to within 1e-4, and its steering signal exactly; the failure
     * message names the wheel's index.
     */
    private static void assertDrive(WheelMountBlockEntity[] wheels, float rpm, int frontSteering, int rearSteering) {
        for (int i = 0; i < wheels.length; i++) {
            assertEquals(rpm, wheels[i].getSpeed(), 1e-4, "wheel " + i + " rpm");
            assertEquals(i < 2 ? frontSteering : rearSteering, wheels[i].getSteeringSignal(), "wheel " + i + " steering");
        }
    }

    /** The wheel's spoke as a frame draws it, from its hub to its rim. */
    private Vector3f spoke() {
        List<Vector3f> lines = drawn(host, "lines");
        // The second drawn point minus the first. The sign of its y tells an upright wheel (about
        // +0.29 or more) from one turned over (about -0.29 or less).
        return lines.get(1).sub(lines.get(0));
    }

    /** Lets go of a drive key: once that reaches the server, the cart stands still again on every tick. */
    private void release(KeyMapping key, WheelMountBlockEntity[] wheels) throws InterruptedException {
        key.setDown(false);
        // After two frames the release has reached the server. The next nine frames must each show
        // the cart stopped, so the drive must not come back on a later tick.
        frames(host, 2);
        for (int tick = 0; tick < 9; tick++) {
            frames(host, 1);
            assertDrive(wheels, 0.0F, 0, 0);
        }
    }

    @AfterEach
    void releaseKeys() {
        // Clears every key mapping so a key left held by a failed assertion does not carry into
        // the next test.
        host.client().options.keyMappings.forEach(key -> key.setDown(false));
    }

    @Test
    void wasdDrivesAndSteersTheLinkedWheels() throws InterruptedException {
        WheelMountBlockEntity[] wheels = cart();
        // Uses the seat's top face; CONSUME is expected, and the test then relies on the player
        // riding the seat, as the later stopRiding shows.
        assertEquals(InteractionResult.CONSUME, ThrusterTest.useOn(host.player(), seat.getBlockPos(), Direction.UP));
        frames(host, 2);
        assertDrive(wheels, 0.0F, 0, 0);
        assertTrue(spoke().y > 0.29, "the wheel stands straight");

        // W: full throttle; with forward north and the axles along x, rolling forward is negative rpm.
        vsieKeyMappings.SEAT_THROTTLE_UP.setDown(true);
        frames(host, 3);
        assertDrive(wheels, -256.0F, 0, 0);
        // The world panel floats ahead of the driver, on the side the cart drives (north).
        host.client().font.drainDrawn();
        frames(host, 1);
        Font.Drawn throttle = ControlSeatTest.drawn(host.client().font.drainDrawn(), "THR 100%");
        // The panel position is relative to the camera, so the camera z is added back. North is
        // -z, so the panel should sit 1.5 below the seat centre's world z, within 0.6.
        Vector3f panel = throttle.pose().transformPosition(new Vector3f(throttle.x(), throttle.y(), 0));
        assertEquals(Ships.worldPoint(ship, Vec3.atCenterOf(seat.getBlockPos())).z - 1.5,
                host.client().gameRenderer.getMainCamera().getPosition().z + panel.z, 0.6);
        release(vsieKeyMappings.SEAT_THROTTLE_UP, wheels);
        vsieKeyMappings.SEAT_THROTTLE_DOWN.setDown(true);
        frames(host, 3);
        // S reverses the drive to +256 rpm, again with no steering.
        assertDrive(wheels, 256.0F, 0, 0);
        release(vsieKeyMappings.SEAT_THROTTLE_DOWN, wheels);

        // A: the front wheels steer one way, the rear ones the other.
        vsieKeyMappings.SEAT_ROLL_LEFT.setDown(true);
        frames(host, 3);
        assertDrive(wheels, 0.0F, -15, 15);
        // Left is let go and right pressed in the same step, so steering must flip straight from
        // -15/15 to 15/-15. Twelve frames also give the client's wheel time to turn over.
        vsieKeyMappings.SEAT_ROLL_LEFT.setDown(false);
        vsieKeyMappings.SEAT_ROLL_RIGHT.setDown(true);
        frames(host, 12);
        assertDrive(wheels, 0.0F, 15, -15);
        // The client's wheel has turned half round: its spoke hangs down.
        assertTrue(spoke().y < -0.29, "the wheel turned over");
        vsieKeyMappings.SEAT_ROLL_RIGHT.setDown(false);
        frames(host, 12);
        assertDrive(wheels, 0.0F, 0, 0);
        assertTrue(spoke().y > 0.29, "the wheel is centred again");

        // No pilot: the wheels stop.
        vsieKeyMappings.SEAT_THROTTLE_UP.setDown(true);
        frames(host, 3);
        // The player gets off while the throttle key is still held; within two frames every wheel
        // must stop and straighten.
        host.player().stopRiding();
        frames(host, 2);
        assertDrive(wheels, 0.0F, 0, 0);
    }

    @Test
    void throttleAndSteeringRules() {
        WheelMountBlockEntity[] wheels = cart();
        ControlSeatServerData data = seat.getControlSeatData();
        // Gives the seat data a pilot without the player riding.
        data.setPlayer(host.player());
        data.setThrottle(40);
        long now = host.overworld().getGameTime();
        // With all four direction flags set, the opposing drive keys cancel and the live throttle
        // drops to 0.
        seat.applyGroundDriveInput(true, true, true, true, 40, now);
        assertEquals(0, data.getThrottle(), "both drive keys cancel out");
        // The saved "Throttle" tag keeps 40, the value held before the keys cancelled, and not the
        // live 0.
        assertEquals(40, seat.saveWithoutMetadata(RegistryAccess.BUILT_IN).getInt("Throttle"), "a save keeps the throttle held before");
        seat.applyGroundDriveInput(false, false, false, false, 0, now);
        assertEquals(40, data.getThrottle(), "released keys put the held throttle back, not the client's");

        // The first and fourth flags together give full forward (-256 rpm) with front 15 and rear
        // -15, the same steering as the right key in the first test.
        seat.applyGroundDriveInput(true, false, false, true, 40, now);
        host.tick(1);
        assertDrive(wheels, -256.0F, 15, -15);
        // No input for more than 10 ticks: the held throttle is back and the steering centred.
        host.tick(11);
        assertDrive(wheels, -102.4F, 0, 0);

        // A warp on its way holds the vehicle still.
        data.hasPendingWarpTeleport = true;
        seat.applyGroundDriveInput(true, false, true, false, 40, host.overworld().getGameTime());
        assertEquals(0, data.getThrottle());
        host.tick(1);
        assertDrive(wheels, 0.0F, 0, 0);
        data.hasPendingWarpTeleport = false;

        // A wheel another seat took is dropped at once.
        ((VehicleWheelControl) (Object) wheels[0]).vsie$setVehicleSeat(BlockPos.ZERO);
        host.tick(1);
        List<Vec3> links = new ArrayList<>();
        seat.forEachLinkedPeripheral(links::add, 10);
        assertEquals(3, links.size());
    }
}
