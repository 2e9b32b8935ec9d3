/*
 * Sends a list of nearby ships, each with a name, a centre point and a scan map, from server to
 * client. The client handler replaces ControlSeatClient.nearbyShips with the decoded list. The
 * layout is a ship count, then each ship's fields. Inside each ship comes an entry count, then key
 * and value pairs. A boolean tag before every value decides how that value is read.
 */
package com.mibelia.vsie.network.controlseat.S2C;

import com.mibelia.vsie.content.controlseat.client.ControlSeatClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The ships near the pilot's seat, for the HUD's target markers. */
public record NearbyShipsS2CPacket(List<Ship> ships) implements CustomPacketPayload {
    public static final Type<NearbyShipsS2CPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "nearby_ships"));
    public static final StreamCodec<FriendlyByteBuf, NearbyShipsS2CPacket> STREAM_CODEC =
            CustomPacketPayload.codec(NearbyShipsS2CPacket::encode, NearbyShipsS2CPacket::decode);

    /** One ship: its name, the middle of its blocks in the world, and its scan map (text and true/false values). */
    public record Ship(String name, Vec3 center, Map<String, Object> scan) {
    }

    private static void encode(NearbyShipsS2CPacket packet, FriendlyByteBuf buffer) {
        // Writing the count first lets decode loop exactly that many times. An empty list is a
        // single zero VarInt.
        buffer.writeVarInt(packet.ships.size());
        for (Ship ship : packet.ships) {
            buffer.writeUtf(ship.name);
            buffer.writeDouble(ship.center.x);
            buffer.writeDouble(ship.center.y);
            buffer.writeDouble(ship.center.z);
            buffer.writeVarInt(ship.scan.size());
            for (Map.Entry<String, Object> entry : ship.scan.entrySet()) {
                buffer.writeUtf(entry.getKey());
                // The tag records whether the value is a Boolean. Every other value, a number or
                // null included, goes through String.valueOf. For example, an Integer 3 arrives on
                // the client as the String "3", and null arrives as the text "null".
                buffer.writeBoolean(entry.getValue() instanceof Boolean);
                if (entry.getValue() instanceof Boolean flag) buffer.writeBoolean(flag);
                else buffer.writeUtf(String.valueOf(entry.getValue()));
            }
        }
    }

    private static NearbyShipsS2CPacket decode(FriendlyByteBuf buffer) {
        List<Ship> ships = new ArrayList<>();
        // The count is read once and then counted down, so ships come out in the order they were
        // written.
        for (int count = buffer.readVarInt(); count > 0; count--) {
            String name = buffer.readUtf();
            Vec3 center = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            // A HashMap keeps no order, so the client's iteration order over a ship's scan need
            // not match the server's.
            Map<String, Object> scan = new HashMap<>();
            for (int entries = buffer.readVarInt(); entries > 0; entries--) {
                String key = buffer.readUtf();
                // The first readBoolean is the tag written by encode. True reads a boolean value;
                // false reads a string.
                scan.put(key, buffer.readBoolean() ? buffer.readBoolean() : buffer.readUtf());
            }
            ships.add(new Ship(name, center, scan));
        }
        return new NearbyShipsS2CPacket(ships);
    }

    public static void handle(NearbyShipsS2CPacket packet, IPayloadContext context) {
        // The decoded list replaces the previous one wholesale, so a packet with no ships clears
        // it.
        context.enqueueWork(() -> ControlSeatClient.nearbyShips = packet.ships);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
