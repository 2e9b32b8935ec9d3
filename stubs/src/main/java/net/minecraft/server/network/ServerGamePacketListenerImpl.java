// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.Loopback;

/** The server's end of a player's connection. */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final Loopback link;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Loopback link, ServerPlayer player) {
        this.link = link;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet != null) link.toClient(packet);
    }

    public void send(CustomPacketPayload payload) {
        link.toClient(NetworkRegistry.encode(PacketFlow.CLIENTBOUND, payload));
    }

    @Override
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        player.doCloseContainer();
    }

    @Override
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        // Checks only the id and validity; the game also rejects spectators and bad slots and
        // resyncs on a state id mismatch.
        if (player.containerMenu != null && player.containerMenu.containerId == packet.containerId() && player.containerMenu.stillValid(player))
            player.containerMenu.clicked(packet.slotNum(), packet.buttonNum(), packet.clickType(), player);
    }

    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        // No reach or build-height check is made here, unlike the game.
        player.gameMode.useItemOn(player, player.level(), player.getItemInHand(packet.hand()), packet.hand(), packet.hitResult());
    }

    @Override
    public void handleUseItem(ServerboundUseItemPacket packet) {
        player.gameMode.useItem(player, player.level(), player.getItemInHand(packet.hand()), packet.hand());
    }
}
