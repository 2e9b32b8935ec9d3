/*
 * Flies server-side projectiles as plain records in a per-server FlightTable keyed by UUID, not as
 * world entities: onEntityJoin cancels each joining CachedFlightProjectile, and spawn stores its
 * managedFlight instead. On each post server tick, tick moves every flight and traces its segment
 * against cached terrain, other ship sub-levels and loaded entities. A short-lived entity is
 * rebuilt from the record only to run hit, after-move or expiry logic. Clients get spawn and
 * visual packets, and spawn packets are resent on login and dimension change. Shields and untrack
 * end a flight by clearing its alive flag; its next tick then sends a final visual and returns
 * false to the table.
 */
package com.mibelia.vsie.foundation.projectile;

import com.mibelia.vsie.content.missile.AbstractMissileEntity;
import com.mibelia.vsie.content.shield.ShieldInterception;
import com.mibelia.vsie.content.warpprojectile.WarpProjecTileEntity;
import com.mibelia.vsie.foundation.ServerPerformanceDiagnostics;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.network.fx.ProjectileSpawnS2CPacket;
import com.mibelia.vsie.network.fx.ProjectileVisualS2CPacket;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

/**
 * Flights live only as data in a per-server table, not as world entities. A throwaway entity is
 * rebuilt from that data only when a hit, a traced step or an expiry must run its own logic.
 */
public final class ProjectileFlightManager {
    /**
     * Keyed weakly by server so a table never keeps a server reachable; onServerStopped also
     * removes it explicitly.
     */
    private static final Map<MinecraftServer, FlightTable<UUID, ManagedProjectile>> FLIGHTS = new WeakHashMap<>();
    /**
     * Scratch set of entity ids shared by traceLoadedEntities and cleared at the start of every
     * entity trace, so an entity found in several step boxes is measured once.
     */
    private static final IntOpenHashSet CHECKED = new IntOpenHashSet();

    /**
     * Returns false for a client level, an entity that is not a CachedFlightProjectile, a removed
     * entity, a UUID already in the table, or a flight with no remaining lifetime. Otherwise it
     * normalises effects, stores the flight under flight.id and broadcasts a spawn packet, where a
     * null target means no single player.
     */
    public static boolean spawn(Entity template) {
        if (!(template.level() instanceof ServerLevel level)
                || !(template instanceof CachedFlightProjectile source) || template.isRemoved()) return false;
        // The table is created lazily by the first spawn on each server.
        FlightTable<UUID, ManagedProjectile> table = FLIGHTS.computeIfAbsent(level.getServer(), ignored -> new FlightTable<>());
        if (table.get(template.getUUID()) != null) return false;
        ManagedProjectile flight = source.managedFlight();
        if (flight.lifetime.remaining() == 0) return false;
        flight.effects = ManagedProjectileData.effects(flight.effects);
        table.put(flight.id, flight);
        ProjectileSpawnS2CPacket.send(flight, null);
        return true;
    }

    public static void beginTick(Entity entity) {}

    /**
     * Every server-side entity counts as detached, and every client-side one as not.
     */
    public static boolean isDetached(Entity entity) {
        return !entity.level().isClientSide();
    }

    public static boolean isDetaching(Entity entity) {
        return false;
    }

    public static void move(Entity entity, Vec3 destination) {
        entity.setPos(destination);
    }

    public static void unloaded(Entity entity) {}

    /**
     * Only clears the alive flag; the record stays in the table until its next tick sends the
     * final visual. Client levels, servers without a table and unknown UUIDs are ignored.
     */
    public static void untrack(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        FlightTable<UUID, ManagedProjectile> table = FLIGHTS.get(level.getServer());
        ManagedProjectile flight = table == null ? null : table.get(entity.getUUID());
        if (flight != null) flight.alive = false;
    }

    /**
     * Returns true when the chunk holding the hit block is loaded. Otherwise the entity is
     * discarded and its flight marked dead, so no impact runs against an unloaded chunk.
     */
    public static boolean impactReady(Entity entity, BlockHitResult hit) {
        ServerLevel level = (ServerLevel) entity.level();
        ChunkPos pos = new ChunkPos(hit.getBlockPos());
        if (level.getChunkSource().getChunkNow(pos.x, pos.z) != null) return true;
        entity.discard();
        untrack(entity);
        return false;
    }

