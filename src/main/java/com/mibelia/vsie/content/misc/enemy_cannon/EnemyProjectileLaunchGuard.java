/*
 * Tracks enemy AI projectiles through their flight using tags kept in each entity's persistent
 * data. attach must run first: it writes the source ship's UUID and the packed weapon position,
 * clears the one-shot log flags and logs the launch. Later ray clips call prepareClip, which lets
 * the launch policy choose ships for the clip to ignore and logs the first clip. Block hits call
 * recordHit, which logs only the first hit. Explosions started by a tagged entity are logged
 * through the event handler. Every step skips entities without the SOURCE_SHIP tag.
 */
package com.mibelia.vsie.content.misc.enemy_cannon;

import com.mibelia.vsie.content.misc.enemy_core.EnemyProjectileLaunchPolicy;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.slf4j.Logger;

/**
 * Tags enemy AI projectiles with their source ship and weapon, lets their clip checks ignore ships chosen by
 * {@link EnemyProjectileLaunchPolicy}, and logs launch, first clip, first hit and explosion.
 */
@EventBusSubscriber(modid = "vsie")
public final class EnemyProjectileLaunchGuard {
    /**
     * The key is public because EnemyCannonTracerEffects uses the presence of this tag to
     * recognise enemy shells.
     */
    public static final String SOURCE_SHIP = "AeroIEEnemyLaunchShip";
    /**
     * Holds the weapon's plot-space block position packed with BlockPos.asLong; recordExplosion
     * unpacks it with BlockPos.of.
     */
    private static final String SOURCE_WEAPON = "AeroIEEnemyLaunchWeapon";
    /**
     * Once set, these two flags stop the clip and hit log lines from repeating for the same
     * projectile.
     */
    private static final String FIRST_CLIP = "AeroIEEnemyLaunchClipLogged";
    private static final String FIRST_HIT = "AeroIEEnemyLaunchHitLogged";
    private static final Logger LOGGER = LogUtils.getLogger();

    private EnemyProjectileLaunchGuard() {}

    /**
     * Call this after the projectile's position and velocity are set, because the log records its
     * current position and delta movement as the combined velocity.
     */
    public static void attach(
            Entity projectile,
            SubLevel source,
            BlockPos weapon,
            Vec3 firingVelocityPerTick,
            Vec3 inheritedVelocityPerTick
    ) {
        CompoundTag data = projectile.getPersistentData();
        data.putUUID(SOURCE_SHIP, source.getUniqueId());
        data.putLong(SOURCE_WEAPON, weapon.asLong());
        // Clearing both flags means that tagging a projectile again logs its first clip and first
        // hit afresh.
        data.remove(FIRST_CLIP);
        data.remove(FIRST_HIT);

        // The inverse of the ship's pose maps the world spawn point into the ship's plot
        // coordinates, so the log can compare it with the weapon's plot position.
        Vec3 local = source.logicalPose().transformPositionInverse(projectile.position());
        // The plot may have no bounding box; the log then prints "NONE" instead of the corners.
        BoundingBox3ic bounds = source.getPlot().getBoundingBox();
        // The minAdvanceTicks value in this line is a fixed number (3); protectionTicks is
        // EnemyProjectileLaunchPolicy's.
        LOGGER.info(
                "[VSIE EnemyAI] event=PROJECTILE_PREPARED tick={} projectile={} type={} sourceShip={} weaponPlot={} weaponWorld={} "
                        + "spawnWorld={} spawnLocal={} sourcePlotBounds={} firingVelocityPerTick={} inheritedVelocityPerTick={} "
                        + "combinedVelocityPerTick={} minAdvanceTicks=3 protectionTicks={}",
                projectile.level().getGameTime(), projectile.getUUID(), projectile.getType(), source.getUniqueId(),
                weapon.toShortString(), vector(ServerShipUtils.getBlockCenterWorld(source, weapon)), vector(projectile.position()),
                vector(local), bounds == null ? "NONE" : String.format(Locale.ROOT,
                        "(%d,%d,%d)-(%d,%d,%d)", bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ()),
                vector(firingVelocityPerTick), vector(inheritedVelocityPerTick), vector(projectile.getDeltaMovement()),
                EnemyProjectileLaunchPolicy.PROTECTION_TICKS
        );
    }

