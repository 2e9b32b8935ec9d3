/*
 * Sends the seat's four toggle states and its ship's velocity from server to client for display.
 * The booleans go first, then the velocity as three doubles, and decode reads them in that same
 * order. The client handler stores the decoded packet in ControlSeatClient.status, replacing the
 * previous one.
 */
package com.mibelia.vsie.network.controlseat.S2C;

import com.mibelia.vsie.content.controlseat.client.ControlSeatClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** What the HUD shows of the seat and its ship: the seat's toggles and the ship's velocity in blocks per tick. */
public record ControlSeatStatusS2CPacket(boolean forceAssist, boolean torqueAssist, boolean antigravity, boolean autoLevel,
                                         Vec3 velocity) implements CustomPacketPayload {
    public static final Type<ControlSeatStatusS2CPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "control_seat_status"));
    public static final StreamCodec<FriendlyByteBuf, ControlSeatStatusS2CPacket> STREAM_CODEC =
            CustomPacketPayload.codec(ControlSeatStatusS2CPacket::encode, ControlSeatStatusS2CPacket::decode);

    /**
     * Each boolean takes one byte, so the body is always 4 + 3 × 8 = 28 bytes.
     */
    private static void encode(ControlSeatStatusS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.forceAssist);
        buffer.writeBoolean(packet.torqueAssist);
        buffer.writeBoolean(packet.antigravity);
        buffer.writeBoolean(packet.autoLevel);
        // Velocity is in blocks per tick. At 20 ticks per second, an x value of 0.5 means 10
        // blocks per second.
        buffer.writeDouble(packet.velocity.x);
        buffer.writeDouble(packet.velocity.y);
        buffer.writeDouble(packet.velocity.z);
    }

    private static ControlSeatStatusS2CPacket decode(FriendlyByteBuf buffer) {
        // The booleans are read in constructor order: forceAssist, torqueAssist, antigravity,
        // autoLevel. The three velocity doubles follow.
        return new ControlSeatStatusS2CPacket(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
    }

    public static void handle(ControlSeatStatusS2CPacket packet, IPayloadContext context) {
        // The record is kept as is, and a newer status packet replaces it outright.
        context.enqueueWork(() -> ControlSeatClient.status = packet);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
