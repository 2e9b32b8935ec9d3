/*
 * Runs an enemy ship's AI on the server from its core block entity. Each tick it rescans the
 * ship's loaded chunks for thrusters and cannons and finds a target through look. It lets
 * startSkillOrAttack begin a skill or attack run, then asks plan for a wanted velocity. That
 * velocity passes through collision avoidance and forward-only, speed- and acceleration-limited
 * flight to give a force, while a capped turn rate gives a torque; both go to the rigid body and
 * to every thruster. Phase fields such as attackRun, flank, maneuver, orbiting and pursuing carry
 * between ticks but are not written to the tag.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import com.mibelia.vsie.content.controlseat.AbstractControlSeatBlockEntity;
import com.mibelia.vsie.content.misc.enemy_cannon.EnemyProjectileLaunchGuard;
import com.mibelia.vsie.content.misc.enemy_cannon.EnemyWeaponBallistics;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterBlockEntity;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.integration.spawner.SpawnerDestructionCompat;
import com.mibelia.vsie.integration.spawner.SpawnerEnemyTarget;
import com.mibelia.vsie.network.misc.EnemyMassChangeS2CPacket;
import com.mibelia.vsie.registries.ModNetworking;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.slf4j.Logger;

import rbasamoyai.createbigcannons.cannons.autocannon.AutocannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

/**
 * The core of an enemy ship, its AI on the server. Each tick it links the enemy thrusters and the
 * cannons on its ship, reports mass changes, runs its skills on their energy, picks the nearest
 * ship with a player aboard as its target, flies toward the velocity its phase asks for (pursuit,
 * orbit, attack run or a skill) with forward-only, acceleration-limited force and turns with torque,
 * lights its thrusters for that force and torque, fires its cannons when the phase and the aim
 * allow, and logs each change of its state. A ship that Spawner reports destroyed stops it for good.
 */
public class EnemyCoreBlockEntity extends AbstractControlSeatBlockEntity implements MenuProvider {
    /**
     * Peripheral type codes for the inherited link methods; supportsLinkedPeripheralType accepts
     * only these two.
     */
    public static final int CANNON_PERIPHERAL = 1;
    public static final int THRUSTER_PERIPHERAL = 9;
    /**
     * Seconds per tick; forces and torques divide by it to turn a per-tick velocity change into a
     * rate.
     */
    private static final double TICK_SECONDS = 0.05;
    /**
     * Cruise speed (blocks per second) and acceleration with every thruster (blocks per second squared): a stop from
     * cruise speed takes under 7 blocks, well inside the 15 blocks avoidance looks ahead at that speed.
     */
    private static final double MAX_SPEED = 20.0;
    private static final double MAX_ACCELERATION = 30.0;
    /** Stand-off distance to the target, held while orbiting, and the orbit's path speed. */
    private static final double ORBIT_RADIUS = 40.0;
    private static final double ORBIT_SPEED = 10.0;
    /** Share of the distance error to the orbit taken out per second. */
    private static final double ORBIT_GAIN = 0.5;
    private static final double ATTACK_CLEARANCE = 10.0;
    /** ESCAPE ends this far from whom it flees. */
    private static final double ESCAPE_DISTANCE = 3.0 * ORBIT_RADIUS;
    /** Turn rate per radian of heading error, the most turn rate and turn acceleration (radians, seconds). */
    private static final double TURN_GAIN = 2.0;
    private static final double MAX_TURN_RATE = 1.5;
    private static final double MAX_TURN_ACCELERATION = 3.0;
    /** Ticks between shots of one cannon. */
    private static final int BIG_CANNON_INTERVAL = 20;
    /**
     * Firing needs the game time to be a multiple of these, so at this tick length a big cannon
     * fires at most once a second and an autocannon five times a second.
     */
    private static final int AUTOCANNON_INTERVAL = 4;
    private static final Vector3dc WORLD_UP = new Vector3d(0.0, 1.0, 0.0);
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Replaced whole by applySettings or read; the runtime starts with the default capacity and is
     * reconfigured from there.
     */
    private EnemyAiSettings settings = EnemyAiSettings.DEFAULT;
    private final EnemySkillRuntime runtime = new EnemySkillRuntime(EnemyAiSettings.DEFAULT.energyCapacity());
    /**
     * setChanged is handed in so edits to the drops mark this block entity dirty.
     */
    private final EnemyCoreDrops drops = new EnemyCoreDrops(this::setChanged);
    private final EnemyAttackCadence cadence = new EnemyAttackCadence();
    private final EnemyMassChangeTracker massTracker = new EnemyMassChangeTracker();
    private final EnemyAiDiagnostics diagnostics = new EnemyAiDiagnostics();
    private final Random random = new Random();
    /**
     * Rebuilt from scratch every tick by linkPeripherals, so these lists never keep entries from
     * an earlier tick.
     */
    private final List<EnemyThrusterBlockEntity> thrusters = new ArrayList<>();
    private final List<BlockEntity> cannons = new ArrayList<>();
    protected boolean spawnerDestroyed;
    /** The most thrusters the ship has had; the share still there scales its authority. */
    private int thrusterCapacity;
    @Nullable private UUID targetId;
    /**
     * Kept across ticks so the selector can stay with the same player; look refreshes it before
     * any tick that has a sight reads it.
     */
    @Nullable private ServerPlayer targetPlayer;
    /**
     * pursuing is fed back into requiresPursuit on the next tick; orbiting gates the start of
     * ordinary attack runs.
     */
    private boolean pursuing;
    private boolean orbiting;
    @Nullable private EnemyAttackRun attackRun;
    @Nullable private EnemyBackstabManeuver flank;
    @Nullable private EnemyRearAttackWindow rearWindow;
    /**
     * flankBest is the closest the ship has come to the rear point, and flankProgressTick is the
     * last tick it got more than half a block closer than that.
     */
    private boolean flankReady;
    private double flankBest;
    private long flankProgressTick;
    /**
     * The target ship's last travel direction, seeded with the player's look when a flank skill
     * starts.
     */
    private final Vector3d targetTravel = new Vector3d();
    @Nullable private EnemyTacticalManeuver maneuver;
    @Nullable private EnemyCloseCounterattack counterattack;
    /**
     * The avoidance velocity chosen on the last tick, reused while it stays clear; null when the
     * planned path has no threat.
     */
    @Nullable private Vector3d detour;

