// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Tracked entities that are gone from the client's view. */
public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    /**
     * A public array here, where the game's packet keeps an IntList behind getEntityIds.
     */
    public final int[] ids;

    public ClientboundRemoveEntitiesPacket(int... ids) {
        this.ids = ids;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleRemoveEntities(this);
    }
}
