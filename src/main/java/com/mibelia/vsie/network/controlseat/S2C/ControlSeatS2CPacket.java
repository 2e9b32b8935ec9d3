/*
 * Tells the client it has sat on a control seat at a block position, or has left one. The handler
 * folds the pair into one nullable argument for ControlSeatClient.seated: the position when
 * seated, null otherwise.
 */
package com.mibelia.vsie.network.controlseat.S2C;

import com.mibelia.vsie.content.controlseat.client.ControlSeatClient;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The player sat down on the seat at this position (seated) or got off it. */
public record ControlSeatS2CPacket(BlockPos seat, boolean seated) implements CustomPacketPayload {
    public static final Type<ControlSeatS2CPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "control_seat_state"));
    /**
     * The position is always written, even when seated is false, because the codec has a fixed
     * layout.
     */
    public static final StreamCodec<FriendlyByteBuf, ControlSeatS2CPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> buffer.writeBlockPos(packet.seat).writeBoolean(packet.seated),
            buffer -> new ControlSeatS2CPacket(buffer.readBlockPos(), buffer.readBoolean()));

    public static void handle(ControlSeatS2CPacket packet, IPayloadContext context) {
        // When seated is false the packet's position is ignored, so its value does not matter when
        // leaving the seat.
        context.enqueueWork(() -> ControlSeatClient.seated(packet.seated ? packet.seat : null));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
