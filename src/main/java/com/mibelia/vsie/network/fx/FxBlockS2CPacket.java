/*
 * Sends a Photon FX id, a block position and a forcedDeath flag to the client. The client resolves
 * the id through vsieFxHelper.resolveFx and starts a WorldBlockEffectExecutor at that position in
 * the current client level. The codec writes the id, position and flag, and reads them back in the
 * same order.
 */
package com.mibelia.vsie.network.fx;

import com.mibelia.vsie.foundation.client.WorldBlockEffectExecutor;
import com.mibelia.vsie.utility.vsieFxHelper;
import com.lowdragmc.photon.client.fx.FX;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Plays a Photon FX on a block until the block there changes. forcedDeath ends it at once then,
 * rather than letting its particles fade. An id with no FX is ignored.
 */
public record FxBlockS2CPacket(ResourceLocation fx, BlockPos pos, boolean forcedDeath) implements CustomPacketPayload {
    public static final Type<FxBlockS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "fx_block"));
    public static final StreamCodec<FriendlyByteBuf, FxBlockS2CPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> buffer.writeResourceLocation(packet.fx).writeBlockPos(packet.pos).writeBoolean(packet.forcedDeath),
            buffer -> new FxBlockS2CPacket(buffer.readResourceLocation(), buffer.readBlockPos(), buffer.readBoolean()));

    public static void handle(FxBlockS2CPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            FX fx = vsieFxHelper.resolveFx(packet.fx);
            // Both a resolved FX and a loaded client level are needed, so a packet that arrives
            // while no world is open does nothing.
            if (fx == null || Minecraft.getInstance().level == null) return;
            WorldBlockEffectExecutor effect = new WorldBlockEffectExecutor(fx, Minecraft.getInstance().level, packet.pos);
            // The flag is set before start, so it is already in place when the effect begins.
            effect.setForcedDeath(packet.forcedDeath);
            effect.start();
        });
    }

    @Override
    public Type<FxBlockS2CPacket> type() {
        return TYPE;
    }
}
