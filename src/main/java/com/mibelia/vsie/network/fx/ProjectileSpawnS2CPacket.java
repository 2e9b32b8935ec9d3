/*
 * Server-to-client packet that gives clients everything they need to create a managed projectile's
 * visual. It nests a ProjectileVisualS2CPacket for the pose and adds the entity type id,
 * configuration NBT, FX range, eye height and up to 16 effect specs. send builds the packet from a
 * ManagedProjectile and sends it either to one player or to each player in the projectile's level.
 * handle queues ProjectileVisualClient.spawn on the client thread.
 */
package com.mibelia.vsie.network.fx;

import com.mibelia.vsie.foundation.client.ProjectileVisualClient;
import com.mibelia.vsie.foundation.projectile.ManagedProjectile;
import com.mibelia.vsie.foundation.projectile.ProjectileFxSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ProjectileSpawnS2CPacket(ProjectileVisualS2CPacket pose, ResourceLocation entityType,
                                       CompoundTag configuration, int fxStart, int fxEnd, double eyeHeight,
                                       List<ProjectileFxSpec> effects)
        implements CustomPacketPayload {
    public static final Type<ProjectileSpawnS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "projectile_spawn"));
    public static final StreamCodec<FriendlyByteBuf, ProjectileSpawnS2CPacket> CODEC =
            CustomPacketPayload.codec(ProjectileSpawnS2CPacket::encode, ProjectileSpawnS2CPacket::decode);

    /**
     * The write order is: pose, type id, NBT, fxStart, fxEnd, eye height, effect count, then for
     * each effect its id, scale, three rotations and alignY. decode must read in exactly this
     * order.
     */
    private static void encode(ProjectileSpawnS2CPacket packet, FriendlyByteBuf buffer) {
        ProjectileVisualS2CPacket.CODEC.encode(buffer, packet.pose);
        buffer.writeResourceLocation(packet.entityType);
        buffer.writeNbt(packet.configuration);
        buffer.writeVarInt(packet.fxStart);
        buffer.writeVarInt(packet.fxEnd);
        buffer.writeDouble(packet.eyeHeight);
        // The count is written without a limit. Senders must keep the effect list at 16 or fewer,
        // because decode throws on a larger count.
        buffer.writeVarInt(packet.effects.size());
        for (ProjectileFxSpec effect : packet.effects) {
            buffer.writeResourceLocation(effect.id());
            buffer.writeFloat(effect.scale());
            buffer.writeFloat(effect.rotX());
            buffer.writeFloat(effect.rotY());
            buffer.writeFloat(effect.rotZ());
            buffer.writeBoolean(effect.alignY());
        }
    }

    private static ProjectileSpawnS2CPacket decode(FriendlyByteBuf buffer) {
        ProjectileVisualS2CPacket pose = ProjectileVisualS2CPacket.CODEC.decode(buffer);
        ResourceLocation type = buffer.readResourceLocation();
        CompoundTag config = buffer.readNbt();
        int fxStart = buffer.readVarInt(), fxEnd = buffer.readVarInt();
        double eye = buffer.readDouble();
        int count = buffer.readVarInt();
        // The count comes off the wire, so it is checked before it sizes the list and the loop. A
        // negative value or one above 16 aborts decoding.
        if (count < 0 || count > 16) throw new IllegalArgumentException("Invalid projectile FX count");
        var list = new ArrayList<ProjectileFxSpec>(count);
        // Each spec's arguments are evaluated left to right, which matches the per-effect write
        // order in encode.
        for (int i = 0; i < count; i++) list.add(new ProjectileFxSpec(buffer.readResourceLocation(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readBoolean()));
        // readNbt can give null, so an empty tag is used instead. List.copyOf returns an
        // unmodifiable list.
        return new ProjectileSpawnS2CPacket(pose, type, config == null ? new CompoundTag() : config,
                fxStart, fxEnd, eye, List.copyOf(list));
    }

    public static void send(ManagedProjectile flight, ServerPlayer only) {
        // The pose is built with stopped set to false, so it carries the projectile's current
        // velocity.
        ProjectileSpawnS2CPacket packet = new ProjectileSpawnS2CPacket(
                ProjectileVisualS2CPacket.of(flight, false),
                BuiltInRegistries.ENTITY_TYPE.getKey(flight.type), flight.configuration,
                flight.fxStart, flight.fxEnd, flight.eyeHeight, flight.effects);

        // A non-null player receives the packet alone. Null sends it to every player in the
        // projectile's level, whatever their distance.
        if (only != null) {
            PacketDistributor.sendToPlayer(only, packet);
            return;
        }

        for (ServerPlayer player : flight.level.players())
            PacketDistributor.sendToPlayer(player, packet);
    }


    public static void handle(ProjectileSpawnS2CPacket packet, IPayloadContext context) {
        // The packet arrives on the network thread, so spawning is queued onto the client's main
        // thread.
        context.enqueueWork(() -> ProjectileVisualClient.spawn(packet));
    }

    @Override
    public Type<ProjectileSpawnS2CPacket> type() {
        return TYPE;
    }
}