    public EnemyCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isSpawnerDestroyed() {
        return spawnerDestroyed;
    }

    /** The ship is a wreck: the AI stops for good, and its thrusters go dark on their next tick. */
    public void markSpawnerDestroyed() {
        spawnerDestroyed = true;
        setChanged();
    }

    public EnemyAiSettings settings() {
        return settings;
    }

    public EnemyCoreDrops drops() {
        return drops;
    }

    /** The big cannons or the autocannons on the ship, as of the last tick. */
    public List<BlockEntity> linkedCannons(boolean big) {
        // Anything that is not a big cannon counts as an autocannon, since linkPeripherals adds
        // only those two kinds; before the first tick the list is empty.
        return cannons.stream().filter(cannon -> cannon instanceof BigCannonBlockEntity == big).toList();
    }

    /** Settings and drop chances saved on the core's screen: the skill runtime takes them at once. */
    public void applySettings(EnemyAiSettings settings, double[] chances) {
        this.settings = settings;
        // The runtime gets the new settings at once, before the drop chances are stored and
        // sendData is called.
        runtime.reconfigure(settings);
        drops.setChances(chances);
        sendData();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.vsie.enemy_core");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new EnemyCoreContainerMenu(containerId, inventory, this);
    }

    @Override
    public boolean supportsLinkedPeripheralType(int type) {
        return type == THRUSTER_PERIPHERAL || type == CANNON_PERIPHERAL;
    }

    /** What one tick of a phase asks: velocity (blocks per second), labels, and whether it aims, attacks and may shoot. */
    private record Plan(Vector3d velocity, String phase, String reason, boolean aim, boolean attack, boolean shoot) {
    }

    /**
     * The target as seen this tick: its centre and velocity, the unit direction and distance to it, whether the core's
     * forward is aligned with that direction, and its player's position and look.
     */
    private record Sight(ServerSubLevel ship, Vector3d center, Vector3d velocity, Vector3d direction, double distance,
                         Vector3d forward, boolean aligned, Vector3d player, Vector3d look) {
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies, removed cores and wrecks do nothing; spawnerDestroyed is saved, so a
        // wreck stays stopped after a reload.
        if (!(level instanceof ServerLevel serverLevel) || isRemoved() || spawnerDestroyed) return;
        // A core that is not on a ship sublevel does nothing, since all motion goes through the
        // ship's rigid body.
        if (!(ServerShipUtils.getSubLevelAtBlockPos(level, worldPosition) instanceof ServerSubLevel ship)) return;
        // Checked before linking or any force, so a destroyed ship gets no further thrust from
        // this core.
        if (SpawnerDestructionCompat.isDestroyed(ship)) {
            markSpawnerDestroyed();
            return;
        }
        long tick = level.getGameTime();
        RigidBodyHandle body = RigidBodyHandle.of(ship);
        AABB box = worldBox(ship);
        // Linking runs before authority is worked out, so the thruster count used below is this
        // tick's.
        linkPeripherals(ship);
        // sample returns the change since the last sample for this ship id; only a nonzero change
        // is broadcast, placed at the box centre.
        double massDelta = massTracker.sample(ship.getUniqueId(), body.getMass());
        if (massDelta != 0) {
            ModNetworking.sendToAll(new EnemyMassChangeS2CPacket(level.dimension().location(), ship.getUniqueId(), worldPosition, tick,
                    massDelta, box.getCenter()));
        }
        // Energy and cadence advance before planning, so a skill or attack that becomes available
        // this tick can start now.
        runtime.tick(settings);
        cadence.tick();

        Pose3d pose = ship.logicalPose();
        Vector3d position = vector(box.getCenter());
        Vector3d velocity = body.getLinearVelocity(new Vector3d());
        Direction facing = getBlockState().getValue(EnemyCoreBlock.FACING);
        // FACING is in ship space; transformNormal turns it into the world forward, and up is the
        // ship's local up in the world.
        Vector3d forward = pose.transformNormal(new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ()));
        Vector3d up = pose.transformNormal(new Vector3d(WORLD_UP));
        Sight sight = look(serverLevel, ship, position, forward);
        Plan plan;
        // With no target, any running skill ends and the attack run and orbit are dropped; a later
        // target is met without a half-finished run.
        if (sight == null) {
            if (runtime.active() != null) runtime.finish();
            attackRun = null;
            orbiting = false;
            plan = new Plan(new Vector3d(), "IDLE", "NO_TARGET", false, false, false);
        } else {
            startSkillOrAttack(position, velocity, sight, tick);
            plan = plan(serverLevel, ship, position, sight, tick);
        }
        EnemySkill skill = runtime.active();

