/*
 * Carries a custom device definition as JSON text from client to server and stores it on the
 * sender's placer item. The handler finds the placer, checking the main hand before the off hand.
 * It parses the text with CustomDeviceDefinition.fromJson and writes the definition's own toJson
 * output under CustomDevicePlacerItem.SELECTED. The stack therefore holds the re-serialized form,
 * not the client's raw string.
 */
package com.mibelia.vsie.network.aeroie_custom;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDevicePlacerItem;
import com.mibelia.vsie.registries.vsieItems;
import com.mibelia.vsie.utility.ItemStackNbt;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The definition the client chose in the placer's selector, kept on the placer it holds. */
public record SelectCustomDeviceC2SPacket(String definitionJson) implements CustomPacketPayload {
    public static final Type<SelectCustomDeviceC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "select_custom_device"));
    /**
     * 1 << 20 is 1048576. The same cap is passed to writeUtf and readUtf, so a longer string fails
     * in the codec before handle ever runs.
     */
    private static final int MAX_LENGTH = 1 << 20;

    public static final StreamCodec<FriendlyByteBuf, SelectCustomDeviceC2SPacket> STREAM_CODEC =
            CustomPacketPayload.codec((packet, buffer) -> buffer.writeUtf(packet.definitionJson, MAX_LENGTH),
                    buffer -> new SelectCustomDeviceC2SPacket(buffer.readUtf(MAX_LENGTH)));

    /** A definition that does not validate, or a player holding no placer, changes nothing. */
    public static void handle(SelectCustomDeviceC2SPacket packet, IPayloadContext context) {
        // enqueueWork hands the body to the game thread, so the player's held stacks are read and
        // edited there.
        context.enqueueWork(() -> {
            ItemStack stack = context.player().getItemInHand(InteractionHand.MAIN_HAND);
            // A placer in the main hand wins when both hands hold one. The off hand is only looked
            // at when the main hand holds something else.
            if (!stack.is(vsieItems.CUSTOM_DEVICE_PLACER.get())) stack = context.player().getItemInHand(InteractionHand.OFF_HAND);
            if (!stack.is(vsieItems.CUSTOM_DEVICE_PLACER.get())) return;
            CustomDeviceDefinition definition;
            // Any RuntimeException from parsing ends the work silently, so an invalid definition
            // leaves the stack's previous selection in place.
            try {
                definition = CustomDeviceDefinition.fromJson(packet.definitionJson);
            } catch (RuntimeException exception) {
                return;
            }
            // Storing definition.toJson() rather than packet.definitionJson keeps only what the
            // parsed definition carries.
            ItemStackNbt.update(stack, tag -> tag.putString(CustomDevicePlacerItem.SELECTED, definition.toJson()));
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
