/*
 * Opens the custom tool wheel when its key is pressed while a custom tool is held, and adds a
 * tooltip line naming that key to any custom tool stack. The tick handler picks the hand, reads
 * the tool's current mode and passes the hand, the selected hotbar slot and the mode to the wheel
 * screen.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomToolModes;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;
import com.mibelia.vsie.registries.vsieKeyMappings;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "vsie", value = Dist.CLIENT)
public final class CustomToolWheelClient {
    private CustomToolWheelClient() {
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Each queued press is consumed even when it is skipped, so a press made during another
        // screen or in a control seat never opens the wheel later.
        while (vsieKeyMappings.KEY_AUTHORING_WHEEL.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen != null || mc.player == null || mc.level == null || mc.player.isSpectator()
                || mc.player.getVehicle() instanceof ControlSeatMountEntity)
                continue;
            // The main hand wins when it holds a custom tool. Otherwise the off hand is used, and
            // the press is skipped if that hand holds none.
            InteractionHand hand = CustomToolModes.index(mc.player.getMainHandItem()) >= 0 ? InteractionHand.MAIN_HAND
                    : InteractionHand.OFF_HAND;
            int mode = CustomToolModes.index(mc.player.getItemInHand(hand));
            if (mode < 0)
                continue;
            // When both mappings share a key, drop the lock toggle's queued clicks.
            if (vsieKeyMappings.KEY_AUTHORING_WHEEL.getKey()
                    .equals(vsieKeyMappings.KEY_TOGGLE_LOCK.getKey())) {
                while (vsieKeyMappings.KEY_TOGGLE_LOCK.consumeClick()) {
                }
            }
            mc.setScreen(new CustomToolWheelScreen(hand, mc.player.getInventory().selected, mode));
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (CustomToolModes.index(event.getItemStack()) >= 0)
            event.getToolTip().add(Component.translatable("screen.vsie.custom_tool_wheel.tooltip",
                    vsieKeyMappings.KEY_AUTHORING_WHEEL.getTranslatedKeyMessage()).withStyle(ChatFormatting.AQUA));
    }
}
