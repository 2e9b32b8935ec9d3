/*
 * Shows the core menu's snapshot in text boxes and toggle buttons and turns a valid edit into
 * three server packets. `init` rebuilds every widget from the menu's values, while the enabled
 * flags live outside it and keep their toggles across re-initialisation. On Save or Enter, `save`
 * parses every box, builds the core, cannon and autocannon packets, and sends them only if all
 * three pass `valid()`. Any failure instead sets `invalid`, which swaps the range hint for the
 * error text.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import com.mibelia.vsie.network.misc.EnemyAutocannonSettingsC2SPacket;
import com.mibelia.vsie.network.misc.EnemyCannonSettingsC2SPacket;
import com.mibelia.vsie.network.misc.EnemyCoreSettingsC2SPacket;
import com.mibelia.vsie.registries.ModNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.lwjgl.glfw.GLFW;

/**
 * Edits an enemy core: energy capacity and regeneration, aggression, each skill's frequency, cost and enabled flag,
 * the chance of each drop slot, and its linked big cannons' speed and lifetime and autocannons' speed. Save sends
 * them to the server only when every value is a number in its range.
 */
public class EnemyCoreScreen extends AbstractContainerScreen<EnemyCoreContainerMenu> {
    /**
     * Each skill's row sits 18 px below the previous one, so skill ordinal 2 is at y 124.
     */
    private static final int SKILL_Y = 88;
    /**
     * Holds capacity, per-tick and aggression in that order; `save` reads them by index 0 to 2.
     */
    private final List<EditBox> energy = new ArrayList<>();
    /**
     * Two boxes per skill, interleaved: frequency at index skill*2 and cost at skill*2+1, matching
     * the order `init` adds them.
     */
    private final List<EditBox> skills = new ArrayList<>();
    private final List<EditBox> chances = new ArrayList<>();
    /**
     * Indexed by skill ordinal and filled once in the constructor, so `init` running again does
     * not undo toggles.
     */
    private final boolean[] enabled = new boolean[EnemySkill.values().length];
    private EditBox cannonSpeed;
    private EditBox cannonLifetime;
    private EditBox autocannonSpeed;
    private boolean invalid;

    public EnemyCoreScreen(EnemyCoreContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Sets the panel size that `leftPos` and `topPos` centre and that `renderBg` fills.
        imageWidth = 344;
        imageHeight = 342;
        for (EnemySkill skill : EnemySkill.values()) enabled[skill.ordinal()] = menu.settings().skill(skill).enabled();
    }

