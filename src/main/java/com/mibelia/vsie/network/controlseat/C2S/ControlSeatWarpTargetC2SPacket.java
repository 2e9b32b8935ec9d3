/*
 * Sends a world-space target point to the server, which stores it on the sender's seat data and
 * marks the warp as preparing. The point is written as three doubles and read back in x, y, z
 * order. While hasPendingWarpTeleport is set, the seat refuses a new target. Otherwise a later
 * packet simply overwrites an earlier target.
 */
package com.mibelia.vsie.network.controlseat.C2S;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;
import com.mibelia.vsie.content.controlseat.server.ControlSeatServerData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The pilot picks the world point to warp to: their seat starts preparing the warp. */
public record ControlSeatWarpTargetC2SPacket(Vec3 target) implements CustomPacketPayload {
    public static final Type<ControlSeatWarpTargetC2SPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "control_seat_warp_target"));
    public static final StreamCodec<FriendlyByteBuf, ControlSeatWarpTargetC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> {
                // Full doubles carry the coordinates without rounding, however far the point is
                // from the origin.
                buffer.writeDouble(packet.target.x);
                buffer.writeDouble(packet.target.y);
                buffer.writeDouble(packet.target.z);
            }, buffer -> new ControlSeatWarpTargetC2SPacket(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble())));

    /** Only the seat the sender flies; a warp already on its way keeps its target. */
    public static void handle(ControlSeatWarpTargetC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ControlSeatBlockEntity seat = ControlSeatMountEntity.seatOf(context.player());
            if (seat == null) return;
            ControlSeatServerData data = seat.getControlSeatData();
            // This check comes before either field is written, so a refused packet leaves both the
            // target and the flag as they were.
            if (data.hasPendingWarpTeleport) return;
            // Vec3 keeps its coordinates in final fields, so the stored target cannot be altered
            // through the packet afterwards.
            data.warpTarget = packet.target;
            data.isWarpPreparing = true;
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
