/*
 * Sends back to the client the throttle and coupling modes the seat accepted, as two VarInts. The
 * client handler stores the whole packet in ControlSeatClient.input.
 */
package com.mibelia.vsie.network.controlseat.S2C;

import com.mibelia.vsie.content.controlseat.client.ControlSeatClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The pilot's input as the seat took it this tick: the throttle and the coupling modes. */
public record ControlSeatInputS2CPacket(int throttle, int modes) implements CustomPacketPayload {
    public static final Type<ControlSeatInputS2CPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "control_seat_input_state"));
    /**
     * writeVarInt returns the buffer, so the two writes chain. The decoder reads throttle and then
     * modes, in the same order they were written.
     */
    public static final StreamCodec<FriendlyByteBuf, ControlSeatInputS2CPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> buffer.writeVarInt(packet.throttle).writeVarInt(packet.modes),
            buffer -> new ControlSeatInputS2CPacket(buffer.readVarInt(), buffer.readVarInt()));

    public static void handle(ControlSeatInputS2CPacket packet, IPayloadContext context) {
        // The packet object itself becomes the client's latest input state. Each new packet
        // replaces the old one outright, and nothing is merged.
        context.enqueueWork(() -> ControlSeatClient.input = packet);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
