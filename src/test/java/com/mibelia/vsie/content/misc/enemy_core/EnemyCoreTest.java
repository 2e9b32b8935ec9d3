/*
 * Tests the enemy core's flight and combat in a hosted world. Each test builds an enemy ship with
 * enemy() and a target ship carrying the player with target(). It then ticks the host and checks
 * velocities, distances, thruster throttles, and the log lines the core prints to standard output.
 * log() captures that output for an action. states(), tick(), indexOf() and the vector() overloads
 * read the "key=value" fields of those lines. ship(), center(), forward() and box() give a Sable
 * sub-level's pose and extent in world terms. Other test classes reuse these static helpers.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterBlock;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterBlockEntity;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.registries.vsieBlocks;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import net.minecraft.util.Unit;
import org.junit.jupiter.api.Test;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import standin.Host;
import standin.Ships;

class EnemyCoreTest extends HostedWorld {
    /**
     * Capacity 100 and regeneration 0.1 with no skills at all, so only pursuit, orbit and attack
     * runs drive the ship.
     */
    private static final EnemyAiSettings NO_SKILLS = new EnemyAiSettings(100, 0.1, Map.of(), 100);
    /**
     * Matches a vector printed as "(x,y,z)" with no spaces. Groups 1 to 3 are the components. A
     * number with an exponent would not match.
     */
    private static final Pattern VECTOR = Pattern.compile("\\(([-0-9.]+),([-0-9.]+),([-0-9.]+)\\)");

    /**
     * An enemy ship: the core facing north on a 3x3 stone deck, thrusters at its four corners (those
     * behind push north, those ahead south), with a big cannon ahead of the core and an autocannon
     * on its right, both facing north, if asked.
     */
    static EnemyCoreBlockEntity enemy(ServerLevel level, BlockPos core, EnemyAiSettings settings, boolean cannons) {
        // The deck lies one block below the core, centred on it.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.setBlockAndUpdate(core.offset(x, -1, z), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(core, vsieBlocks.ENEMY_CORE.get().defaultBlockState());
        for (int x : new int[] {-1, 1}) {
            // Thrusters at z + 1 sit behind a core that faces north, and they push north. Those at
            // z - 1, ahead of it, face south.
            level.setBlockAndUpdate(core.offset(x, 0, 1), vsieBlocks.ENEMY_THRUSTER.get().defaultBlockState().setValue(EnemyThrusterBlock.FACING, Direction.NORTH));
            level.setBlockAndUpdate(core.offset(x, 0, -1), vsieBlocks.ENEMY_THRUSTER.get().defaultBlockState().setValue(EnemyThrusterBlock.FACING, Direction.SOUTH));
        }
        if (cannons) {
            level.setBlockAndUpdate(core.north(), CBCBlocks.BIG_CANNON.defaultBlockState());
            level.setBlockAndUpdate(core.east(), CBCBlocks.AUTOCANNON.defaultBlockState());
            // The big cannon's shells last 3 ticks.
            level.getBlockEntity(core.north()).getPersistentData().putInt("ProjectileLifetimeTicks", 3);
        }
        // The assembled box runs from the deck's corner at y - 1 to the opposite corner at the
        // core's height, so it covers the deck, core, thrusters and cannons.
        ServerSubLevel ship = Ships.assemble(level, core.offset(-1, -1, -1), core.offset(1, 0, 1), "Enemy");
        // Assembly moves the blocks into the ship's plot, so the core's block entity is looked up
        // at its plot position.
        EnemyCoreBlockEntity entity = (EnemyCoreBlockEntity) level.getBlockEntity(Ships.plotPos(ship, core));
        // The settings are written under "AiSettings" and loaded back, so they take the same path
        // as a saved core.
        CompoundTag tag = new CompoundTag();
        tag.put("AiSettings", EnemyAiData.write(settings));
        entity.loadWithComponents(tag, level.registryAccess());
        return entity;
    }

    static ServerSubLevel ship(EnemyCoreBlockEntity core) {
        return (ServerSubLevel) ServerShipUtils.getSubLevelAtBlockPos(core.getLevel(), core.getBlockPos());
    }

    /** A 3x3 stone deck with the player standing on it, looking south. */
    static ServerSubLevel target(Host host, BlockPos deck) {
        ServerLevel level = host.overworld();
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.setBlockAndUpdate(deck.offset(x, 0, z), Blocks.STONE.defaultBlockState());
        // Assembling the deck makes the target a ship. The player is then placed one block above
        // its centre.
        ServerSubLevel ship = Ships.assemble(level, deck.offset(-1, 0, -1), deck.offset(1, 0, 1), "Target");
        host.player().moveTo(deck.getX() + 0.5, deck.getY() + 1, deck.getZ() + 0.5, 0, 0);
        return ship;
    }

    static Vector3d center(ServerSubLevel ship) {
        return vector(ServerShipUtils.getStructureCenterWorld(ship));
    }

    static Vector3d forward(ServerSubLevel ship) {
        // Turns north (-z), the way the core faces when built, by the ship's current orientation.
        return ship.logicalPose().orientation().transform(new Vector3d(0, 0, -1));
    }

    static AABB box(ServerSubLevel ship) {
        // The plot box's maxima are inclusive block positions, so the far corners add 1.
        BoundingBox3ic plot = ship.getPlot().getBoundingBox();
        AABB box = null;
        // Bits 1, 2 and 4 of the corner number pick max over min for x, y and z. For example,
        // corner 5 (binary 101) is (maxX + 1, minY, maxZ + 1). The world box then grows to enclose
        // all eight transformed corners.
        for (int corner = 0; corner < 8; corner++) {
            Vec3 point = Ships.worldPoint(ship, new Vec3((corner & 1) == 0 ? plot.minX() : plot.maxX() + 1,
                    (corner & 2) == 0 ? plot.minY() : plot.maxY() + 1, (corner & 4) == 0 ? plot.minZ() : plot.maxZ() + 1));
            box = box == null ? new AABB(point, point) : box.minmax(new AABB(point, point));
        }
        return box;
    }

    /**
     * Looks in the core's own plot at the same height as the core, where enemy() puts the
     * thrusters.
     */
    static EnemyThrusterBlockEntity thruster(EnemyCoreBlockEntity core, int x, int z) {
        return (EnemyThrusterBlockEntity) core.getLevel().getBlockEntity(core.getBlockPos().offset(x, 0, z));
    }

    /** What the action writes to the log. */
    static String log(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so every println reaches the buffer before it is read.
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing assertion inside the action still gives the test
            // run its output back.
            System.setOut(out);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    static List<String> states(String log) {
        return log.lines().filter(line -> line.contains("event=STATE")).toList();
    }

    static double energy(EnemyCoreBlockEntity core) {
        // Energy is read from the core's saved tag under "Energy".
        return core.saveWithoutMetadata(core.getLevel().registryAccess()).getDouble("Energy");
    }

    @Test
    void pursuesThenOrbitsAtItsStandOffFlyingForwardWithinItsAccelerationWhichHalvesWithHalfItsThrusters() {
        // The two ships start 20 blocks apart and 70 blocks north of the target, so each has to
        // pursue before orbiting.
        EnemyCoreBlockEntity full = enemy(level, new BlockPos(-10, 20, 40), NO_SKILLS, false);
        EnemyCoreBlockEntity half = enemy(level, new BlockPos(10, 20, 40), NO_SKILLS, false);
        ServerSubLevel target = target(host, new BlockPos(0, 20, -30));
        ServerSubLevel ship = ship(full);
        ServerSubLevel halfShip = ship(half);
        host.tick(1);
        // After one tick, both front thrusters of the second ship are removed, which halves its
        // thrust.
        level.removeBlock(half.getBlockPos().offset(-1, 0, -1), false);
        level.removeBlock(half.getBlockPos().offset(1, 0, -1), false);
        double nearest = Double.MAX_VALUE;
        for (int tick = 2; tick <= 400; tick++) {
            Vector3d before = new Vector3d(ship.getLinearVelocity());
            Vector3d beforeHalf = new Vector3d(halfShip.getLinearVelocity());
            host.tick(1);
            Vector3d velocity = new Vector3d(ship.getLinearVelocity());
            // The change in velocity over one tick. 30 blocks/s² over a twentieth of a second is
            // 1.5.
            double change = velocity.distance(before);
            if (tick >= 3 && tick <= 10) {
                // Speeding up toward the target: 30 blocks/s² with all four thrusters, half as much with two
                // (from the tick after the loss, when the ship's mass has caught up with it).
                assertEquals(1.5, change, 1e-9);
                // Two thrusters give 15 blocks/s², which is 0.75 a tick.
                assertEquals(0.75, halfShip.getLinearVelocity().distance(beforeHalf), 1e-9);
            }
            assertTrue(change <= 1.5 + 1e-9, "tick " + tick + ": " + change);
            // A velocity with a negative part along the nose means flying backwards, which the
            // ship must never do.
            assertTrue(velocity.dot(forward(ship)) >= -1e-9, "backwards at tick " + tick);
            if (tick == 10) {
                // The ship with two thrusters has shown its acceleration and leaves, so the other orbits alone.
                SubLevelContainer.getContainer(level).removeSubLevel(halfShip, SubLevelRemovalReason.REMOVED);
                // The thrusters pushing north burn for the northward force; those pushing south stay dark.
                assertTrue(thruster(full, -1, 1).thrusterData.getThrottle() > 0.1);
                assertEquals(0.0, thruster(full, 1, -1).thrusterData.getThrottle());
            }
            double distance = center(ship).distance(center(target));
            nearest = Math.min(nearest, distance);
            if (tick > 300) {
                // From tick 301 on, the ship orbits 36 to 48 blocks from the target at more than 8
                // blocks a second.
                assertTrue(distance > 36 && distance < 48, "orbit distance " + distance + " at tick " + tick);
                assertTrue(velocity.length() > 8, "orbit speed " + velocity.length());
            }
        }
        // It closed in from 70 blocks.
        assertTrue(nearest < 42, "nearest " + nearest);
    }

    @Test
    void afterTheOrbitPauseItRunsAtTheTargetFiresAlignedShotsClearOfItsShipAndOrbitsAgain() {
        EnemyCoreBlockEntity core = enemy(level, new BlockPos(0, 20, 10), NO_SKILLS, true);
        ServerSubLevel ship = ship(core);
        target(host, new BlockPos(0, 20, -30));
        List<Double> inheritedSpeeds = new ArrayList<>();
        Map<AbstractCannonProjectile, Integer> born = new LinkedHashMap<>();
        Map<AbstractCannonProjectile, Integer> gone = new HashMap<>();
        String log = log(() -> {
            for (int tick = 1; tick <= 160; tick++) {
                // The autocannon's muzzle is the north face of the block east of the core: its
                // centre moved 0.5 along -z, then mapped to world space.
                Vector3d muzzle = vector(Ships.worldPoint(ship, Vec3.atCenterOf(core.getBlockPos().east()).add(0, 0, -0.5)));
                Vector3d arm = muzzle.sub(ship.getCenterOfMassWorld(new Vector3d()));
                // The muzzle's velocity is ω × r plus the ship's linear velocity, divided by 20 to
                // get blocks per tick. It is stored at index tick - 1, taken before the tick that
                // may fire.
                inheritedSpeeds.add(new Vector3d(ship.getAngularVelocity()).cross(arm).add(ship.getLinearVelocity()).length() / 20);
                host.tick(1);
                for (Entity entity : level.getEntities(null, box(ship).inflate(64), AbstractCannonProjectile.class::isInstance)) {
                    born.putIfAbsent((AbstractCannonProjectile) entity, tick);
                }
                for (AbstractCannonProjectile shell : born.keySet()) if (shell.isRemoved()) gone.putIfAbsent(shell, tick);
            }
        });
        List<String> lines = log.lines().toList();
        int paused = indexOf(lines, "phase=ORBIT skill=NONE firing=HOLD reason=ORBIT_PAUSE", 0);
        int turning = indexOf(lines, "phase=ATTACK_RUN skill=NONE firing=FIRING reason=TURNING", paused);
        int aligned = indexOf(lines, "reason=ALIGNED", turning);
        int shot = indexOf(lines, "event=PROJECTILE_PREPARED", 0);
        // The first shots come with the tick that turned it onto the target (its state is logged last in the tick).
        assertTrue(paused >= 0 && turning > paused && shot > turning && aligned > shot, log);
        assertEquals(tick(lines.get(shot)), tick(lines.get(aligned)));
        assertTrue(indexOf(lines, "phase=ORBIT", shot) > shot, log);
        assertTrue(log.contains("sourceShip=" + ship.getUniqueId()));
        boolean moving = false;
        for (String line : lines) {
            if (!line.contains("event=PROJECTILE_PREPARED")) continue;
            int tick = tick(line);
            Vector3d spawn = vector(line, "spawnLocal");
            // The plot bounds are printed as two vectors, min then max. The max is an inclusive
            // block position, so 1 is added to it.
            Matcher bounds = VECTOR.matcher(line.substring(line.indexOf("sourcePlotBounds=")));
            bounds.find();
            Vector3d min = vector(bounds);
            bounds.find();
            Vector3d max = vector(bounds).add(1, 1, 1);
            // Clear of the ship's blocks by more than a block.
            assertFalse(spawn.x > min.x - 1 && spawn.x < max.x + 1 && spawn.y > min.y - 1 && spawn.y < max.y + 1
                    && spawn.z > min.z - 1 && spawn.z < max.z + 1, line);
            // 50 m/s of muzzle speed, plus the ship's speed where it fires.
            double fired = vector(line, "firingVelocityPerTick").length();
            double inherited = vector(line, "inheritedVelocityPerTick").length();
            // 50 m/s of muzzle speed is 2.5 blocks a tick.
            assertEquals(2.5, fired, 1e-4);
            // The lengths can add up only if the inherited velocity points along the firing
            // velocity.
            assertEquals(fired + inherited, vector(line, "combinedVelocityPerTick").length(), 1e-4);
            if (line.contains("type=createbigcannons:ap_autocannon")) {
                // An autocannon shot's inherited velocity must match the muzzle velocity recorded
                // before its tick.
                assertEquals(inheritedSpeeds.get(tick - 1), inherited, 1e-4);
                moving |= inherited > 0.1;
            }
        }
        // At least one shot had to be fired while the muzzle was moving faster than 0.1 blocks a
        // tick.
        assertTrue(moving);
        // A big-cannon shell flies its 3 ticks after the tick it is fired in without hitting anything, then is gone.
        AbstractCannonProjectile shell = born.keySet().stream().filter(AbstractBigCannonProjectile.class::isInstance).findFirst().orElseThrow();
        assertEquals(born.get(shell) + 3, gone.get(shell));
        assertFalse(shell.isInGround());

        // A round young enough passes through its own ship: the ship is put across its next step.
        AbstractCannonProjectile round = null;
        // Waits up to 300 ticks for any projectile that is in its first tick.
        for (int tick = 0; round == null && tick < 300; tick++) {
            host.tick(1);
            round = (AbstractCannonProjectile) level.getEntities(null, box(ship).inflate(64),
                    entity -> entity instanceof AbstractCannonProjectile && entity.tickCount == 1).stream().findFirst().orElse(null);
        }
        // Half of the round's next step lies ahead of it.
        Vec3 across = round.position().add(round.getDeltaMovement().scale(0.5));
        // The deck block's centre, measured from the ship's rotation point and turned by its
        // orientation, gives that block's offset in world space.
        Vector3d deck = ship.logicalPose().orientation().transform(vector(Vec3.atCenterOf(core.getBlockPos().below())).sub(ship.logicalPose().rotationPoint()));
        // Moves the ship so the deck block's centre sits on the round's path, keeping its
        // orientation.
        Ships.setPose(ship, across.subtract(deck.x, deck.y, deck.z), ship.logicalPose().orientation());
        host.tick(1);
        // The round neither stops nor sticks in its own ship's blocks.
        assertFalse(round.isRemoved() || round.isInGround());
    }

    @Test
    void eachEnabledSkillStartsOnItsEnergyPaysItsCostFliesItsPhaseAndRegenerates() {
        Map<EnemySkill, String> phases = Map.of(EnemySkill.BACKSTAB, "phase=FLANK_FIRING",
                EnemySkill.EVASIVE_STRAFE, "phase=MANEUVER", EnemySkill.EMERGENCY_BRAKE, "phase=MANEUVER", EnemySkill.SUSTAINED_ATTACK,
                "phase=ATTACK_RUN", EnemySkill.ESCAPE, "phase=ESCAPE", EnemySkill.CLOSE_COUNTERATTACK, "phase=COUNTERATTACK");
        for (EnemySkill skill : EnemySkill.values()) {
            // The frontal attack is the backstab's flank attack from the other side.
            if (skill == EnemySkill.FRONTAL_ATTACK) continue;
            // A new server for each skill, so energy, state and entities never carry over from the
            // previous skill.
            host.startServer();
            // Only this skill, always rolled, in a decision of its category; the counterattack needs the target within 20 blocks.
            EnemyCoreBlockEntity core = enemy(host.overworld(), new BlockPos(0, 20, skill == EnemySkill.CLOSE_COUNTERATTACK ? -15 : 10),
                    new EnemyAiSettings(100, 0.1, Map.of(skill, new EnemyAiSettings.Skill(100, skill.defaultCost())),
                            skill.category() == EnemySkill.Category.ATTACK ? 100 : 0), true);
            target(host, new BlockPos(0, 20, -30));
            String log = log(() -> {
                host.tick(1);
                // On the first tick the skill starts and its default cost is taken from the full
                // 100.
                assertEquals(100 - skill.defaultCost(), energy(core), 1e-9);
                host.tick(10);
                // Ten ticks at 0.1 regenerate exactly 1.
                assertEquals(101 - skill.defaultCost(), energy(core), 1e-9);
                // A flank attack first reaches the player's back (or front) and opens its firing window there.
                host.tick(skill == EnemySkill.BACKSTAB ? 300 : 10);
            });
            // The very first state line already names the skill, so it started on the first
            // decision.
            assertTrue(states(log).getFirst().contains("skill=" + skill.name()), log);
            assertTrue(log.contains(phases.get(skill) + " skill=" + skill.name()), log);
        }
    }

    @Test
    void avoidanceKeepsItsBlocksOutOfShipsOnItsPathAndStillReachesItsOrbitUnlessTurnedOffInItsConfig() throws Exception {
        // The test changes the real config file and puts it back afterwards.
        Path file = host.gameDir().resolve("config").resolve("aeroie-enemy.toml");
        String written = Files.readString(file);
        try {
            for (boolean enabled : new boolean[] {true, false}) {
                // Only the text "avoidanceEnabled = true" is replaced, so the file as written must
                // contain it.
                Files.writeString(file, written.replace("avoidanceEnabled = true", "avoidanceEnabled = " + enabled));
                host.reloadConfigs();
                // A 3x3x1 and a 5x4x2 ship straight on its path, at the target's height.
                for (BlockPos size : List.of(new BlockPos(3, 3, 1), new BlockPos(5, 4, 2))) {
                    // A new server for each obstacle size.
                    host.startServer();
                    ServerLevel level = host.overworld();
                    EnemyCoreBlockEntity core = enemy(level, new BlockPos(0, 20, 45), NO_SKILLS, false);
                    // Integer halving centres the obstacle on x. Width 3 spans -1 to 1 and width 5
                    // spans -2 to 2. It stands at z 15, between the core at 45 and the target at
                    // -45.
                    BlockPos min = new BlockPos(-size.getX() / 2, 20, 15);
                    BlockPos max = min.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
                    for (BlockPos pos : BlockPos.betweenClosed(min, max)) level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
                    ServerSubLevel obstacle = Ships.assemble(level, min, max, "Obstacle");
                    target(host, new BlockPos(0, 20, -45));
                    boolean overlapped = false;
                    String log = "";
                    for (int tick = 0; tick < 150; tick++) {
                        // Log output is collected tick by tick, so the obstacle box can be checked
                        // against the ship after every tick.
                        log += log(() -> host.tick(1));
                        overlapped |= box(obstacle).intersects(box(ship(core)));
                    }
                    // Any overlap on any tick counts. With avoidance on there must be none, and
                    // with it off there must be some.
                    assertEquals(!enabled, overlapped, log);
                    assertEquals(enabled, log.contains("obstacle=SHIP"), log);
                    assertTrue(log.contains("phase=ORBIT"), log);
                }
            }
        } finally {
            // Restored in finally, so a failure still leaves the original config for later tests.
            Files.writeString(file, written);
            host.reloadConfigs();
        }
    }

    @Test
    void aShipSpawnerReportsDestroyedStopsItsCoreForGoodAndItsThrustersGoDark() {
        EnemyCoreBlockEntity core = enemy(level, new BlockPos(0, 20, 40), NO_SKILLS, false);
        ServerSubLevel ship = ship(core);
        target(host, new BlockPos(0, 20, -30));
        // After 20 ticks of pursuit, the rear thruster must be firing, so the throttle checks
        // below start from a lit state.
        host.tick(20);
        assertTrue(thruster(core, -1, 1).thrusterData.getThrottle() > 0);
        CompoundTag wreck = new CompoundTag();
        wreck.putBoolean("sablespawner:destroyed", true);
        ship.setUserDataTag(wreck);
        host.tick(2);
        assertTrue(core.isSpawnerDestroyed());
        // The velocity after the flag is taken up. The next five ticks must leave it exactly
        // equal, meaning no force at all.
        Vector3d coasting = new Vector3d(ship.getLinearVelocity());
        host.tick(5);
        // No more force: the ship coasts, and every thruster is dark.
        assertEquals(coasting, ship.getLinearVelocity());
        for (int x : new int[] {-1, 1}) for (int z : new int[] {-1, 1}) assertEquals(0.0, thruster(core, x, z).thrusterData.getThrottle());

        // Spawner forgets the wreck; the core still knows once its ship has been saved to storage and loaded again.
        ship.setUserDataTag(null);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // Its core makes it a controller ship, force-loaded each tick; that ticket is let go to unload it.
        container.removeForceLoadTicket(ship, SubLevelLoadingTicketType.COMMAND_FORCED, Unit.INSTANCE);
        // unload returns true only once the force-load ticket is gone.
        assertTrue(container.unload(ship));
        container.getHoldingChunkMap().snatchAndLoad(ship.getLastSerializationPointer(), ship.getUniqueId());
        ServerSubLevel reloaded = container.getSubLevel(ship.getUniqueId());
        EnemyCoreBlockEntity loaded = (EnemyCoreBlockEntity) level.getBlockEntity(Ships.plotPos(reloaded, new BlockPos(0, 20, 40)));
        assertTrue(loaded.isSpawnerDestroyed());
        // Its thrusters' links were saved relative to them, so they find the core where the ship is loaded again.
        assertEquals(loaded.getBlockPos(), thruster(loaded, -1, 1).getLinkedEnemyCorePos());
        Vector3d still = new Vector3d(reloaded.getLinearVelocity());
        host.tick(5);
        // After reloading, the ship still has no force on it: its velocity stays exactly the same.
        assertEquals(still, reloaded.getLinearVelocity());
        assertEquals(0.0, thruster(loaded, -1, 1).thrusterData.getThrottle());
    }

    @Test
    void eachChangeOfTheAiStateWritesOneLogLine() {
        EnemyCoreBlockEntity core = enemy(level, new BlockPos(0, 20, 40), NO_SKILLS, false);
        ServerSubLevel target = target(host, new BlockPos(0, 20, -30));
        // Moving the player off the target deck to the ground leaves no one on a ship.
        host.player().moveTo(0.5, 0, 0.5, 0, 0);
        // No one aboard a ship: one state for all of it.
        List<String> idle = states(log(() -> host.tick(30)));
        assertEquals(1, idle.size(), idle.toString());
        assertTrue(idle.getFirst().contains("target=NONE movement=HEADING travel=STOPPED phase=IDLE skill=NONE firing=HOLD reason=NO_TARGET"));

        // Putting the player back on the target deck gives the core a target from the next tick.
        host.player().moveTo(0.5, 21, -29.5, 0, 0);
        List<String> hunting = states(log(() -> host.tick(200)));
        // The first new line is at tick 31, after 30 ticks in the idle state.
        assertTrue(hunting.getFirst().contains("tick=31 ") && hunting.getFirst().contains("previousTicks=30 ")
                && hunting.getFirst().contains("target=" + target.getUniqueId()), hunting.getFirst());
        for (int i = 1; i < hunting.size(); i++) {
            String previous = hunting.get(i - 1);
            String line = hunting.get(i);
            // Everything from "host=" on must differ between consecutive lines, so each line is a
            // real change of state.
            assertNotEquals(previous.substring(previous.indexOf("host=")), line.substring(line.indexOf("host=")));
            // previousTicks must equal the gap in ticks since the line before.
            assertEquals(tick(line) - tick(previous), Integer.parseInt(line.replaceAll(".* previousTicks=(\\d+) .*", "$1")));
        }
        assertTrue(hunting.size() > 3);
    }

    static int indexOf(List<String> lines, String text, int from) {
        // A negative start is treated as 0. The result is -1 when no line from there on contains
        // the text.
        for (int i = Math.max(0, from); i < lines.size(); i++) if (lines.get(i).contains(text)) return i;
        return -1;
    }

    static int tick(String line) {
        // Needs " tick=" with spaces around the number. On a line without it, replaceAll leaves
        // the whole line and parseInt throws.
        return Integer.parseInt(line.replaceAll(".* tick=(\\d+) .*", "$1"));
    }

    static Vector3d vector(String line, String key) {
        // The key must be present. The first "(x,y,z)" after "key=" is taken, even if it lies in a
        // later field.
        Matcher matcher = VECTOR.matcher(line.substring(line.indexOf(key + "=")));
        matcher.find();
        return vector(matcher);
    }

    static Vector3d vector(Vec3 value) {
        return new Vector3d(value.x, value.y, value.z);
    }

    static Vector3d vector(Matcher matcher) {
        return new Vector3d(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)), Double.parseDouble(matcher.group(3)));
    }
}
