// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.Loopback;

/** The client's end of the connection: it applies what the server sends to the client level. */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Loopback link;

    public ClientPacketListener(Minecraft minecraft, Loopback link) {
        this.minecraft = minecraft;
        this.link = link;
    }

    public void send(CustomPacketPayload payload) {
        link.toServer(NetworkRegistry.encode(PacketFlow.SERVERBOUND, payload));
    }

    public void send(Packet<?> packet) {
        link.toServer(packet);
    }

    /**
     * Applied at once on the calling thread; Minecraft's handlers first move the packet onto the
     * client thread.
     */
    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setBlock(packet.getPos(), packet.getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity blockEntity = minecraft.level.getBlockEntity(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType()) blockEntity.handleUpdateTag(packet.getTag(), RegistryAccess.BUILT_IN);
    }

    @Override
    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        // Sets the packet's blocks one by one with neighbour updates, where Minecraft replaces the
        // chunk's sections from the packet data.
        ClientLevel level = minecraft.level;
        level.getChunk(packet.getPos().x, packet.getPos().z);
        packet.getBlocks().forEach(entry -> level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL));
        packet.getBlockEntities().forEach((pos, tag) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) blockEntity.handleUpdateTag(tag, RegistryAccess.BUILT_IN);
        });
    }

    /** A slot of the inventory (container 0) or of the open menu. */
    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        // Only container 0 and the open menu; Minecraft also handles ids -1 and -2, the carried
        // stack and the inventory.
        AbstractContainerMenu menu = packet.containerId() == 0 ? minecraft.player.inventoryMenu : minecraft.player.containerMenu;
        if (menu != null && menu.containerId == packet.containerId()) menu.slots.get(packet.slot()).set(packet.item());
    }

    /** The server closed the menu: the screen closes without telling it back. */
    @Override
    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        // Sets the menu to null, whereas Minecraft falls back to the inventory menu, so
        // containerMenu is never null there.
        minecraft.player.containerMenu = null;
        minecraft.setScreen(null);
    }

    @Override
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
        data.writeBytes(packet.getExtraData());
        MenuScreens.create(packet.getType(), minecraft, packet.getContainerId(), packet.getTitle(), data);
    }

    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        Entity entity = packet.type.create(minecraft.level);
        entity.setId(packet.id);
        entity.setUUID(packet.uuid);
        entity.moveTo(packet.position.x, packet.position.y, packet.position.z, packet.yRot, packet.xRot);
        entity.setDeltaMovement(packet.deltaMovement);
        minecraft.level.addFreshEntity(entity);
    }

    @Override
    public void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id);
        if (entity == null) return;
        entity.setPos(packet.position);
        entity.setYRot(packet.yRot);
        entity.setXRot(packet.xRot);
        entity.setDeltaMovement(packet.deltaMovement);
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        for (int id : packet.ids) {
            Entity entity = minecraft.level.getEntity(id);
            if (entity != null) entity.discard();
        }
    }
}
