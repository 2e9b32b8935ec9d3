// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** A tracked entity appears on the client: its type, ids, position, rotation and motion. */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    public final int id;
    public final UUID uuid;
    public final EntityType<?> type;
    public final Vec3 position;
    public final float yRot;
    public final float xRot;
    public final Vec3 deltaMovement;

    public ClientboundAddEntityPacket(Entity entity) {
        id = entity.getId();
        uuid = entity.getUUID();
        type = entity.getType();
        position = entity.position();
        yRot = entity.getYRot();
        xRot = entity.getXRot();
        deltaMovement = entity.getDeltaMovement();
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }
}
