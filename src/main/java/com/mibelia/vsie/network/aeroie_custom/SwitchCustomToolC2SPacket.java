/*
 * Client request to change the mode of the Custom Tool held in one hand. The server acts only if
 * the player is alive and not a spectator, the named slot is the selected hotbar slot, and the
 * target mode is 0 to 4. The held stack must also be a single item whose current mode matches the
 * one the client saw. If all checks pass, the stack in that hand is replaced by the result of
 * CustomToolModes.switchTo, and the inventory is synced back.
 */
package com.mibelia.vsie.network.aeroie_custom;

import com.mibelia.vsie.content.aeroie_custom.CustomToolModes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Switches a single held Custom Tool in the selected hotbar slot to another mode on the server. */
public record SwitchCustomToolC2SPacket(InteractionHand hand, int slot, int sourceMode, int targetMode)
        implements CustomPacketPayload {
    public static final Type<SwitchCustomToolC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "switch_custom_tool"));

    public static final StreamCodec<FriendlyByteBuf, SwitchCustomToolC2SPacket> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> {
                buffer.writeEnum(packet.hand);
                buffer.writeVarInt(packet.slot);
                buffer.writeVarInt(packet.sourceMode);
                buffer.writeVarInt(packet.targetMode);
            }, buffer -> new SwitchCustomToolC2SPacket(
                    buffer.readEnum(InteractionHand.class), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt()));

    public static void handle(SwitchCustomToolC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Matching against the selected slot drops a request sent before the player scrolled
            // to another slot. The target mode must lie in [0, 5).
            if (!(context.player() instanceof ServerPlayer player) || player.isSpectator() || !player.isAlive()
                    || packet.slot < 0 || packet.slot > 8 || player.getInventory().selected != packet.slot
                    || packet.targetMode < 0 || packet.targetMode >= 5) return;
            ItemStack stack = player.getItemInHand(packet.hand);
            // A mode mismatch means the client acted on stale state. A negative sourceMode is
            // rejected even when index returns that same value.
            if (stack.getCount() != 1 || CustomToolModes.index(stack) != packet.sourceMode
                    || packet.sourceMode < 0) return;
            player.setItemInHand(packet.hand, CustomToolModes.switchTo(stack, packet.targetMode));
            // Pushes the replaced stack to the client.
            player.inventoryMenu.broadcastChanges();
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
