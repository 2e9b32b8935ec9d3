/*
 * Settings screen with one text box for the trail length. Saving (button or Enter) parses and
 * range-checks the text, then sends the value to the server and closes the menu. Otherwise it sets
 * a flag that switches the hint line to a red error message.
 */
package com.mibelia.vsie.content.misc.enemy_thruster;

import com.mibelia.vsie.network.misc.EnemyThrusterSettingsC2SPacket;
import com.mibelia.vsie.registries.ModNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public class EnemyThrusterScreen extends AbstractContainerScreen<EnemyThrusterContainerMenu> {
    /**
     * Set after a failed save and never reset here; a successful save closes the screen.
     */
    private EditBox lengthInput;
    private boolean invalid;

    public EnemyThrusterScreen(EnemyThrusterContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 230;
        imageHeight = 112;
    }

    @Override
    protected void init() {
        super.init();
        lengthInput = addRenderableWidget(new EditBox(font, leftPos + 142, topPos + 32, 70, 18,
                Component.translatable("gui.vsie.enemy_thruster.length")));
        // The length is unlimited so long numeric text is not cut off.
        lengthInput.setMaxLength(Integer.MAX_VALUE);
        // Prefilled from the menu's snapshot of the current trail length.
        lengthInput.setValue(Double.toString(menu.getMaxTrailLength()));
        addRenderableWidget(Button.builder(Component.translatable("gui.vsie.common.save"), button -> save())
                .bounds(leftPos + 35, topPos + 82, 70, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.vsie.common.cancel"),
                        button -> minecraft.player.closeContainer())
                .bounds(leftPos + 125, topPos + 82, 70, 20)
                .build());
    }

    private void save() {
        try {
            double length = Double.parseDouble(lengthInput.getValue());
            // Rejects NaN, infinities and negatives by funnelling them into the same catch as
            // unparsable text. For example, "abc" and "-1" set the error flag, while "1e3" is sent
            // as 1000.
            if (!Double.isFinite(length) || length < 0 || length > Double.MAX_VALUE) throw new NumberFormatException();
            ModNetworking.sendToServer(new EnemyThrusterSettingsC2SPacket(menu.getBlockPosition(), length));
            minecraft.player.closeContainer();
        } catch (NumberFormatException ignored) {
            invalid = true;
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // A 2-pixel dark border around a light gray panel.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF333333);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 10, 10, 0x303030, false);
        graphics.drawString(font, Component.translatable("gui.vsie.enemy_thruster.length"), 10, 37, 0x303030, false);
        // Swaps the range hint for the red error text after a failed save.
        graphics.drawString(font, Component.translatable(invalid
                        ? "gui.vsie.enemy_thruster.invalid" : "gui.vsie.enemy_thruster.range"),
                10, 61, invalid ? 0xCC3333 : 0x555555, false);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter save and consume the key before the text box sees it.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
