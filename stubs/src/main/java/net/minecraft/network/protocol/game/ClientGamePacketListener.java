// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol.game;

/**
 * Minecraft's listener declares many more handlers; this stub declares only these nine.
 */
public interface ClientGamePacketListener {
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet);

    void handleOpenScreen(ClientboundOpenScreenPacket packet);

    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

    void handleContainerClose(ClientboundContainerClosePacket packet);

    void handleAddEntity(ClientboundAddEntityPacket packet);

    void handleTeleportEntity(ClientboundTeleportEntityPacket packet);

    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);
}
