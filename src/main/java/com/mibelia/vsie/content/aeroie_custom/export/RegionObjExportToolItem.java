/*
 * Tracks a region selection on the held stack and exports it from the client as an OBJ mesh with
 * its PNG atlas. Block clicks are handled on the server: the first click sets the first corner,
 * the next click in the same dimension completes the selection, and sneaking clears it. Using the
 * item in the air with a complete selection runs the export on the client through ClientAccess.
 * ClientAccess writes both files and then sends a packet so the server clears the stack's
 * selection. The tooltip shows the same corner and volume line as the completion message.
 */
package com.mibelia.vsie.content.aeroie_custom.export;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.aeroie_custom.export.client.RegionObjExporter;
import com.mibelia.vsie.content.worldobj.WorldObjAsset;
import com.mibelia.vsie.network.aeroie_custom.ClearRegionExportSelectionC2SPacket;
import com.mibelia.vsie.registries.ModNetworking;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Picks a region with two right clicks on blocks; sneaking clears it. Used in the air with a
 * complete selection, the client writes the region as an OBJ with its PNG into the "components"
 * custom-device folder, where parts are picked from, and has the server clear the selection.
 */
public final class RegionObjExportToolItem extends Item {
    /**
     * The selection lives on the stack, so each stack is limited to one item and holds one
     * selection.
     */
    public RegionObjExportToolItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Runs only on the server, so the stack's selection changes in one place; the client only
     * reports success.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        if (player != null && !level.isClientSide) {
            ItemStack stack = context.getItemInHand();
            BlockPos pos = context.getClickedPos();
            // The corner logic has three cases: sneaking always clears. A second corner is taken
            // only while the first is set, the selection is not yet complete and the click is in
            // the first corner's dimension. Every other click starts over at a new first corner,
            // including a click after a complete selection or in another dimension.
            if (player.isShiftKeyDown()) {
                RegionExportSelection.clear(stack);
                player.displayClientMessage(Component.translatable("message.vsie.region_export.cleared"), true);
            } else if (RegionExportSelection.complete(stack).isEmpty() && RegionExportSelection.first(stack).isPresent()
                    && RegionExportSelection.dimension(stack).filter(level.dimension().location()::equals).isPresent()) {
                RegionExportSelection.setSecond(stack, pos);
                // The message is shown only if setSecond produced a complete selection.
                RegionExportSelection.complete(stack).ifPresent(selection -> player.displayClientMessage(selectionLine(selection), true));
            } else {
                RegionExportSelection.setFirst(stack, level, pos);
                player.displayClientMessage(Component.translatable("message.vsie.region_export.first", pos.toShortString()), true);
            }
        }
        // Returns success on the client and consume on the server, so the click is not passed on.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Exports only on the client, and only when the selection is complete and lies in the level
     * the player is in; otherwise the use does nothing beyond succeeding.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide)
            RegionExportSelection.complete(stack).filter(selection -> selection.isIn(level)).ifPresent(selection -> ClientAccess.export(player, hand, selection));
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Stacks without a complete selection get no extra tooltip line.
        RegionExportSelection.complete(stack).ifPresent(selection -> tooltip.add(selectionLine(selection).withStyle(ChatFormatting.GRAY)));
    }

    private static MutableComponent selectionLine(RegionExportSelection selection) {
        // Arguments are the two corners as short strings and the block volume, in that order.
        return Component.translatable("item.vsie.region_obj_export_tool.selection",
                selection.first().toShortString(), selection.second().toShortString(), selection.volume());
    }

    /**
     * Kept in a client-only nested class so that ClientLevel and the exporter are referenced only
     * from client code.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientAccess {
        /** Writes region_<x>_<y>_<z>.obj and .png (from the minimum corner), then asks the server to clear the selection. */
        static void export(Player player, InteractionHand hand, RegionExportSelection selection) {
            // The clear packet is sent only after both files are written, so a failed write leaves
            // the selection on the stack for another try.
            try {
                // Throws IOException when the selection is in another dimension or exceeds
                // WorldObjAsset.MAX_BLOCKS; that message ends up in the failure line below.
                WorldObjAsset asset = RegionObjExporter.export((ClientLevel) player.level(), selection);
                BlockPos min = selection.min();
                // Named from the minimum corner, so a selection from (3, 64, -2) to (0, 70, 5)
                // becomes region_0_64_-2, and a later export with the same minimum corner
                // overwrites both files.
                String name = "region_" + min.getX() + "_" + min.getY() + "_" + min.getZ();
                Path folder = CustomDeviceStorage.rootForDeviceType("components");
                // Creates the folder on first use; a failure here also lands in the catch.
                Files.createDirectories(folder);
                Files.writeString(folder.resolve(name + ".obj"), asset.obj(), StandardCharsets.UTF_8);
                Files.write(folder.resolve(name + ".png"), asset.png());
                // The off hand is slot 40 of the inventory.
                ModNetworking.sendToServer(new ClearRegionExportSelectionC2SPacket(hand == InteractionHand.MAIN_HAND
                        ? player.getInventory().selected : 40, selection.dimension(), selection.first(), selection.second()));
                // Sent to chat rather than the action bar so the file name stays visible.
                player.displayClientMessage(Component.translatable("message.vsie.region_export.saved", name + ".obj"), false);
            } catch (IOException | RuntimeException e) {
                // Runtime failures are caught too, so a failed export only prints a message.
                player.displayClientMessage(Component.translatable("message.vsie.world_obj.failed", e.getMessage()), false);
            }
        }
    }
}
