// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** A tracked entity appears on the client: its type and ids, with what a teleport carries. */
public class ClientboundAddEntityPacket extends ClientboundTeleportEntityPacket {
    /**
     * Extends the teleport packet; Minecraft's add-entity packet does not.
     */
    public final UUID uuid;
    public final EntityType<?> type;

    public ClientboundAddEntityPacket(Entity entity) {
        super(entity);
        uuid = entity.getUUID();
        type = entity.getType();
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }
}
