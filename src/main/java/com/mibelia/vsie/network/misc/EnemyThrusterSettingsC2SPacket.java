/*
 * Lets a client set a thruster's maximum trail length on the server. The packet holds a block
 * position and the requested length, written and read in that order. handle runs on the main
 * thread and applies the value only after a chain of checks, leaving the block untouched if any
 * one of them fails.
 */
package com.mibelia.vsie.network.misc;

import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterBlockEntity;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterContainerMenu;
import com.mibelia.vsie.foundation.ServerShipUtils;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EnemyThrusterSettingsC2SPacket(BlockPos pos, double maxTrailLength) implements CustomPacketPayload {
    public static final Type<EnemyThrusterSettingsC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "enemy_thruster_settings"));

    public static final StreamCodec<FriendlyByteBuf, EnemyThrusterSettingsC2SPacket> STREAM_CODEC =
            CustomPacketPayload.codec(
                    EnemyThrusterSettingsC2SPacket::encode,
                    EnemyThrusterSettingsC2SPacket::decode);

    private static void encode(EnemyThrusterSettingsC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBlockPos(packet.pos);
        buffer.writeDouble(packet.maxTrailLength);
    }

    private static EnemyThrusterSettingsC2SPacket decode(FriendlyByteBuf buffer) {
        return new EnemyThrusterSettingsC2SPacket(buffer.readBlockPos(), buffer.readDouble());
    }

    public static void handle(EnemyThrusterSettingsC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // The sender must have this thruster's menu open at exactly pos, and the length must
            // be finite, so NaN and both infinities are dropped; other values, including negative
            // ones, pass through without clamping.
            if (!(player.containerMenu instanceof EnemyThrusterContainerMenu menu)
                    || !menu.getBlockPosition().equals(packet.pos)
                    || !Double.isFinite(packet.maxTrailLength)) {
                return;
            }

            if (!(player.serverLevel().getBlockEntity(packet.pos) instanceof EnemyThrusterBlockEntity thruster)) {
                return;
            }

            // Distance is taken to the world-space block centre that ServerShipUtils gives for the
            // sub-level at pos; 64 is a squared limit, so a player 8 blocks away passes (64) and
            // one 9 blocks away fails (81).
            SubLevel subLevel = ServerShipUtils.getSubLevelAtBlockPos(player.serverLevel(), packet.pos);
            if (player.position().distanceToSqr(ServerShipUtils.getBlockCenterWorld(subLevel, packet.pos)) > 64.0D) {
                return;
            }

            thruster.setMaxTrailLength(packet.maxTrailLength);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
