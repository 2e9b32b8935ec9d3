/*
 * Asks the server to stop the warp the sender's seat is preparing. The packet has no fields. The
 * handler clears isWarpPreparing and warpTarget on the seat's server data, but only while
 * isWarpPreparing is true. A seat that is not preparing is left unchanged, whatever its other warp
 * state.
 */
package com.mibelia.vsie.network.controlseat.C2S;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;
import com.mibelia.vsie.content.controlseat.server.ControlSeatServerData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The pilot calls off the warp their seat prepares; one already launched goes on. */
public record ControlSeatWarpCancelC2SPacket() implements CustomPacketPayload {
    public static final Type<ControlSeatWarpCancelC2SPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "control_seat_warp_cancel"));
    /**
     * Both codec halves are empty, so the packet's meaning rests entirely on its type id.
     */
    public static final StreamCodec<FriendlyByteBuf, ControlSeatWarpCancelC2SPacket> STREAM_CODEC =
            CustomPacketPayload.codec((packet, buffer) -> { }, buffer -> new ControlSeatWarpCancelC2SPacket());

    public static void handle(ControlSeatWarpCancelC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ControlSeatBlockEntity seat = ControlSeatMountEntity.seatOf(context.player());
            // A missing seat, or a seat with no warp being prepared, ends the work before any
            // field is written.
            if (seat == null || !seat.getControlSeatData().isWarpPreparing) return;
            ControlSeatServerData data = seat.getControlSeatData();
            // The flag and the target are cleared together, returning both fields to the values
            // they have before a target packet sets them.
            data.isWarpPreparing = false;
            data.warpTarget = null;
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
