/*
 * Mutable state of one managed flight. The id, level, type, kind and lifetime are fixed at
 * construction; position, velocity, targets and effect settings are public fields that can be
 * changed afterwards. The lifetime clamps age to at least 0 and the limit to at least 1. The
 * configuration tag is passed through ManagedProjectileData.configuration before it is stored.
 */
package com.mibelia.vsie.foundation.projectile;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** State of one managed projectile flight. */
public final class ManagedProjectile {
    public enum Kind { BULLET, MISSILE, WARP }

    public final UUID id;
    public final ServerLevel level;
    public final EntityType<?> type;
    public final Kind kind;
    public final FlightLifetime lifetime;
    public CompoundTag configuration;
    public Vec3 position;
    public Vec3 velocity;
    public UUID owner;
    public UUID launchShip;
    public UUID targetShip;
    public double radius;
    public double eyeHeight;
    public double turnRate;
    public double range;
    public double traveled;
    public double sourceSize;
    public int fxStart;
    public int fxEnd;
    public List<ProjectileFxSpec> effects = List.of();
    public boolean alive = true;

    public ManagedProjectile(UUID id, ServerLevel level, EntityType<?> type, Kind kind,
                             Vec3 position, Vec3 velocity, int age, int limit,
                             CompoundTag configuration) {
        this.id = id;
        this.level = level;
        this.type = type;
        this.kind = kind;
        this.position = position;
        this.velocity = velocity;
        this.lifetime = new FlightLifetime(age, limit);
        this.configuration = ManagedProjectileData.configuration(configuration);
    }

    /**
     * Yaw uses atan2(x, z): velocity (1, 0, 0) gives 90 degrees and (0, 0, 1) gives 0.
     */
    public float yaw() { return (float) Math.toDegrees(Math.atan2(velocity.x, velocity.z)); }
    /**
     * Positive when moving upward; velocity (1, 1, 0) gives 45 degrees.
     */
    public float pitch() { return (float) Math.toDegrees(Math.atan2(velocity.y, velocity.horizontalDistance())); }
    /**
     * Raises the position by eyeHeight along y.
     */
    public Vec3 visualPosition() { return position.add(0, eyeHeight, 0); }
}
