/*
 * Item that holds one chosen definition and places it. Used in the air, it opens the selector
 * screen on the client, and the choice is kept as JSON in the stack's custom data under SELECTED.
 * Used on a block, it lets the server parse that JSON and put the type's device block beside the
 * clicked face, with a FACING derived from that face. The raw JSON is then handed to the new block
 * entity.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceSelectorScreen;
import com.mibelia.vsie.utility.ItemStackNbt;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Used in the air it opens the selector of saved definitions; the chosen one is kept on the stack.
 * Used on a block it places that device against the clicked face.
 */
public final class CustomDevicePlacerItem extends Item {
    /** The chosen definition's JSON in the stack's custom data. */
    public static final String SELECTED = "CustomDeviceDefinition";

    public CustomDevicePlacerItem(Properties properties) {
        // stacksTo(1) keeps each selection on a single item.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) ClientAccess.open();
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    /**
     * Turrets face the block they hang from ("down" stands on it); other devices face away from it,
     * the way their model's front points.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The client only reports success; placing is decided on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        String json = ItemStackNbt.getOrCreate(context.getItemInHand()).getString(SELECTED);
        Direction face = context.getClickedFace();
        BlockPos pos = context.getClickedPos().relative(face);
        // Nothing is placed without a chosen definition or when the target cell holds a block that
        // cannot be replaced.
        if (json.isEmpty() || !level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
        CustomDeviceDefinition definition = CustomDeviceDefinition.fromJson(json);
        // Clicking a floor's top face gives face UP, so a turret gets FACING DOWN and any other
        // device FACING UP.
        Direction facing = "turret".equals(definition.deviceType) ? face.getOpposite() : face;
        level.setBlock(pos, CustomDeviceBlock.forType(definition.deviceType).defaultBlockState()
                .setValue(BlockStateProperties.FACING, facing), Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof CustomTurretBlockEntity device) device.setDefinitionJson(json);
        return InteractionResult.CONSUME;
    }

    /**
     * Keeping the screen call in a client-only nested class keeps client classes out of the
     * server's code path.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientAccess {
        private static void open() { Minecraft.getInstance().setScreen(new CustomDeviceSelectorScreen()); }
    }
}
