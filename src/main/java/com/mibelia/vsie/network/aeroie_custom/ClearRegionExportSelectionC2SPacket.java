/*
 * Client-to-server request that clears the Region Export selection on a tool in one inventory
 * slot. The packet carries the slot and the dimension and both corners the client expects. The
 * server clears the selection only if that slot still holds the export tool and its complete
 * selection is equal to those values. A request built from a stale client view therefore changes
 * nothing.
 */
package com.mibelia.vsie.network.aeroie_custom;

import com.mibelia.vsie.content.aeroie_custom.export.RegionExportSelection;
import com.mibelia.vsie.content.aeroie_custom.export.RegionObjExportToolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-side removal of a complete Region Export selection that matches the one the client sent. */
public record ClearRegionExportSelectionC2SPacket(int slot, ResourceLocation dimension,
                                                  BlockPos first, BlockPos second) implements CustomPacketPayload {
    public static final Type<ClearRegionExportSelectionC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "clear_region_export_selection"));
    /**
     * The slot is written as a VarInt, then the dimension and the two corners. The reader takes
     * them back in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, ClearRegionExportSelectionC2SPacket> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> {
                buffer.writeVarInt(packet.slot);
                buffer.writeResourceLocation(packet.dimension);
                buffer.writeBlockPos(packet.first);
                buffer.writeBlockPos(packet.second);
            }, buffer -> new ClearRegionExportSelectionC2SPacket(
                    buffer.readVarInt(), buffer.readResourceLocation(), buffer.readBlockPos(), buffer.readBlockPos()));

    public static void handle(ClearRegionExportSelectionC2SPacket packet, IPayloadContext context) {
        // The checks and the change run on the main game thread, not on the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Because && binds before ||, this accepts hotbar slots 0 to 8 and slot 40, which is
            // the offhand slot in the player inventory.
            if (packet.slot < 0 || packet.slot > 8 && packet.slot != 40) return;
            ItemStack stack = player.getInventory().getItem(packet.slot);
            if (!(stack.getItem() instanceof RegionObjExportToolItem)) return;
            RegionExportSelection expected = new RegionExportSelection(packet.dimension, packet.first, packet.second);
            // Returns if no complete selection is stored, or if the stored one differs from the
            // packet in dimension or either corner.
            if (RegionExportSelection.complete(stack).filter(expected::equals).isEmpty()) return;
            RegionExportSelection.clear(stack);
            // Sends the changed stack back to the client so its view matches.
            player.inventoryMenu.broadcastChanges();
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