    @Override
    protected void init() {
        super.init();
        // `init` runs again, for example on a resize, so the lists are emptied first; otherwise
        // `save`'s indices would hit the old boxes.
        energy.clear();
        skills.clear();
        chances.clear();
        EnemyAiSettings settings = menu.settings();
        double[] values = {settings.energyCapacity(), settings.energyPerTick(), settings.aggressionPercent()};
        // Produces rows at panel y 20, 38 and 56, which the labels match at +3.
        for (int row = 0; row < values.length; row++) energy.add(box(120, 20 + row * 18, 60, Double.toString(values[row])));
        for (EnemySkill skill : EnemySkill.values()) {
            int y = SKILL_Y + skill.ordinal() * 18;
            skills.add(box(150, y, 44, Double.toString(settings.skill(skill).frequencyPercent())));
            skills.add(box(198, y, 44, Double.toString(settings.skill(skill).energyCost())));
            // The button flips the flag and relabels itself in place; nothing is sent until Save.
            addRenderableWidget(Button.builder(onOff(skill), button -> {
                enabled[skill.ordinal()] = !enabled[skill.ordinal()];
                button.setMessage(onOff(skill));
            }).bounds(leftPos + 246, topPos + y, 30, 14).build());
        }
        for (int row = 0; row < EnemyCoreDrops.ROWS; row++) {
            chances.add(box(EnemyCoreContainerMenu.DROP_X + 20, EnemyCoreContainerMenu.DROP_Y + row * 18, 36, Double.toString(menu.chances()[row])));
        }
        cannonSpeed = box(150, 218, 44, Double.toString(menu.cannonSpeed()));
        // Lifetime is shown as an integer because `save` parses it with `Integer.parseInt`, so an
        // entry such as "40.0" fails validation.
        cannonLifetime = box(198, 218, 44, Integer.toString(menu.cannonLifetime()));
        autocannonSpeed = box(150, 236, 44, Double.toString(menu.autocannonSpeed()));
        addRenderableWidget(Button.builder(Component.translatable("gui.vsie.common.save"), button -> save())
                .bounds(leftPos + 210, topPos + 238, 60, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.vsie.common.cancel"), button -> minecraft.player.closeContainer())
                .bounds(leftPos + 276, topPos + 238, 60, 18).build());
    }

    private EditBox box(int x, int y, int width, String value) {
        // Coordinates are relative to the panel; the unlimited length keeps the box from cutting
        // long values typed or pasted in.
        EditBox box = addRenderableWidget(new EditBox(font, leftPos + x, topPos + y, width, 14, Component.empty()));
        box.setMaxLength(Integer.MAX_VALUE);
        box.setValue(value);
        return box;
    }

    private Component onOff(EnemySkill skill) {
        return Component.translatable(enabled[skill.ordinal()] ? "gui.vsie.enemy_core.on" : "gui.vsie.enemy_core.off");
    }

    private void save() {
        // Everything is parsed and checked before anything is sent. A bad number anywhere, or a
        // packet failing `valid()`, reaches the same catch, so the server never gets only some of
        // the three packets.
        try {
            int count = EnemySkill.values().length;
            double[] frequencies = new double[count];
            double[] costs = new double[count];
            for (int skill = 0; skill < count; skill++) {
                frequencies[skill] = number(skills.get(skill * 2));
                costs[skill] = number(skills.get(skill * 2 + 1));
            }
            double[] dropChances = new double[EnemyCoreDrops.ROWS];
            for (int row = 0; row < dropChances.length; row++) dropChances[row] = number(chances.get(row));
            EnemyCoreSettingsC2SPacket core = new EnemyCoreSettingsC2SPacket(menu.getBlockPosition(), number(energy.get(0)), number(energy.get(1)),
                    number(energy.get(2)), frequencies, costs, enabled.clone(), dropChances);
            EnemyCannonSettingsC2SPacket cannons = new EnemyCannonSettingsC2SPacket(menu.getBlockPosition(), number(cannonSpeed),
                    Integer.parseInt(cannonLifetime.getValue().trim()));
            EnemyAutocannonSettingsC2SPacket autocannons = new EnemyAutocannonSettingsC2SPacket(menu.getBlockPosition(), number(autocannonSpeed));
            // Invalid ranges are turned into a `NumberFormatException` so they share the
            // parse-failure handling below.
            if (!core.valid() || !cannons.valid() || !autocannons.valid()) throw new NumberFormatException();
            ModNetworking.sendToServer(core);
            ModNetworking.sendToServer(cannons);
            ModNetworking.sendToServer(autocannons);
            minecraft.player.closeContainer();
        } catch (NumberFormatException ignored) {
            // Keeps the screen open with the error text; nothing is sent.
            invalid = true;
        }
    }

    private static double number(EditBox box) {
        // Trimming lets " 2.5 " parse as 2.5; empty or non-numeric text throws.
        return Double.parseDouble(box.getValue().trim());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws a 2 px dark border around a light panel, then an 18×18 darker square under each
        // slot's 16×16 item area.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF333333);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFFC6C6C6);
        for (Slot slot : menu.slots) {
            graphics.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17, topPos + slot.y + 17, 0xFF8B8B8B);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel, like the widget offsets used in `init`.
        graphics.drawString(font, title, 8, 6, 0x303030, false);
        String[] energyLabels = {"energy_capacity", "energy_per_tick", "aggression"};
        for (int row = 0; row < energyLabels.length; row++) {
            graphics.drawString(font, Component.translatable("gui.vsie.enemy_core." + energyLabels[row]), 8, 23 + row * 18, 0x303030, false);
        }
        graphics.drawString(font, Component.translatable("gui.vsie.enemy_core.frequency"), 150, SKILL_Y - 12, 0x303030, false);
        graphics.drawString(font, Component.translatable("gui.vsie.enemy_core.cost"), 198, SKILL_Y - 12, 0x303030, false);
        for (EnemySkill skill : EnemySkill.values()) {
            // The +3 centres the text vertically on the 14 px boxes in the same row.
            int y = SKILL_Y + 3 + skill.ordinal() * 18;
            graphics.drawString(font, Component.translatable(skill.translationKey()), 8, y, 0x303030, false);
            graphics.drawString(font, Component.translatable(skill.categoryTranslationKey()), 96, y, 0x606060, false);
        }
        graphics.drawString(font, Component.translatable("gui.vsie.enemy_core.drops"), EnemyCoreContainerMenu.DROP_X - 6, 18, 0x303030, false);
        graphics.drawString(font, Component.translatable("gui.vsie.enemy_core.big_cannons"), 8, 221, 0x303030, false);
        graphics.drawString(font, Component.translatable("gui.vsie.enemy_core.autocannons"), 8, 239, 0x303030, false);
        // The error text and the range hint share one spot, with red marking a failed save.
        graphics.drawString(font, Component.translatable(invalid ? "gui.vsie.enemy_core.invalid" : "gui.vsie.enemy_core.range"),
                8, 250, invalid ? 0xCC3333 : 0x555555, false);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter saves even while a text box has focus, and returning true keeps the key from
        // reaching the focused widget.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