        // Steer around the other ships, keeping the way round it took while that stays clear (so it does not swing
        // between equal ways round as it turns), then fly only forward, within speed and acceleration, and stop rather
        // than fly forward into a ship.
        Vector3d halfSize = new Vector3d(box.getXsize(), box.getYsize(), box.getZsize()).mul(0.5);
        List<EnemyCollisionAvoidance.Obstacle> obstacles = obstacles(serverLevel, ship, sight);
        // With no target the speed limit is computed for a target speed of 0.
        double speedLimit = EnemyPursuitSpeed.speedLimit(MAX_SPEED, sight == null ? 0.0 : sight.velocity().length(), pursuing);
        EnemyCollisionAvoidance.Obstacle threat = EnemyCollisionAvoidance.firstThreat(position, plan.velocity(), halfSize, obstacles);
        // The old detour is reused only while the planned velocity still has a threat and the old
        // detour still passes the safe check; otherwise steer picks a new one.
        Vector3d safe = threat != null && detour != null && EnemyCollisionAvoidance.safe(position, detour, halfSize, obstacles) ? detour
                : EnemyCollisionAvoidance.steer(position, plan.velocity(), halfSize, obstacles, speedLimit);
        // The detour is forgotten once the planned path is clear or steering gives a zero
        // velocity.
        detour = threat == null || safe.lengthSquared() == 0 ? null : safe;
        // Authority scales both the acceleration cap and the turn-acceleration cap, so losing
        // thrusters slows the ship's response but leaves its speed limit alone.
        double authority = EnemyPropulsion.fraction(thrusters.size(), thrusterCapacity);
        Vector3d flight = EnemyCoreMotionLimits.forwardFlightVelocity(forward, safe, speedLimit);
        // The forward-limited velocity is checked once more; if it fails the safe check, the ship
        // aims for zero velocity and brakes.
        if (!EnemyCollisionAvoidance.safe(position, flight, halfSize, obstacles)) flight.zero();
        // velocityChange gives a per-tick change of velocity; times mass over TICK_SECONDS it
        // becomes the force that makes it in one tick, so a change of 1.5 on a mass of 1000 needs
        // 30000.
        Vector3d force = EnemyCoreMotionLimits.velocityChange(velocity, flight, speedLimit, MAX_ACCELERATION * authority, TICK_SECONDS,
                plan.attack()).mul(body.getMass() / TICK_SECONDS);
        body.applyForce(force);

        // Face the target while aiming, else the way it flies.
        boolean aim = plan.aim() && EnemyCombatPolicy.canAim(!cannons.isEmpty(), attackRun != null, skill != null, !plan.aim());
        // Without aim the ship faces its avoidance velocity, and keeps its current forward when
        // that is near zero, so a halted ship does not spin.
        Vector3d heading = aim ? sight.direction() : safe.lengthSquared() > 1.0E-6 ? new Vector3d(safe).normalize() : forward;
        // With TURN_GAIN 2, an error of 0.5 asks for 1.0 rad/s, and anything over 0.75 is cut to
        // MAX_TURN_RATE just below.
        Vector3d turn = EnemyFireControl.orientationError(forward, up, heading, EnemyFireControl.upDirection(heading, WORLD_UP, up))
                .mul(TURN_GAIN);
        if (turn.length() > MAX_TURN_RATE) turn.normalize(MAX_TURN_RATE);
        // Subtracting the current spin makes turn the change still needed; it is then capped at
        // 0.15 rad/s per tick at full authority.
        turn.sub(body.getAngularVelocity(new Vector3d()));
        double turnLimit = MAX_TURN_ACCELERATION * authority * TICK_SECONDS;
        if (turn.length() > turnLimit) turn.mul(turnLimit / turn.length());
        // Dividing by TICK_SECONDS turns the per-tick change into an angular acceleration, and the
        // inertia tensor turns that into torque.
        Vector3d torque = body.getInertiaTensor(new Matrix3d()).transform(turn.div(TICK_SECONDS));
        body.applyTorque(torque);

