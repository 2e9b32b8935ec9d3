/*
 * Carries a change for one ship's core from server to client: the record holds the dimension, ship
 * UUID, core block position, tick, delta and a centre point. CODEC turns it to and from bytes
 * through encode and decode. On receipt, handle goes through the nested ClientHandler, which
 * queues a call that passes the whole packet to EnemyMassChangeRenderer.
 */
package com.mibelia.vsie.network.misc;

import com.mibelia.vsie.content.misc.enemy_core.client.EnemyMassChangeRenderer;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EnemyMassChangeS2CPacket(ResourceLocation dimension, UUID ship, BlockPos core,
                                       long tick, double delta, Vec3 center) implements CustomPacketPayload {
    /**
     * Wire identifier vsie:enemy_mass_change; ModNetworking registers this type as client-bound,
     * so both sides must know it under the same id.
     */
    public static final Type<EnemyMassChangeS2CPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "enemy_mass_change"));

    public static final StreamCodec<FriendlyByteBuf, EnemyMassChangeS2CPacket> CODEC =
            CustomPacketPayload.codec(EnemyMassChangeS2CPacket::encode, EnemyMassChangeS2CPacket::decode);

    /**
     * Field order here is the wire format and must match decode exactly; center is flattened to
     * three doubles in x, y, z order.
     */
    private static void encode(EnemyMassChangeS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeResourceLocation(packet.dimension);
        buffer.writeUUID(packet.ship);
        buffer.writeBlockPos(packet.core);
        buffer.writeLong(packet.tick);
        buffer.writeDouble(packet.delta);
        buffer.writeDouble(packet.center.x);
        buffer.writeDouble(packet.center.y);
        buffer.writeDouble(packet.center.z);
    }

    private static EnemyMassChangeS2CPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the reads consume fields in the
        // order encode wrote them, including x, y, z for center.
        return new EnemyMassChangeS2CPacket(buffer.readResourceLocation(), buffer.readUUID(), buffer.readBlockPos(),
                buffer.readLong(), buffer.readDouble(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
    }

    public static void handle(EnemyMassChangeS2CPacket packet, IPayloadContext context) {
        ClientHandler.handle(packet, context);
    }

    private static final class ClientHandler {
        private static void handle(EnemyMassChangeS2CPacket packet, IPayloadContext context) {
            // enqueueWork defers the renderer call to the main thread instead of running it on the
            // network thread that decoded the packet.
            context.enqueueWork(() -> EnemyMassChangeRenderer.accept(packet));
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
