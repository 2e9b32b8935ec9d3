/*
 * Carries a muzzle speed from the enemy core screen to the server, which writes it onto every
 * cannon the core returns from linkedCannons(false). The handler runs on the server thread and
 * finds the core through the player's open core menu. It rejects the whole packet before any
 * cannon is touched if the core is missing or the speed fails validSpeed.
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

/**
 * The core screen's muzzle speed (m/s) for every autocannon linked to the core. Autocannon rounds keep CBC's own
 * lifetime: the enemy lifetime is a big-cannon shell's ({@link EnemyWeaponBallistics#setBigCannonLifetime}).
 */
public record EnemyAutocannonSettingsC2SPacket(BlockPos pos, double speed) implements CustomPacketPayload {
    public static final Type<EnemyAutocannonSettingsC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "enemy_autocannon_settings"));
    /**
     * Writes the position, then the speed. The decoder reads them back in that same order, so a
     * new field must go in the same place in both.
     */
    public static final StreamCodec<FriendlyByteBuf, EnemyAutocannonSettingsC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> {
                buffer.writeBlockPos(packet.pos);
                buffer.writeDouble(packet.speed);
            },
            buffer -> new EnemyAutocannonSettingsC2SPacket(buffer.readBlockPos(), buffer.readDouble()));

    /**
     * Delegates the range check to EnemyWeaponBallistics, so this packet and the big-cannon packet
     * judge speed by one rule.
     */
    public boolean valid() {
        return EnemyWeaponBallistics.validSpeed(speed);
    }

    public static void handle(EnemyAutocannonSettingsC2SPacket packet, IPayloadContext context) {
        // enqueueWork moves the body onto the main server thread, where block entities and their
        // data may be changed.
        context.enqueueWork(() -> {
            EnemyCoreBlockEntity core = EnemyCoreContainerMenu.openCore(context.player(), packet.pos);
            // Both checks come before the loop, so a rejected speed leaves every linked cannon as
            // it was rather than half updated.
            if (core == null || !packet.valid()) return;
            // The flag is false here, while the big-cannon packet passes true. Only the speed key
            // is written, so any stored lifetime on these cannons stays untouched.
            for (BlockEntity cannon : core.linkedCannons(false)) {
                cannon.getPersistentData().putDouble("ProjectileSpeed", packet.speed);
                // Marks the block entity changed so the edited persistent data is saved.
                cannon.setChanged();
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
