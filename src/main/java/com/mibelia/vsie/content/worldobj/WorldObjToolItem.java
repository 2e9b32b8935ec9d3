/*
 * Item with two modes, chosen by a boolean in the stack's custom data and toggled by sneak-using
 * it in the air. In symmetry mode, clicking an anchor that has an asset starts
 * WorldObjSymmetryService.copy on the server. In placement mode, clicking such an anchor opens the
 * client view. Clicking any other block steps through a selection instead: sneak clears it, the
 * first click sets a corner, a second click in the same dimension and sub-level sets the other
 * corner, and a click once the selection is complete starts WorldObjService.begin from the chosen
 * anchor position.
 */
package com.mibelia.vsie.content.worldobj;

import com.mibelia.vsie.content.aeroie_custom.client.WorldObjClient;
import com.mibelia.vsie.content.aeroie_custom.export.RegionExportSelection;
import com.mibelia.vsie.utility.ItemStackNbt;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class WorldObjToolItem extends Item {
    public WorldObjToolItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Built once and used only for matching. Writes go through ItemStackNbt.update instead.
     */
    private static final CompoundTag SYMMETRY_TAG = symmetryTag();

    private static CompoundTag symmetryTag() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("WorldObjSymmetryMode", true);
        return tag;
    }

    /**
     * matchedBy succeeds when the custom data contains WorldObjSymmetryMode set to true, so an
     * absent key or a false value means placement mode.
     */
    public static boolean symmetryMode(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).matchedBy(SYMMETRY_TAG);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable("item.vsie.world_obj_tool."
                + (symmetryMode(stack) ? "symmetry_name" : "placement_name"));
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return useOn(context);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        var level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The copy runs only on the server. Both sides report success, so the client does not fall
        // back to other handling.
        if (symmetryMode(context.getItemInHand())) {
            if (player instanceof ServerPlayer serverPlayer) {
                if (level.getBlockEntity(pos) instanceof WorldObjBlockEntity source && source.assetId() != null) {
                    WorldObjSymmetryService.copy(serverPlayer, source);
                } else {
                    player.displayClientMessage(Component.translatable("message.vsie.world_obj.mirror_target"), true);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        // Placement mode on an anchor with an asset opens the view on the client. The selection is
        // not touched.
        if (level.getBlockEntity(pos) instanceof WorldObjBlockEntity object && object.assetId() != null) {
            if (level.isClientSide()) {
                ClientAccess.open(object);
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        if (player instanceof ServerPlayer serverPlayer) {
            var stack = context.getItemInHand();
            // Sneak-clicking a block always clears the selection, even when a complete one exists.
            if (player.isShiftKeyDown()) {
                RegionExportSelection.clear(stack);
                player.displayClientMessage(Component.translatable("message.vsie.region_export.cleared"), true);
            } else if (RegionExportSelection.complete(stack).filter(selection -> selection.isIn(level)).isPresent()) {
                var selection = RegionExportSelection.complete(stack).orElseThrow();
                var min = selection.min();
                var max = selection.max();
                // Bounds are inclusive. A click outside the box uses the block next to the clicked
                // face, such as the air above a clicked floor.
                boolean inside = pos.getX() >= min.getX() && pos.getX() <= max.getX()
                        && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                        && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
                WorldObjService.begin(serverPlayer, selection, inside ? pos : pos.relative(context.getClickedFace()));
            } else if (!RegionExportSelection.first(stack).isEmpty()
                    && !RegionExportSelection.dimension(stack).filter(level.dimension().location()::equals).isEmpty()) {
                if (!RegionExportSelection.isSameSubLevel(stack, level, pos)) {
                    player.displayClientMessage(Component.translatable("message.vsie.world_obj.same_space"), true);
                } else {
                    RegionExportSelection.setSecond(stack, pos);
                    player.displayClientMessage(Component.translatable("message.vsie.world_obj.choose_anchor"), true);
                }
            } else {
                RegionExportSelection.setFirst(stack, level, pos);
                player.displayClientMessage(Component.translatable("message.vsie.region_export.first",
                        pos.toShortString()), true);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server changes state. Sneaking flips the mode and applies a 5-tick cooldown; a
        // plain use with a complete selection just prompts the player to click an anchor.
        if (player instanceof ServerPlayer) {
            if (player.isShiftKeyDown()) {
                boolean enabled = !symmetryMode(stack);
                ItemStackNbt.update(stack, tag -> tag.putBoolean("WorldObjSymmetryMode", enabled));
                player.displayClientMessage(Component.translatable("message.vsie.world_obj.mode_"
                        + (enabled ? "symmetry" : "placement")), true);
                player.getCooldowns().addCooldown(this, 5);
            } else if (RegionExportSelection.complete(stack).filter(selection -> selection.isIn(level)).isPresent()) {
                player.displayClientMessage(Component.translatable("message.vsie.world_obj.choose_anchor"), true);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.vsie.world_obj_tool.hint")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("message.vsie.world_obj.mode_"
                + (symmetryMode(stack) ? "symmetry" : "placement")).withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.translatable("item.vsie.world_obj_tool.symmetry")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.vsie.world_obj_tool.destroy")
                .withStyle(ChatFormatting.GOLD));
        RegionExportSelection.complete(stack).ifPresent(selection -> tooltip.add(Component.translatable(
                "item.vsie.region_obj_export_tool.selection",
                selection.first().toShortString(), selection.second().toShortString(), selection.volume())));
    }

    /**
     * Only reached after a level.isClientSide() check, which keeps WorldObjClient behind a
     * client-only class.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientAccess {
        private static void open(WorldObjBlockEntity object) {
            WorldObjClient.open(object.getBlockPos(), object.assetId());
        }
    }
}
