/*
 * Sends one toggle index from the seated client to the server. The server resolves the sender's
 * seat through ControlSeatMountEntity.seatOf and passes the index unchanged to that seat's toggle
 * method.
 */
package com.mibelia.vsie.network.controlseat.C2S;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The pilot flips one of their seat's toggles: force assist, torque assist, antigravity or auto level. */
public record ControlSeatC2SPacket(int toggle) implements CustomPacketPayload {
    /**
     * Toggle indices carried as the packet's value. The codec writes them as a VarInt, so each of
     * these small values takes one byte on the wire.
     */
    public static final int FORCE_ASSIST = 0;
    public static final int TORQUE_ASSIST = 1;
    public static final int ANTIGRAVITY = 2;
    public static final int AUTO_LEVEL = 3;

    public static final Type<ControlSeatC2SPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "control_seat"));
    public static final StreamCodec<FriendlyByteBuf, ControlSeatC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> buffer.writeVarInt(packet.toggle), buffer -> new ControlSeatC2SPacket(buffer.readVarInt()));

    /** Only the seat the sender flies changes. */
    public static void handle(ControlSeatC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The seat is looked up from the sender alone, so a packet can only reach the seat the
            // sender is mounted on. A null result ends the work with nothing changed.
            ControlSeatBlockEntity seat = ControlSeatMountEntity.seatOf(context.player());
            if (seat != null) seat.toggle(packet.toggle);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
