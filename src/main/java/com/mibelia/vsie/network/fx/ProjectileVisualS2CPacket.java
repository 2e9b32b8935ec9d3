/*
 * Server-to-client pose update for a managed projectile: its dimension, id, server tick, stopped
 * flag, position, velocity, yaw, pitch and age. It is sent alone to each player in the
 * projectile's level, and CODEC also embeds it at the start of ProjectileSpawnS2CPacket. of builds
 * the update from a ManagedProjectile, and handle passes it to ProjectileVisualClient.accept on
 * the client thread.
 */
package com.mibelia.vsie.network.fx;

import com.mibelia.vsie.foundation.client.ProjectileVisualClient;
import com.mibelia.vsie.foundation.projectile.ManagedProjectile;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ProjectileVisualS2CPacket(ResourceLocation dimension, UUID projectile, long tick, boolean stopped,
                                        Vec3 position, Vec3 velocity, float yaw, float pitch, int age)
        implements CustomPacketPayload {
    public static final Type<ProjectileVisualS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "projectile_visual"));
    public static final StreamCodec<FriendlyByteBuf, ProjectileVisualS2CPacket> CODEC =
            CustomPacketPayload.codec(ProjectileVisualS2CPacket::encode, ProjectileVisualS2CPacket::decode);

    /**
     * A vector is written as three raw doubles in x, y, z order. The reading overload must take
     * them back in that same order.
     */
    private static void vector(FriendlyByteBuf buffer, Vec3 value) {
        buffer.writeDouble(value.x);
        buffer.writeDouble(value.y);
        buffer.writeDouble(value.z);
    }

    private static Vec3 vector(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /**
     * The write order here must match the argument order in decode's constructor call.
     */
    private static void encode(ProjectileVisualS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeResourceLocation(packet.dimension);
        buffer.writeUUID(packet.projectile);
        buffer.writeLong(packet.tick);
        buffer.writeBoolean(packet.stopped);
        vector(buffer, packet.position);
        vector(buffer, packet.velocity);
        buffer.writeFloat(packet.yaw);
        buffer.writeFloat(packet.pitch);
        buffer.writeVarInt(packet.age);
    }

    private static ProjectileVisualS2CPacket decode(FriendlyByteBuf buffer) {
        // This relies on Java evaluating arguments left to right. The first vector call reads the
        // position and the second reads the velocity.
        return new ProjectileVisualS2CPacket(buffer.readResourceLocation(), buffer.readUUID(), buffer.readLong(),
                buffer.readBoolean(), vector(buffer), vector(buffer), buffer.readFloat(), buffer.readFloat(), buffer.readVarInt());
    }

    public static ProjectileVisualS2CPacket of(ManagedProjectile flight, boolean stopped) {
        // The tick is the server's tick count, not the level's game time. A stopped projectile
        // keeps its visual position but sends zero velocity.
        return new ProjectileVisualS2CPacket(flight.level.dimension().location(), flight.id,
                flight.level.getServer().getTickCount(), stopped, flight.visualPosition(),
                stopped ? Vec3.ZERO : flight.velocity, flight.yaw(), flight.pitch(), flight.lifetime.age());
    }

    public static void send(ManagedProjectile flight, boolean stopped) {
        ProjectileVisualS2CPacket packet = ProjectileVisualS2CPacket.of(flight, stopped);

        // Every player in the level gets each update, whatever their distance.
        for (ServerPlayer player : flight.level.players())
            PacketDistributor.sendToPlayer(player, packet);
    }

    public static void handle(ProjectileVisualS2CPacket packet, IPayloadContext context) {
        // Handling is queued onto the client's main thread.
        context.enqueueWork(() -> ProjectileVisualClient.accept(packet));
    }

    @Override
    public Type<ProjectileVisualS2CPacket> type() {
        return TYPE;
    }
}