    /**
     * Meant to run before each clip test, so the ignored ships can change as tickCount grows past
     * the protection window.
     */
    public static void prepareClip(Entity projectile, ClipContext context) {
        CompoundTag data = projectile.getPersistentData();
        if (projectile.level().isClientSide || !data.hasUUID(SOURCE_SHIP)) return;

        // Only clip contexts that implement the Sable extension can ignore ships. The current
        // ignore setting is passed to the policy, and the policy's result replaces it.
        if (context instanceof ClipContextExtension extension) {
            extension.sable$setSubLevelIgnoring(EnemyProjectileLaunchPolicy.ignoredShips(
                    data.getUUID(SOURCE_SHIP),
                    projectile.tickCount,
                    SubLevel::getUniqueId,
                    extension.sable$getSubLevelIgnoring()
            ));
        }

        // The flag is stored in persistent data, so only the first clip after attach is logged.
        if (!data.getBoolean(FIRST_CLIP)) {
            data.putBoolean(FIRST_CLIP, true);
            LOGGER.info(
                    "[VSIE EnemyAI] event=PROJECTILE_FIRST_CLIP tick={} projectile={} sourceShip={} age={} position={} from={} to={} velocityPerTick={} protectionActive={}",
                    projectile.level().getGameTime(), projectile.getUUID(), data.getUUID(SOURCE_SHIP), projectile.tickCount,
                    vector(projectile.position()), vector(context.getFrom()), vector(context.getTo()), vector(projectile.getDeltaMovement()),
                    EnemyProjectileLaunchPolicy.protectedAge(projectile.tickCount)
            );
        }
    }

    public static void recordHit(Entity projectile, BlockHitResult result) {
        CompoundTag data = projectile.getPersistentData();
        // Hits are logged only on the server, and only for block hits on tagged projectiles that
        // have not logged a hit yet.
        if (!(projectile.level() instanceof ServerLevel level)) return;
        if (!data.hasUUID(SOURCE_SHIP) || result.getType() != HitResult.Type.BLOCK || data.getBoolean(FIRST_HIT)) return;
        data.putBoolean(FIRST_HIT, true);

        // A hit block inside a ship plot reports plot coordinates, so the ship's pose converts it
        // to a world position. Hits outside any ship keep the raw location and are logged as
        // WORLD.
        SubLevel hitShip = ServerShipUtils.getSubLevelAtBlockPos(level, result.getBlockPos());
        Vec3 world = hitShip == null ? result.getLocation() : hitShip.logicalPose().transformPosition(result.getLocation());
        LOGGER.info(
                "[VSIE EnemyAI] event=PROJECTILE_FIRST_HIT tick={} projectile={} sourceShip={} age={} hitShip={} selfHit={} "
                        + "block={} blockPlot={} hitWorld={} position={} velocityPerTick={}",
                level.getGameTime(), projectile.getUUID(), data.getUUID(SOURCE_SHIP), projectile.tickCount,
                hitShip == null ? "WORLD" : hitShip.getUniqueId(),
                hitShip != null && hitShip.getUniqueId().equals(data.getUUID(SOURCE_SHIP)),
                level.getBlockState(result.getBlockPos()).getBlock(), result.getBlockPos().toShortString(),
                vector(world), vector(projectile.position()), vector(projectile.getDeltaMovement())
        );
    }

    /**
     * Runs when an explosion starts, and looks only at explosions whose direct source entity
     * carries the enemy tag.
     */
    @SubscribeEvent
    public static void recordExplosion(ExplosionEvent.Start event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Explosion explosion = event.getExplosion();
        Entity source = explosion.getDirectSourceEntity();
        if (source == null || !source.getPersistentData().hasUUID(SOURCE_SHIP)) return;
        CompoundTag data = source.getPersistentData();
        UUID ship = data.getUUID(SOURCE_SHIP);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // The container or the firing ship may no longer exist; the weapon's world position is
        // then logged as "NONE".
        SubLevel sourceShip = container == null ? null : container.getSubLevel(ship);
        Vec3 raw = explosion.center();
        // The explosion centre is tested against ship plots the same way as block hits, so a
        // centre inside a plot is converted to world space.
        SubLevel hitShip = ServerShipUtils.getSubLevelAtBlockPos(level, BlockPos.containing(raw));
        Vec3 world = hitShip == null ? raw : hitShip.logicalPose().transformPosition(raw);
        BlockPos weapon = BlockPos.of(data.getLong(SOURCE_WEAPON));
        LOGGER.info(
                "[VSIE EnemyAI] event=PROJECTILE_EXPLOSION tick={} projectile={} sourceShip={} age={} "
                        + "explosionRaw={} explosionWorld={} radius={} projectilePosition={} weaponPlot={} weaponWorld={}",
                level.getGameTime(), source.getUUID(), ship, source.tickCount, vector(raw), vector(world), explosion.radius(),
                vector(source.position()), weapon.toShortString(), sourceShip == null
                        ? "NONE"
                        : vector(ServerShipUtils.getBlockCenterWorld(sourceShip, weapon))
        );
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the server locale, with five
     * decimals per axis.
     */
    private static String vector(Vec3 value) {
        return String.format(Locale.ROOT, "(%.5f,%.5f,%.5f)", value.x, value.y, value.z);
    }
}
