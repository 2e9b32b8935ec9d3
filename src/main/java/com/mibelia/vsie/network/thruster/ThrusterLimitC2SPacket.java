/*
 * Sets the throttle limit of a thruster from its open menu, after the server confirms the request
 * matches what the player is really looking at. The handler runs on the server thread and passes
 * only when five things hold: the sender is a server player, they have a thruster menu open for
 * that exact position, the value is finite, the block there is a thruster, and the player stands
 * close to the block's world-space centre.
 */
package com.mibelia.vsie.network.thruster;

import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mibelia.vsie.content.thruster.ThrusterContainerMenu;
import com.mibelia.vsie.foundation.ServerShipUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client request to set the throttle limit (percent) of the thruster whose menu the player has
 * open. The server applies it only for that menu's position, a finite value and a player within 8
 * blocks of the thruster.
 */
public record ThrusterLimitC2SPacket(BlockPos pos, double limit) implements CustomPacketPayload {
    public static final Type<ThrusterLimitC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "thruster_limit"));

    /**
     * Chains writeBlockPos and writeDouble in the same order the decoder reads position then
     * limit.
     */
    public static final StreamCodec<FriendlyByteBuf, ThrusterLimitC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> buffer.writeBlockPos(packet.pos).writeDouble(packet.limit),
            buffer -> new ThrusterLimitC2SPacket(buffer.readBlockPos(), buffer.readDouble()));

    public static void handle(ThrusterLimitC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The distance test compares squares, so 64.0 means 8 blocks. The block centre is
            // computed in world coordinates through the sub-level found at that position, rather
            // than from the raw block position.
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof ThrusterContainerMenu menu)
                    || !menu.getBlockEntity().getBlockPos().equals(packet.pos)
                    || !Double.isFinite(packet.limit)
                    || !(player.serverLevel().getBlockEntity(packet.pos) instanceof AbstractThrusterBlockEntity thruster)
                    || player.position().distanceToSqr(ServerShipUtils.getBlockCenterWorld(
                            ServerShipUtils.getSubLevelAtBlockPos(player.serverLevel(), packet.pos), packet.pos)) > 64.0D) {
                return;
            }
            // Any finite value reaches setThrottleLimit. No range is applied in this handler.
            thruster.setThrottleLimit(packet.limit);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
