/*
 * Sends a muzzle speed and a shell lifetime in ticks from the enemy core screen to the server,
 * which stores both on every cannon that linkedCannons(true) returns. Decoding, validation and the
 * write follow the autocannon packet, with one more field and one more check. The handler runs on
 * the server thread, resolves the core through the player's open core menu, and writes nothing
 * unless the core exists and valid() holds.
 */
package com.mibelia.vsie.network.misc;

import com.mibelia.vsie.content.misc.enemy_cannon.EnemyWeaponBallistics;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreBlockEntity;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreContainerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The core screen's muzzle speed (m/s) and shell lifetime (ticks) for every big cannon linked to the core. */
public record EnemyCannonSettingsC2SPacket(BlockPos pos, double speed, int lifetimeTicks) implements CustomPacketPayload {
    public static final Type<EnemyCannonSettingsC2SPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "enemy_cannon_settings"));
    /**
     * Layout is position, speed as a double, then lifetime as a VarInt. Small tick counts take
     * only one or two bytes, and read order must match write order.
     */
    public static final StreamCodec<FriendlyByteBuf, EnemyCannonSettingsC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> {
                buffer.writeBlockPos(packet.pos);
                buffer.writeDouble(packet.speed);
                buffer.writeVarInt(packet.lifetimeTicks);
            },
            buffer -> new EnemyCannonSettingsC2SPacket(buffer.readBlockPos(), buffer.readDouble(), buffer.readVarInt()));

    public boolean valid() {
        // A lifetime of 0 or below fails, so a packet with speed 300 and lifetime 0 changes no
        // cannon at all.
        return EnemyWeaponBallistics.validSpeed(speed) && lifetimeTicks >= 1;
    }

    public static void handle(EnemyCannonSettingsC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            EnemyCoreBlockEntity core = EnemyCoreContainerMenu.openCore(context.player(), packet.pos);
            // The check runs before any write, so both values are applied together or not at all.
            if (core == null || !packet.valid()) return;
            for (BlockEntity cannon : core.linkedCannons(true)) {
                cannon.getPersistentData().putDouble("ProjectileSpeed", packet.speed);
                // Written under the same keys the cannons read, next to the speed, before
                // setChanged marks the entity for saving.
                cannon.getPersistentData().putInt("ProjectileLifetimeTicks", packet.lifetimeTicks);
                cannon.setChanged();
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