    public static HitResult trace(Entity entity, Vec3 from, Vec3 to, UUID launchShip,
                                  Predicate<Entity> canHit) {
        // Radius is half the entity width, with 0.3 as the floor: width 0.25 gives 0.125, so 0.3
        // is used, while width 1.0 gives 0.5.
        return trace((ServerLevel) entity.level(), from, to, launchShip, Math.max(0.3, entity.getBbWidth() * .5), canHit);
    }

    /**
     * The block hit comes from the terrain cache, which may throw PendingRead, and from a Sable
     * clip over sub-levels only, and the nearer hit wins. Entities are searched only up to that
     * block hit, so a target in front of a wall takes precedence over the wall.
     */
    private static HitResult trace(ServerLevel level, Vec3 from, Vec3 to, UUID launchShip,
                                   double radius, Predicate<Entity> canHit) {
        BlockHitResult terrain = TerrainCollisionCache.get(level).clip(level, from, to);
        ClipContext context = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, (Entity) null);
        ClipContextExtension extension = (ClipContextExtension) context;
        // The main level is skipped here because terrain already came from the cache above.
        extension.sable$setIgnoreMainLevel(true);
        // The launching ship is excluded so a projectile cannot hit its own ship. A null
        // launchShip excludes no sub-level.
        extension.sable$setSubLevelIgnoring(subLevel -> launchShip != null
                && launchShip.equals(subLevel.getUniqueId()));
        BlockHitResult shipHit = level.clip(context);
        if (shipHit.getType() != HitResult.Type.MISS) {
            SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(level, shipHit.getBlockPos());
            if (ship != null) {
                // The clip location is treated as plot-local and mapped into world space with the
                // ship's logical pose; the block position stays in plot coordinates.
                Vector3d world = ship.logicalPose().transformPosition(new Vector3d(
                        shipHit.getLocation().x, shipHit.getLocation().y, shipHit.getLocation().z), new Vector3d());
                shipHit = new BlockHitResult(new Vec3(world.x, world.y, world.z), shipHit.getDirection(),
                        shipHit.getBlockPos(), shipHit.isInside());
            }
            shipHit = refineSableContact(level, from, to, shipHit);
            // The ship hit replaces terrain only when it is strictly nearer to from; equal
            // distances keep the terrain hit.
            if (shipHit.getType() != HitResult.Type.MISS && (terrain.getType() == HitResult.Type.MISS
                    || from.distanceToSqr(shipHit.getLocation()) < from.distanceToSqr(terrain.getLocation())))
                terrain = shipHit;
        }
        Vec3 end = terrain.getType() == HitResult.Type.MISS ? to : terrain.getLocation();
        EntityHitResult entityHit = traceLoadedEntities(level, from, end, radius, canHit);
        return entityHit == null ? terrain : entityHit;
    }

    /**
     * Repeats the segment in ship-local space against the hit block's real collision boxes and
     * keeps the smallest forward entry fraction, then applies that fraction along the world
     * segment. It returns the hit unchanged when there is no ship or the plot chunk is unloaded,
     * and returns a miss when no box is entered.
     */
    private static BlockHitResult refineSableContact(ServerLevel level, Vec3 worldFrom, Vec3 worldTo,
                                                     BlockHitResult hit) {
        SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(level, hit.getBlockPos());
        if (ship == null || level.getChunkSource().getChunkNow(hit.getBlockPos().getX() >> 4,
                hit.getBlockPos().getZ() >> 4) == null) return hit;
        Vec3 from = ship.logicalPose().transformPositionInverse(worldFrom);
        Vec3 to = ship.logicalPose().transformPositionInverse(worldTo);
        BlockPos pos = hit.getBlockPos();
        VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
        // Infinity marks that no box was entered; any finite entry lowers it.
        double fraction = Double.POSITIVE_INFINITY;
        for (AABB box : shape.toAabbs()) {
            double t = SegmentHitMath.forwardEntry(from.x, from.y, from.z, to.x, to.y, to.z,
                    pos.getX() + box.minX, pos.getY() + box.minY, pos.getZ() + box.minZ,
                    pos.getX() + box.maxX, pos.getY() + box.maxY, pos.getZ() + box.maxZ);
            if (Double.isFinite(t)) fraction = Math.min(fraction, t);
        }
        if (!Double.isFinite(fraction)) return miss(worldFrom, worldTo);
        // isInside is true only when the entry fraction is exactly 0.
        return new BlockHitResult(worldFrom.lerp(worldTo, fraction), hit.getDirection(), pos, fraction == 0.0);
    }

    /**
     * Splits the segment into pieces of at most 16 blocks, so a length of 40 gives ceil(2.5) = 3
     * pieces, and collects entities in each piece's box inflated by radius + 2. Each new target is
     * tested against the whole segment, in ship-local coordinates when it stands on a ship, and
     * the hit nearest to from wins.
     */
    private static EntityHitResult traceLoadedEntities(ServerLevel level, Vec3 from, Vec3 to,
                                                       double radius, Predicate<Entity> canHit) {
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) / 16.0));
        CHECKED.clear();
        EntityHitResult nearest = null;
        // Starts just past the squared segment length, so a hit exactly at to still counts.
        double nearestDistance = from.distanceToSqr(to) + 1e-7;
        for (int step = 0; step < steps; step++) {
            Vec3 a = from.lerp(to, step / (double) steps);
            Vec3 b = from.lerp(to, (step + 1) / (double) steps);
            for (Entity target : level.getEntities((Entity) null, new AABB(a, b).inflate(radius + 2), canHit)) {
                if (!CHECKED.add(target.getId())) continue;
                Vec3 start = from;
                Vec3 end = to;
                SubLevel ship = Sable.HELPER.getContaining(level, target.position());
                if (ship != null) {
                    start = ship.logicalPose().transformPositionInverse(start);
                    end = ship.logicalPose().transformPositionInverse(end);
                }
                // Extending the box back along the target's velocity also covers where it was one
                // tick earlier. Inflating it by the projectile radius and pick radius turns the
                // test into a point-versus-box check.
                AABB bounds = target.getBoundingBox().expandTowards(target.getDeltaMovement()
                        .scale(-1)).inflate(radius + target.getPickRadius());
                double fraction = SegmentHitMath.entry(start.x, start.y, start.z, end.x, end.y, end.z,
                        bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ);
                // A NaN entry means the segment misses the box.
                if (Double.isNaN(fraction)) continue;
                Vec3 point = start.lerp(end, fraction);
                Vec3 worldHit = ship == null ? point : ship.logicalPose().transformPosition(point);
                double distance = from.distanceToSqr(worldHit);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = new EntityHitResult(target, worldHit);
                }
            }
        }
        return nearest;
    }

    /**
     * The face points back toward from: from (0,0,0) to (0,0,10) gives direction (0,0,-10), so
     * NORTH.
     */
    public static BlockHitResult miss(Vec3 from, Vec3 to) {
        Vec3 direction = from.subtract(to);
        return BlockHitResult.miss(to,
                Direction.getNearest(direction.x, direction.y, direction.z), BlockPos.containing(to));
    }

    /**
     * Builds a fresh entity of the stored type and restores its configuration, age, launch ship,
     * UUID, pose and velocity; the entity is not added to the level here. The owner is looked up
     * by UUID in the flight's level. It throws if the type does not create a
     * CachedFlightProjectile.
     */
    private static Entity rebuild(ManagedProjectile flight) {
        Entity entity = flight.type.create(flight.level);
        if (!(entity instanceof CachedFlightProjectile source))
            throw new IllegalStateException("Invalid managed projectile type");
        source.restoreManaged(flight.configuration, flight.lifetime.age());
        source.managedLaunchShip(flight.launchShip);
        entity.setUUID(flight.id);
        entity.setPos(flight.position);
        entity.setDeltaMovement(flight.velocity);
        entity.setYRot(flight.yaw());
        entity.setXRot(flight.pitch());
        if (entity instanceof Projectile projectile && flight.owner != null)
            projectile.setOwner(flight.level.getEntity(flight.owner));
        return entity;
    }

    /**
     * When managedHit removes the entity, the flight ends at the impact point. Otherwise the
     * entity's updated data is copied back, so the next rebuild sees it.
     */
    private static void hit(ManagedProjectile flight, HitResult hit) {
        // Set before rebuild so the rebuilt entity sits at the impact point.
        flight.position = hit.getLocation();
        Entity entity = rebuild(flight);
        ((CachedFlightProjectile) entity).managedHit(hit);
        if (entity.isRemoved()) {
            flight.position = hit.getLocation();
            flight.alive = false;
        } else {
            flight.configuration = ManagedProjectileData.configuration(
                    ((CachedFlightProjectile) entity).managedData());
        }
    }

    /**
     * Lifetime is advanced first but applied last, so a flight still moves and can hit on its
     * final tick. Warp flights move in steps of at most 3 until they reach their range: with range
     * 10 and traveled 9, the step is 1, traveled becomes 10 and the final effect plays. Missiles
     * whose guidance returns a fuse point detonate there if it is loaded and end either way. Other
     * kinds trace one velocity step.
     */
    private static boolean tick(ManagedProjectile flight) {
        if (!flight.alive) {
            ProjectileVisualS2CPacket.send(flight, true);
            return false;
        }
        boolean expired = flight.lifetime.advance();
        // The guard covers every world query in this tick, including the expiry rebuild below.
        try (var ignored = ProjectileWorldQueryGuard.enter(flight.level)) {
        if (flight.kind == ManagedProjectile.Kind.WARP) {
            double step = Math.min(3.0, Math.max(0.0, flight.range - flight.traveled));
            if (flight.velocity.lengthSqr() > 1e-10) {
                flight.velocity = flight.velocity.normalize().scale(step);
                flight.position = flight.position.add(flight.velocity);
                flight.traveled += step;
            }
            if (flight.traveled >= flight.range - 1e-6) {
                WarpProjecTileEntity.playFinalFxAt(flight.position, flight.velocity, flight.sourceSize);
                flight.alive = false;
            }
        } else {
            Vec3 fuse = flight.kind == ManagedProjectile.Kind.MISSILE
                    ? AbstractMissileEntity.guideManaged(flight) : null;
            if (fuse != null) {
                flight.position = fuse;
                if (loadedPoint(flight, fuse))
                    ((CachedFlightProjectile) rebuild(flight)).managedExpire();
                flight.alive = false;
            } else {
                Vec3 end = flight.position.add(flight.velocity);
                try {
                    HitResult result = trace(flight.level, flight.position, end, flight.launchShip,
                            flight.radius, target -> target.canBeHitByProjectile()
                                    && (flight.owner == null || !flight.owner.equals(target.getUUID())));
                    // A block hit in an unloaded chunk stops the flight at that point without
                    // running any hit logic.
                    if (result instanceof BlockHitResult block
                            && result.getType() == HitResult.Type.BLOCK
                            && flight.level.getChunkSource().getChunkNow(
                            block.getBlockPos().getX() >> 4,
                            block.getBlockPos().getZ() >> 4) == null) {
                        flight.position = block.getLocation();
                        flight.alive = false;
                    } else if (result.getType() != HitResult.Type.MISS) {
                        hit(flight, result);
                    }
                    // A flight that survives a hit still advances to the full step end and runs
                    // its after-move logic with that result.
                    if (flight.alive) {
                        flight.position = end;
                        ((CachedFlightProjectile) rebuild(flight)).managedAfterMove(result);
                    }
                } catch (TerrainCollisionCache.PendingRead read) {
                    // The position stays unchanged while the terrain read is pending.
                }
            }
        }
        // Expiry logic runs only for non-warp flights at a loaded point; the flight ends either
        // way.
        if (expired && flight.alive) {
            if (flight.kind != ManagedProjectile.Kind.WARP && loadedPoint(flight, flight.position))
                ((CachedFlightProjectile) rebuild(flight)).managedExpire();
            flight.alive = false;
        }
        }
        // While alive, visuals go out only on even server ticks; the final stopped packet is
        // always sent.
        if (!flight.alive || (flight.level.getServer().getTickCount() & 1) == 0)
            ProjectileVisualS2CPacket.send(flight, !flight.alive);
        return flight.alive;
    }

    /**
     * Time is recorded under managed_projectiles even when ticking throws.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        long performanceStart = ServerPerformanceDiagnostics.start();
        try {
            FlightTable<UUID, ManagedProjectile> table = FLIGHTS.get(event.getServer());
            if (table != null) table.tick(ProjectileFlightManager::tick);
        } finally {
            ServerPerformanceDiagnostics.record(event.getServer(),
                    "managed_projectiles", performanceStart);
        }
    }

    /**
     * True when the main-level chunk at the point is loaded, or when the point lies inside a live
     * ship's plot box and the plot chunk at its local position is loaded. The max + 1 bounds cover
     * the far block's full extent, so bounds maxX 10 accept local x up to 11.
     */
    private static boolean loadedPoint(ManagedProjectile flight, Vec3 world) {
        BlockPos pos = BlockPos.containing(world);
        if (flight.level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null) return true;
        ServerSubLevelContainer container = SubLevelContainer.getContainer(flight.level);
        if (container != null) for (ServerSubLevel ship : container.getAllSubLevels()) {
            if (ship.isRemoved()) continue;
            Vec3 local = ship.logicalPose().transformPositionInverse(world);
            BoundingBox3ic bounds = ship.getPlot().getBoundingBox();
            if (bounds == null || local.x < bounds.minX() || local.x > bounds.maxX() + 1
                    || local.y < bounds.minY() || local.y > bounds.maxY() + 1
                    || local.z < bounds.minZ() || local.z > bounds.maxZ() + 1) continue;
            BlockPos plot = BlockPos.containing(local);
            if (flight.level.getChunkSource().getChunkNow(plot.getX() >> 4, plot.getZ() >> 4) != null) return true;
        }
        return false;
    }

    /**
     * Every server-side CachedFlightProjectile join is cancelled, even when spawn rejects it, so
     * these entities never enter the world as real entities. Events that are already cancelled are
     * left alone.
     */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel && event.getEntity() instanceof CachedFlightProjectile
                && !event.isCanceled()) {
            spawn(event.getEntity());
            event.setCanceled(true);
        }
    }

    public static void playerJoined(PlayerEvent.PlayerLoggedInEvent event) {
        syncPlayer(event.getEntity());
    }

    public static void playerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        syncPlayer(event.getEntity());
    }

    /**
     * Sends spawn packets only for live flights in the player's current level.
     */
    private static void syncPlayer(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        FlightTable<UUID, ManagedProjectile> table = FLIGHTS.get(serverPlayer.server);
        if (table != null) for (ManagedProjectile flight : table.values())
            if (flight.alive && flight.level == serverPlayer.serverLevel())
                ProjectileSpawnS2CPacket.send(flight, serverPlayer);
    }

    public static void intercept(ServerLevel level, Vec3 center, double radius,
                                 Predicate<ShieldInterception.Hit> consume) {
        // Treats the shield as stationary.
        intercept(level, center, Vec3.ZERO, radius, consume);
    }

    /**
     * Skips dead flights, flights in other levels and warp flights. findHit tests each flight's
     * position and velocity against a sphere that moves by centerMovement, and consume decides
     * whether the shield takes the hit. An accepted flight stops at the hit point and is removed
     * on its next tick.
     */
    public static void intercept(ServerLevel level, Vec3 center, Vec3 centerMovement, double radius,
                                 Predicate<ShieldInterception.Hit> consume) {
        FlightTable<UUID, ManagedProjectile> table = FLIGHTS.get(level.getServer());
        if (table == null) return;
        table.visit(flight -> {
            if (!flight.alive || flight.level != level || flight.kind == ManagedProjectile.Kind.WARP) return;
            ShieldInterception.Hit hit = ShieldInterception.findHit(
                    flight.position, flight.velocity, center, centerMovement, radius);
            if (hit != null && consume.test(hit)) {
                flight.position = hit.point();
                flight.alive = false;
            }
        });
    }

    /**
     * Drops the server's table and clears the shared scratch set.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        FLIGHTS.remove(event.getServer());
        CHECKED.clear();
    }
}
