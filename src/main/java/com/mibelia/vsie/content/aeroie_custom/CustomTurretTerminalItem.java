/*
 * An item limited to stacks of one that opens the custom device editor when used in the air or on
 * a block. The editor opens only on the client, and both sides return the side-appropriate success
 * result.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceClientCommands;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 炮塔编辑终端：在客户端使用时打开自定义设备编辑器。
 */
public final class CustomTurretTerminalItem extends Item {
    /**
     * stacksTo is applied after the caller's properties, so the stack size is always one.
     */
    public CustomTurretTerminalItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        if (level.isClientSide) ClientAccess.open();
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide) ClientAccess.open();
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    /**
     * open is reached only after an isClientSide check, so this client-only holder is used only on
     * the client.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientAccess {
        private static void open() { CustomDeviceClientCommands.openEditor(); }
    }
}
