/*
 * Client screen for ThrusterContainerMenu. init builds a text box filled with the entity's current
 * limit, plus Save and Cancel buttons. Save, or Enter from anywhere on the screen, parses the box.
 * A value from 0 to 100 is sent as a ThrusterLimitC2SPacket with the block position, and the
 * screen closes. Any other entry sets invalid, which turns the hint line under the box into a red
 * error message. Cancel closes without sending.
 */
package com.mibelia.vsie.content.thruster.client;

import com.mibelia.vsie.content.thruster.ThrusterContainerMenu;
import com.mibelia.vsie.network.thruster.ThrusterLimitC2SPacket;
import com.mibelia.vsie.registries.ModNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

/** Edits a thruster's throttle limit, in percent, and sends it to the server. */
public class ThrusterScreen extends AbstractContainerScreen<ThrusterContainerMenu> {
    /**
     * Created again on every init call and refilled from the block entity.
     */
    private EditBox limitInput;
    /**
     * Set by a failed save and never cleared in this class, so the error stays shown until the
     * screen closes.
     */
    private boolean invalid;

    public ThrusterScreen(ThrusterContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set before init, because the base class's init centres the panel from imageWidth and
        // imageHeight to get leftPos and topPos.
        imageWidth = 230;
        imageHeight = 112;
    }

    @Override
    protected void init() {
        super.init();
        limitInput = addRenderableWidget(new EditBox(font, leftPos + 142, topPos + 32, 70, 18, Component.translatable("gui.vsie.thruster.limit")));
        // With no block entity the box starts at 100. Double.toString shows a limit of 100 as
        // 100.0.
        limitInput.setValue(Double.toString(menu.getBlockEntity() == null ? 100 : menu.getBlockEntity().getThrottleLimit()));
        addRenderableWidget(Button.builder(Component.translatable("gui.vsie.common.save"), button -> save()).bounds(leftPos + 35, topPos + 82, 70, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.vsie.common.cancel"), button -> onClose()).bounds(leftPos + 125, topPos + 82, 70, 20).build());
    }

    /** An empty, non-numeric or out-of-range (0 to 100) entry keeps the screen open and shows the error. */
    private void save() {
        try {
            // parseDouble throws on an empty or non-numeric entry. It also accepts forms such as
            // 1e2, NaN and Infinity.
            double limit = Double.parseDouble(limitInput.getValue());
            // The negated and-test also rejects NaN, since every comparison with NaN is false. For
            // example, 50 passes while 150 and NaN fail; a missing block entity reuses the same
            // error path.
            if (!(limit >= 0 && limit <= 100) || menu.getBlockEntity() == null) throw new NumberFormatException();
            ModNetworking.sendToServer(new ThrusterLimitC2SPacket(menu.getBlockEntity().getBlockPos(), limit));
            // Closes only after the packet is sent; on any error the screen stays open.
            onClose();
        } catch (NumberFormatException ignored) {
            invalid = true;
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // A dark frame, then a light fill inset by 2 pixels on each side.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF333333);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel, since the base class draws labels offset by
        // leftPos and topPos.
        graphics.drawString(font, title, 10, 10, 0x303030, false);
        graphics.drawString(font, Component.translatable("gui.vsie.thruster.limit"), 10, 37, 0x303030, false);
        // The hint line in grey becomes the error text in red once invalid is set.
        graphics.drawString(font, Component.translatable(invalid ? "gui.vsie.thruster.invalid" : "gui.vsie.thruster.range"),
                10, 61, invalid ? 0xCC3333 : 0x555555, false);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Both Enter keys save, even while typing in the box. Returning true stops the key from
        // reaching the box or the base screen.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
