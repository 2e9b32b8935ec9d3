// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A tracked entity's position, rotation and motion this tick. */
public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    public final int id;
    public final Vec3 position;
    public final float yRot;
    public final float xRot;
    public final Vec3 deltaMovement;

    public ClientboundTeleportEntityPacket(Entity entity) {
        id = entity.getId();
        position = entity.position();
        yRot = entity.getYRot();
        xRot = entity.getXRot();
        deltaMovement = entity.getDeltaMovement();
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleTeleportEntity(this);
    }
}
