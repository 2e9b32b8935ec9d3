/*
 * Carries the pilot's whole control state from client to server as six booleans, two VarInts and
 * six floats. The format has no tags, so encode and decode must keep the same field order. On the
 * server, the sender's seat is first offered the drive keys and requested throttle through
 * applyGroundDriveInput. Only when that returns false does the full packet go to applyPilotInput.
 * Both calls receive the level's current game time.
 */
package com.mibelia.vsie.network.controlseat.C2S;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The pilot's input, sent while seated: the held keys (forward and reverse drive the throttle,
 * left and right roll or steer), the coupling modes, the throttle the pilot set, the mouse
 * stick (yaw and pitch in [-1, 1]) and the pilot's turn rates.
 */
public record ControlSeatInputC2SPacket(boolean forward, boolean reverse, boolean left, boolean right, boolean forceHeld,
                                        boolean torqueHeld, int modes, int requestedThrottle, float yaw, float pitch,
                                        float yawDegrees, float pitchDegrees, float rollDegrees, float response)
        implements CustomPacketPayload {
    public static final Type<ControlSeatInputC2SPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "control_seat_input"));
    /**
     * The codec is built from the two method references below, so encode and decode must be edited
     * together.
     */
    public static final StreamCodec<FriendlyByteBuf, ControlSeatInputC2SPacket> STREAM_CODEC =
            CustomPacketPayload.codec(ControlSeatInputC2SPacket::encode, ControlSeatInputC2SPacket::decode);

    private static void encode(ControlSeatInputC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.forward);
        buffer.writeBoolean(packet.reverse);
        buffer.writeBoolean(packet.left);
        buffer.writeBoolean(packet.right);
        buffer.writeBoolean(packet.forceHeld);
        buffer.writeBoolean(packet.torqueHeld);
        // VarInt keeps small non-negative modes and throttle values to one or two bytes. A
        // negative value still round-trips, but takes five bytes.
        buffer.writeVarInt(packet.modes);
        buffer.writeVarInt(packet.requestedThrottle);
        buffer.writeFloat(packet.yaw);
        buffer.writeFloat(packet.pitch);
        buffer.writeFloat(packet.yawDegrees);
        buffer.writeFloat(packet.pitchDegrees);
        buffer.writeFloat(packet.rollDegrees);
        buffer.writeFloat(packet.response);
    }

    private static ControlSeatInputC2SPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the reads consume the buffer in
        // the record's component order. That order matches encode: six booleans, two VarInts, then
        // six floats.
        return new ControlSeatInputC2SPacket(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readVarInt(), buffer.readVarInt(), buffer.readFloat(), buffer.readFloat(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
    }

    /** A ground vehicle seat takes the drive keys; any other seat the sender flies takes the flight input. */
    public static void handle(ControlSeatInputC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ControlSeatBlockEntity seat = ControlSeatMountEntity.seatOf(context.player());
            if (seat == null) return;
            // The game time is read once, so whichever apply call runs gets this tick's value.
            long tick = context.player().level().getGameTime();
            // The boolean result picks the path: true means the seat took the drive keys, and the
            // pilot input is skipped. One packet never reaches both methods.
            if (!seat.applyGroundDriveInput(packet.forward, packet.reverse, packet.left, packet.right, packet.requestedThrottle, tick)) {
                seat.applyPilotInput(packet, tick);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
