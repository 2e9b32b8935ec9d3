// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol.game;

/**
 * Only four handlers, where the game's interface declares one for each serverbound packet.
 */
public interface ServerGamePacketListener {
    void handleContainerClose(ServerboundContainerClosePacket packet);

    void handleContainerClick(ServerboundContainerClickPacket packet);

    void handleUseItemOn(ServerboundUseItemOnPacket packet);

    void handleUseItem(ServerboundUseItemPacket packet);
}
