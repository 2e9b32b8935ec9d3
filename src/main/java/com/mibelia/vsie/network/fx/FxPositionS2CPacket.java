/*
 * Carries a world effect from server to client: an id, a position, a rotation quaternion, a
 * velocity in blocks per second and a per-axis scale. It is a plain class with getters, and
 * ShieldHitEffects.play receives the whole packet and reads its values through those getters. The
 * client handler checks the shield-hit id first. Any other id is resolved as a Photon FX and
 * started as a WorldPositionEffectExecutor.
 */
package com.mibelia.vsie.network.fx;

import com.mibelia.vsie.content.shield.client.ShieldHitEffects;
import com.mibelia.vsie.foundation.client.WorldPositionEffectExecutor;
import com.mibelia.vsie.utility.vsieFxHelper;
import com.lowdragmc.photon.client.fx.FX;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Plays an effect at a world point that drifts at a velocity given in blocks per second. The
 * shield-hit id draws rings in code; any other id is a Photon FX, and an id with no FX is ignored.
 */
public final class FxPositionS2CPacket implements CustomPacketPayload {
    public static final Type<FxPositionS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "fx_position"));
    /**
     * FxPositionS2CPacket::new binds to the private constructor, the only one that takes a
     * FriendlyByteBuf, so every decode runs through it.
     */
    public static final StreamCodec<FriendlyByteBuf, FxPositionS2CPacket> STREAM_CODEC =
            CustomPacketPayload.codec(FxPositionS2CPacket::encode, FxPositionS2CPacket::new);

    private final ResourceLocation fx;
    /**
     * Position and velocity are kept as separate doubles and rebuilt into Vec3 values in handle.
     */
    private final double x;
    private final double y;
    private final double z;
    /**
     * Rotation and scale are stored as passed, not copied, so mutating them after construction
     * changes what encode writes.
     */
    private final Quaternionf rotation;
    private final double velocityX;
    private final double velocityY;
    private final double velocityZ;
    private final Vector3f scale;

    /**
     * The velocity is in blocks per second. For example, a y of 20 at the normal 20 ticks per
     * second comes to one block upward each tick.
     */
    public FxPositionS2CPacket(ResourceLocation fx, Vec3 position, Quaternionf rotation, Vec3 velocityPerSecond, Vector3f scale) {
        this.fx = fx;
        this.x = position.x;
        this.y = position.y;
        this.z = position.z;
        this.rotation = rotation;
        this.velocityX = velocityPerSecond.x;
        this.velocityY = velocityPerSecond.y;
        this.velocityZ = velocityPerSecond.z;
        this.scale = scale;
    }

    /**
     * The reads follow encode's order: id, position, rotation (x, y, z, w), velocity, scale.
     */
    private FxPositionS2CPacket(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so each group of reads finishes before the next
        // starts. Reordering any group would misread every field after it.
        this(buffer.readResourceLocation(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Quaternionf(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat()),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                new Vector3f(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()));
    }

    /**
     * Writes the id, then six doubles (position and velocity) and seven floats (rotation and
     * scale). That is 6 × 8 + 7 × 4 = 76 bytes after the id.
     */
    private static void encode(FxPositionS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeResourceLocation(packet.fx);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        // The quaternion's w component goes last, matching the Quaternionf(x, y, z, w) constructor
        // the decoder calls.
        buffer.writeFloat(packet.rotation.x);
        buffer.writeFloat(packet.rotation.y);
        buffer.writeFloat(packet.rotation.z);
        buffer.writeFloat(packet.rotation.w);
        buffer.writeDouble(packet.velocityX);
        buffer.writeDouble(packet.velocityY);
        buffer.writeDouble(packet.velocityZ);
        buffer.writeFloat(packet.scale.x);
        buffer.writeFloat(packet.scale.y);
        buffer.writeFloat(packet.scale.z);
    }

    public static void handle(FxPositionS2CPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // Without a client level there is no world to draw in, so both the shield path and the
            // FX path are skipped.
            if (level == null) return;
            // The shield-hit check runs before resolveFx, so that id plays without any Photon
            // lookup and returns without starting an executor.
            if (ShieldHitEffects.ID.equals(packet.fx)) {
                ShieldHitEffects.play(level, packet);
                return;
            }
            FX fx = vsieFxHelper.resolveFx(packet.fx);
            if (fx == null) return;
            // The stored components are rebuilt into Vec3 values. The velocity is passed as
            // received, still in blocks per second.
            WorldPositionEffectExecutor effect = new WorldPositionEffectExecutor(fx, level,
                    new Vec3(packet.x, packet.y, packet.z), new Vec3(packet.velocityX, packet.velocityY, packet.velocityZ));
            // Rotation and scale are applied before start, so the effect begins with them.
            effect.setRotation(packet.rotation);
            effect.setScale(packet.scale);
            effect.start();
        });
    }

    /**
     * The getters expose the raw fields to ShieldHitEffects.play, which receives the packet rather
     * than unpacked values.
     */
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Returns the stored quaternion itself, so a caller that mutates it changes this packet's
     * rotation.
     */
    public Quaternionf getRotation() {
        return rotation;
    }

    /** Blocks per second. */
    public double getVelocityX() {
        return velocityX;
    }

    public double getVelocityY() {
        return velocityY;
    }

    public double getVelocityZ() {
        return velocityZ;
    }

    /**
     * Returns the stored vector itself, so, as with the rotation, mutating it changes this
     * packet's scale.
     */
    public Vector3f getScale() {
        return scale;
    }

    @Override
    public Type<FxPositionS2CPacket> type() {
        return TYPE;
    }
}
