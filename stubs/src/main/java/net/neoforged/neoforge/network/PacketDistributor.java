// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        var connection = Minecraft.getInstance() == null ? null : Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send serverbound payloads on the server");
        connection.send(payload);
        for (CustomPacketPayload other : more) connection.send(other);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        // Extra payloads go out as separate sends, unlike NeoForge, which bundles them into one
        // packet.
        player.connection.send(payload);
        for (CustomPacketPayload other : more) player.connection.send(other);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... more) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("Cannot send clientbound payloads without a server");
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, more);
    }
}