        double maximumForce = body.getMass() * MAX_ACCELERATION;
        // Every thruster gets the same total force and torque, with mass times MAX_ACCELERATION as
        // the force scale for both arguments.
        for (EnemyThrusterBlockEntity thruster : thrusters) thruster.updateCoreDemand(ship, force, torque, maximumForce, maximumForce);
        // sight is never null here, since the no-target plan never shoots.
        if (plan.shoot()) {
            for (BlockEntity cannon : cannons) fire(serverLevel, ship, cannon, sight.center(), tick);
        }

        // The diagnostic state is built from labels only; a non-null transition is logged with how
        // many ticks the previous state lasted.
        EnemyAiDiagnostics.Transition transition = diagnostics.observe(new EnemyAiDiagnostics.State(ship.getUniqueId().toString(),
                sight == null ? "NONE" : sight.ship().getUniqueId().toString(), aim ? "AIM" : "HEADING",
                EnemyAiDiagnostics.travelState(velocity, plan.velocity(), sight == null ? null : sight.direction()), plan.phase(),
                skill == null ? "NONE" : skill.name(), plan.shoot() ? "FIRING" : "HOLD", plan.reason(),
                threat == null ? "NONE" : threat.diagnosticLabel()), tick);
        if (transition != null) {
            EnemyAiDiagnostics.State state = transition.current();
            LOGGER.info("[VSIE EnemyAI] event=STATE tick={} core={} previousTicks={} host={} target={} movement={} travel={} phase={} "
                            + "skill={} firing={} reason={} obstacle={}", tick, worldPosition.toShortString(), transition.previousStateTicks(),
                    state.host(), state.target(), state.movement(), state.travel(), state.phase(), state.skill(), state.firing(),
                    state.reason(), state.obstacle());
        }
    }

    /** Links the enemy thrusters and cannons on the ship; links whose block is gone are dropped after a while. */
    private void linkPeripherals(ServerSubLevel ship) {
        // A block in a chunk that is not loaded counts as gone for this tick.
        thrusters.clear();
        cannons.clear();
        for (PlotChunkHolder holder : ship.getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) continue;
            for (BlockEntity entity : chunk.getBlockEntities().values()) {
                if (entity instanceof EnemyThrusterBlockEntity thruster) {
                    thrusters.add(thruster);
                    // The thruster's core position is written only when it differs from this
                    // core's.
                    if (!worldPosition.equals(thruster.getLinkedEnemyCorePos())) thruster.setLinkedEnemyCorePos(worldPosition);
                } else if (entity instanceof BigCannonBlockEntity || entity instanceof AutocannonBlockEntity) {
                    cannons.add(entity);
                }
            }
        }
        // Capacity only rises and is saved, so lost thrusters keep lowering authority across
        // reloads.
        if (thrusters.size() > thrusterCapacity) {
            thrusterCapacity = thrusters.size();
            setChanged();
        }
        keepLinks(thrusters, THRUSTER_PERIPHERAL);
        keepLinks(cannons, CANNON_PERIPHERAL);
    }

    /**
     * Adds a link for each present block that lacks one, then walks the existing links of this
     * type, confirming those still present and removing the rest.
     */
    private void keepLinks(List<? extends BlockEntity> present, int type) {
        Set<Vec3> corners = new HashSet<>();
        for (BlockEntity entity : present) {
            Vec3 corner = Vec3.atLowerCornerOf(entity.getBlockPos());
            corners.add(corner);
            if (!hasLinkedPeripheral(corner, type)) linkPeripheral(corner, type);
        }
        forEachLinkedPeripheral(corner -> {
            if (corners.contains(corner)) confirmLinkedPeripheralPresent(corner, type);
            else removeLinkedPeripheral(corner, type);
        }, type);
    }

    /**
     * Keeps the target while it has a player aboard, else takes the nearest loaded ship that has one; null without.
     * Resolving the target through the index each tick keeps it loaded, and loads it again if it was unloaded; ships
     * not loaded have no one aboard, so none is loaded to look for a new target.
     */
    @Nullable
    private Sight look(ServerLevel level, ServerSubLevel own, Vector3d position, Vector3d forward) {
        // A kept target is dropped once no player stands near it; the replacement is the other
        // ship whose structure centre is closest.
        EnemyTargetIndex index = EnemyTargetIndex.get(level);
        ServerSubLevel target = targetId == null ? null : index.resolve(targetId);
        if (target == null || occupants(level, target).isEmpty()) {
            target = SubLevelContainer.getContainer(level).getAllSubLevels().stream()
                    .filter(ship -> ship != own && !ship.isRemoved() && ship.getPlot().getBoundingBox() != null && !occupants(level, ship).isEmpty())
                    .min(Comparator.comparingDouble(ship -> ServerShipUtils.getStructureCenterWorld(ship).distanceToSqr(vec3(position)))).orElse(null);
            targetId = target == null ? null : target.getUniqueId();
            if (target == null) return null;
            index.resolve(targetId);
        }
        // The previous player is passed so the choice can stay the same; the predicate tests
        // whether a player is riding something.
        targetPlayer = EnemyRearTargetSelector.choose(occupants(level, target), player -> player.getVehicle() != null, targetPlayer, random);
        Vector3d center = vector(ServerShipUtils.getStructureCenterWorld(target));
        Vector3d toward = new Vector3d(center).sub(position);
        double distance = toward.length();
        // Dividing by at least 1.0E-6 keeps the direction finite, and zero, when the two centres
        // coincide.
        toward.div(Math.max(distance, 1.0E-6));
        // aligned compares the cosine between forward and the direction with a threshold that
        // depends on distance.
        return new Sight(target, center, new Vector3d(target.getLinearVelocity()), toward, distance, forward,
                forward.dot(toward) >= EnemyFireControl.requiredAlignment(distance), vector(targetPlayer.position()),
                vector(targetPlayer.getLookAngle()));
    }

    /** Players within two blocks of the ship's blocks. */
    private static List<ServerPlayer> occupants(ServerLevel level, SubLevel ship) {
        // The box is world-aligned around the turned ship and widened by two blocks on every side,
        // so a tilted ship's box takes in players a little off the hull.
        AABB box = worldBox(ship).inflate(2.0);
        return level.players().stream().filter(player -> box.contains(player.position())).toList();
    }

    /** With no skill running, tries one; with none started, begins an ordinary attack run once the orbit pause is over. */
    private void startSkillOrAttack(Vector3d position, Vector3d velocity, Sight sight, long tick) {
        if (EnemyCombatPolicy.canTrySkill(true, runtime.active() != null, attackRun != null)) {
            // CLOSE_COUNTERATTACK is offered only when canTrigger allows it at the current
            // distance; every other skill passes the filter.
            EnemySkill skill = runtime.tryStart(settings,
                    candidate -> candidate != EnemySkill.CLOSE_COUNTERATTACK || EnemyCloseCounterattack.canTrigger(sight.distance(), ORBIT_RADIUS),
                    random);
            if (skill != null) {
                // Starting any skill ends orbiting before its own state is set up; ESCAPE needs
                // none, since plan works it out from positions.
                orbiting = false;
                switch (skill) {
                    case BACKSTAB, FRONTAL_ATTACK -> {
                        // flankBest starts at MAX_VALUE so the first measured distance counts as
                        // progress.
                        flank = new EnemyBackstabManeuver(sight.look(), new Vector3d(position).sub(sight.player()),
                                skill == EnemySkill.FRONTAL_ATTACK);
                        rearWindow = new EnemyRearAttackWindow();
                        flankReady = false;
                        flankBest = Double.MAX_VALUE;
                        flankProgressTick = tick;
                        targetTravel.set(sight.look());
                        // The flank skill gets an execution budget in ticks from the orbit radius
                        // and top speed.
                        runtime.allowExecutionTicks(EnemyBackstabManeuver.timeBudgetTicks(ORBIT_RADIUS, MAX_SPEED));
                    }
                    case EVASIVE_STRAFE, EMERGENCY_BRAKE ->
                            maneuver = new EnemyTacticalManeuver(position, new Vector3d(position).sub(sight.center()), random.nextBoolean());
                    case SUSTAINED_ATTACK -> attackRun = new EnemyAttackRun(position, sight.distance(), ATTACK_CLEARANCE);
                    case CLOSE_COUNTERATTACK -> counterattack = new EnemyCloseCounterattack();
                    case ESCAPE -> {
                    }
                }
                return;
            }
        }
        // Otherwise an ordinary run starts only while orbiting with nothing else active, when the
        // runtime requires or prefers one and the cadence agrees; the cadence is told whether
        // there are cannons and the orbit velocity has settled.
        if (runtime.active() == null && attackRun == null && orbiting
                && (runtime.requiresOrdinaryAttack() || runtime.prefersOrdinaryAttack())
                && cadence.canBeginAttack(!cannons.isEmpty()
                        && EnemyAttackCadence.orbitVelocitySettled(velocity, orbitVelocity(sight), ORBIT_SPEED))) {
            attackRun = new EnemyAttackRun(position, sight.distance(), ATTACK_CLEARANCE);
            orbiting = false;
        }
    }

    /** The velocity and labels of the running skill, attack run, pursuit or orbit; ends skills and runs that are done. */
    private Plan plan(ServerLevel level, ServerSubLevel ship, Vector3d position, Sight sight, long tick) {
        // Cases are tried in order: flank skills, maneuvers, escape, counterattack, attack run,
        // then pursuit or orbit.
        EnemySkill skill = runtime.active();
        if (skill != null && skill.isFlankAttack()) {
            // The travel direction is worked out from the target's velocity and the stored one,
            // then stored again and given to the flank so its rear point follows the ship.
            Vector3d travel = EnemyBackstabManeuver.shipTravelDirection(sight.velocity(), targetTravel);
            targetTravel.set(travel);
            flank.retargetShipTravel(travel);
            if (!flankReady) {
                Vector3d waypoint = flank.waypoint(sight.player(), position, ORBIT_RADIUS);
                double remaining = flank.rearPosition(sight.player(), ORBIT_RADIUS).distance(position);
                // Only a gain of more than half a block counts: with a best of 30, 29.6 is not
                // progress but 29.4 is.
                if (remaining < flankBest - 0.5) {
                    flankBest = remaining;
                    flankProgressTick = tick;
                }
                flankReady = flank.ready(sight.player(), position, sight.look(), ORBIT_RADIUS);
                // Once flankReady is true the approach is not checked again, so this timeout
                // applies only before the ship is in place.
                if (!flankReady && tick - flankProgressTick > EnemyBackstabManeuver.APPROACH_TIMEOUT_TICKS) {
                    runtime.cancelFailedFlankApproach();
                    return pursueOrOrbit(sight);
                }
                if (!flankReady) {
                    return new Plan(EnemyBackstabManeuver.approachVelocity(waypoint, position, ORBIT_RADIUS, MAX_SPEED), "FLANK_APPROACH",
                            skill.name(), false, false, false);
                }
            }
            // After the approach the rear window tracks being on the attack side and aligned;
            // shots come only in FIRING, and FINISHED returns the ship to orbit with a fresh
            // pause.
            boolean behind = flank.isOnAttackSide(sight.player(), position, sight.look());
            EnemyRearAttackWindow.State state = rearWindow.update(tick, behind, sight.aligned());
            if (state == EnemyRearAttackWindow.State.FINISHED) {
                runtime.finish();
                cadence.beginOrbit();
                orbiting = true;
                return pursueOrOrbit(sight);
            }
            return new Plan(EnemyBackstabManeuver.approachVelocity(flank.rearPosition(sight.player(), ORBIT_RADIUS), position, ORBIT_RADIUS,
                    MAX_SPEED), "FLANK_" + state, behind ? "ON_ATTACK_SIDE" : "OFF_ATTACK_SIDE", true, false,
                    state == EnemyRearAttackWindow.State.FIRING);
        }
        if (skill == EnemySkill.EVASIVE_STRAFE || skill == EnemySkill.EMERGENCY_BRAKE) {
            return new Plan(maneuver.desiredVelocity(skill, position, MAX_SPEED), "MANEUVER", skill.name(), false, false, false);
        }
        if (skill == EnemySkill.ESCAPE) {
            // Flees the player Spawner set this ship on, else the player it fights.
            ServerPlayer owner = SpawnerEnemyTarget.find(level, ship);
            // away points from the player to the ship's centre, so normalize(MAX_SPEED) flees at
            // full speed.
            Vector3d away = new Vector3d(position).sub(vector((owner != null ? owner : targetPlayer).position()));
            // With ORBIT_RADIUS 40 the escape ends at 120 blocks.
            if (away.length() >= ESCAPE_DISTANCE) {
                runtime.finish();
                return pursueOrOrbit(sight);
            }
            return new Plan(away.normalize(MAX_SPEED), "ESCAPE", owner != null ? "SPAWNER_OWNER" : "COMBAT_TARGET", false, false, false);
        }
        if (skill == EnemySkill.CLOSE_COUNTERATTACK) {
            // During the retreat the ship flies straight from the target at full speed; otherwise
            // it matches the target's velocity to hold its place beside it.
            counterattack.startWhenAligned(tick, sight.aligned());
            if (counterattack.finished(tick)) {
                runtime.finish();
                cadence.beginOrbit();
                orbiting = true;
                return pursueOrOrbit(sight);
            }
            boolean retreating = counterattack.retreating(tick);
            return new Plan(retreating ? new Vector3d(sight.direction()).mul(-MAX_SPEED) : new Vector3d(sight.velocity()), "COUNTERATTACK",
                    retreating ? "RETREATING" : counterattack.firing(tick) ? "HOLDING" : "ALIGNING", true, false, counterattack.firing(tick));
        }
        if (attackRun != null) {
            // Until the run says to retreat, the ship closes in, and it may shoot when permitsShot
            // allows; attack is true only on this plan and is passed to velocityChange.
            if (!attackRun.shouldRetreat(position, sight.distance())) {
                return new Plan(EnemyAttackRun.approachVelocity(sight.velocity(), sight.direction(), MAX_SPEED, sight.aligned()), "ATTACK_RUN",
                        sight.aligned() ? "ALIGNED" : "TURNING", true, true, attackRun.permitsShot(position, sight.distance()));
            }
            // When a run ends, a SUSTAINED_ATTACK skill is finished too, the ordinary attack is
            // marked complete and a new orbit pause begins.
            attackRun = null;
            if (skill == EnemySkill.SUSTAINED_ATTACK) runtime.finish();
            runtime.completeOrdinaryAttack();
            cadence.beginOrbit();
            orbiting = true;
        }
        return pursueOrOrbit(sight);
    }

    private Plan pursueOrOrbit(Sight sight) {
        // The previous pursuing value is passed in, so the switch between pursuit and orbit can
        // differ going out and coming in.
        pursuing = EnemyPursuitSpeed.requiresPursuit(sight.distance(), ORBIT_RADIUS, pursuing);
        if (pursuing) {
            orbiting = false;
            double speed = EnemyPursuitSpeed.speedLimit(MAX_SPEED, sight.velocity().length(), true);
            return new Plan(new Vector3d(sight.direction()).mul(speed), "PURSUIT", "BEYOND_STAND_OFF", false, false, false);
        }
        // The cadence's pause starts once, when orbit begins, not on every orbit tick.
        if (!orbiting) {
            cadence.beginOrbit();
            orbiting = true;
        }
        return new Plan(orbitVelocity(sight), "ORBIT", cadence.remainingTicks() > 0 ? "ORBIT_PAUSE" : "ATTACK_READY",
                false, false, false);
    }

    /** Round the target at the stand-off distance, the way the ship already faces, closing the distance error. */
    private static Vector3d orbitVelocity(Sight sight) {
        // The tangent is horizontal and at right angles to the line to the target; straight above
        // or below, the cross product vanishes and +x is used.
        Vector3d tangent = new Vector3d(WORLD_UP).cross(sight.direction());
        if (tangent.lengthSquared() < 1.0E-8) tangent.set(1.0, 0.0, 0.0);
        tangent.normalize(ORBIT_SPEED);
        // Flips the tangent to the side the ship already faces, so the orbit's direction follows
        // the ship.
        if (tangent.dot(sight.forward()) < 0.0) tangent.negate();
        // At 60 blocks the radial part is (60 − 40) × 0.5 = 10 blocks per second toward the
        // target, at 30 it is 5 away; the target's velocity is then added.
        return tangent.fma((sight.distance() - ORBIT_RADIUS) * ORBIT_GAIN, sight.direction()).add(sight.velocity());
    }

    /** Every other ship's blocks, moving with its velocity. */
    private static List<EnemyCollisionAvoidance.Obstacle> obstacles(ServerLevel level, ServerSubLevel own, @Nullable Sight sight) {
        List<EnemyCollisionAvoidance.Obstacle> obstacles = new ArrayList<>();
        for (ServerSubLevel ship : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            // Ships with no bounding box are skipped; the target stays in the list, labelled
            // TARGET for diagnostics.
            if (ship == own || ship.isRemoved() || ship.getPlot().getBoundingBox() == null) continue;
            AABB box = worldBox(ship);
            obstacles.add(new EnemyCollisionAvoidance.Obstacle(new Vector3d(box.minX, box.minY, box.minZ), new Vector3d(box.maxX, box.maxY, box.maxZ),
                    ship.getLinearVelocity(), sight != null && ship == sight.ship() ? "TARGET" : "SHIP"));
        }
        return obstacles;
    }

    /**
     * One shot of a cannon, at its own pace, when its barrel points at the aim within the alignment
     * cone: the shell leaves at the weapon's muzzle speed plus the speed of the ship at the muzzle,
     * from a point clear of the ship, and ignores the ship for its first ticks.
     */
    private static void fire(ServerLevel level, ServerSubLevel ship, BlockEntity cannon, Vector3d aim, long tick) {
        boolean big = cannon instanceof BigCannonBlockEntity;
        // Every cannon of one kind fires on the same ticks.
        if (tick % (big ? BIG_CANNON_INTERVAL : AUTOCANNON_INTERVAL) != 0) return;
        Pose3d pose = ship.logicalPose();
        Direction facing = cannon.getBlockState().getValue(BlockStateProperties.FACING);
        Vector3d barrel = new Vector3d(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        // The muzzle is half a block out from the block's centre along its facing, in ship space,
        // and then moved into the world.
        Vector3d localMuzzle = vector(Vec3.atCenterOf(cannon.getBlockPos())).fma(0.5, barrel);
        Vector3d muzzle = pose.transformPosition(localMuzzle, new Vector3d());
        Vector3d direction = EnemyWeaponGeometry.aimedFiringDirection(muzzle, aim);
        // The barrel comes only from the block's FACING, so aiming comes only from the ship
        // turning; without a firing direction or alignment there is no shot.
        if (direction == null || pose.transformNormal(barrel).dot(direction) < EnemyFireControl.requiredAlignment(muzzle.distance(aim))) return;

        AbstractCannonProjectile projectile = big ? CBCEntityTypes.HE_SHELL.create(level) : CBCEntityTypes.AP_AUTOCANNON.create(level);
        CompoundTag data = cannon.getPersistentData();
        // The direction is set first so applyMuzzleSpeed has it to work from; the result is read
        // back as the fired velocity.
        projectile.setDeltaMovement(vec3(direction));
        EnemyWeaponBallistics.applyMuzzleSpeed(projectile, EnemyWeaponBallistics.readSpeed(data));
        Vec3 fired = projectile.getDeltaMovement();
        // The ship's velocity at the muzzle, from its linear and angular velocity about the centre
        // of mass, is added to the fired velocity.
        Vector3d inherited = EnemyWeaponGeometry.structurePointVelocity(ship.getLinearVelocity(), ship.getAngularVelocity(),
                new Vector3d(muzzle).sub(ship.getCenterOfMassWorld(new Vector3d())));
        Vector3d velocity = EnemyWeaponGeometry.initialVelocity(vector(fired), inherited);
        BoundingBox3ic bounds = ship.getPlot().getBoundingBox();
        // advanceSpawn works in ship space, so the velocity is converted with the pose's
        // orientation and scale, and the box's max corner gets +1 to take in the last block.
        Vector3d spawn = EnemyWeaponGeometry.advanceSpawn(localMuzzle, EnemyWeaponGeometry.localMotion(velocity, pose.orientation(), pose.scale()),
                new Vector3d(bounds.minX(), bounds.minY(), bounds.minZ()), new Vector3d(bounds.maxX() + 1, bounds.maxY() + 1, bounds.maxZ() + 1));
        projectile.setPos(vec3(pose.transformPosition(spawn, spawn)));
        projectile.setDeltaMovement(vec3(velocity));
        if (big) EnemyWeaponBallistics.setBigCannonLifetime(projectile, EnemyWeaponBallistics.readLifetime(data));
        level.addFreshEntity(projectile);
        // The guard is attached once the shell is in the level, with the ship, the cannon's
        // position and both parts of the velocity.
        EnemyProjectileLaunchGuard.attach(projectile, ship, cannon.getBlockPos(), fired, vec3(inherited));
    }

    /** The world box around the ship's blocks. */
    private static AABB worldBox(SubLevel ship) {
        BoundingBox3ic box = ship.getPlot().getBoundingBox();
        AABB world = null;
        for (int corner = 0; corner < 8; corner++) {
            // Bits 0, 1 and 2 of the corner index pick the x, y and z ends; the max ends get +1 to
            // reach the far faces of the last blocks.
            Vec3 point = ship.logicalPose().transformPosition(new Vec3((corner & 1) == 0 ? box.minX() : box.maxX() + 1,
                    (corner & 2) == 0 ? box.minY() : box.maxY() + 1, (corner & 4) == 0 ? box.minZ() : box.maxZ() + 1));
            // The result grows to the min and max of all eight turned corners.
            world = world == null ? new AABB(point, point) : world.minmax(new AABB(point, point));
        }
        return world;
    }

    private static Vector3d vector(Vec3 value) {
        return new Vector3d(value.x, value.y, value.z);
    }

    private static Vec3 vec3(Vector3dc value) {
        return new Vec3(value.x(), value.y(), value.z());
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("AiSettings", EnemyAiData.write(settings));
        tag.putDouble("Energy", runtime.energy());
        tag.put("Drops", drops.save(registries));
        tag.putBoolean("SpawnerDestroyed", spawnerDestroyed);
        tag.putInt("ThrusterCapacity", thrusterCapacity);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        settings = EnemyAiData.read(tag.getCompound("AiSettings"));
        // Settings are read first because restoreEnergy needs them; a tag without Energy starts at
        // the settings' full capacity.
        runtime.restoreEnergy(tag.contains("Energy") ? tag.getDouble("Energy") : settings.energyCapacity(), settings);
        drops.load(tag.getCompound("Drops"), registries);
        spawnerDestroyed = tag.getBoolean("SpawnerDestroyed");
        // Missing keys read as false and 0, so a new core has no capacity until linkPeripherals
        // counts its thrusters.
        thrusterCapacity = tag.getInt("ThrusterCapacity");
    }
}
