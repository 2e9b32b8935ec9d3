/*
 * Lets the user choose a fire animation file, the animation name within it and an optional point
 * effect for firepoint bones, then validates the device definition and passes it to the callback.
 * The definition is edited in place, including by the animation picker. The sub-screens return
 * through setScreen(this), which re-runs init. The typed animation name survives those re-inits
 * unless a new file was picked.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomTurretAnimationResources;
import com.mibelia.vsie.foundation.client.CrispScreen;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class CustomGeckoFireSetupScreen extends CrispScreen {
    private final Screen parent;
    private final CustomDeviceDefinition definition;
    private final Consumer<CustomDeviceDefinition> configured;
    private EditBox clip;
    private String pointFx = "";
    private Component status = Component.empty();
    private int left;
    private int top;
    private int panelHeight;

    CustomGeckoFireSetupScreen(Screen parent, CustomDeviceDefinition definition, Consumer<CustomDeviceDefinition> configured) {
        super(Component.translatable("screen.vsie.custom_gecko.fire_setup"));
        this.parent = parent; this.definition = definition; this.configured = configured;
    }

    @Override protected void init() {
        left = (width - 380) / 2;
        panelHeight = Math.min(270, height - 20);
        top = (height - panelHeight) / 2;
        // A null clip means a first init or a freshly picked file, so the name comes from the
        // definition; otherwise the typed text is kept.
        String retainedClip = clip == null ? definition.fireAnimationName : clip.getValue();
        clip = addRenderableWidget(new CustomEditorEditBox(font, left + 100, top + 76, 268, 20, Component.empty()));
        clip.setMaxLength(128);
        clip.setValue(retainedClip);
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("screen.vsie.custom_gecko.animation_file", definition.fireAnimation), b -> {
            definition.fireAnimationName = clip.getValue();
            minecraft.setScreen(new CustomTurretAnimationSelectScreen(definition.deviceType, path -> {
                definition.fireAnimation = path;
                // A pick replaces the name with that file's default, or clears it for a blank
                // path, and nulls clip so the next init takes the name from the definition.
                definition.fireAnimationName = path.isBlank() ? "" : CustomTurretAnimationResources.defaultAnimationName(definition.deviceType, path);
                clip = null;
                minecraft.setScreen(this);
            }, () -> minecraft.setScreen(this)));
        }).bounds(left + 12, top + 42, 356, 24).build());
        Button fxButton = addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("screen.vsie.custom_gecko.fire_fx", pointFx), b -> minecraft.setScreen(new CustomFxSelectScreen(fx -> { pointFx = fx; minecraft.setScreen(this); }, () -> minecraft.setScreen(this)))).bounds(left + 12, top + 110, 356, 24).build());
        // Point effects are applied only to firepoint bone groups, so the button stays disabled
        // when none were recognised.
        fxButton.active = definition.firepointCount > 0;
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("screen.vsie.custom_gecko.configure"), b -> apply()).bounds(left + 12, top + panelHeight - 32, 224, 22).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("gui.cancel"), b -> onClose()).bounds(left + 248, top + panelHeight - 32, 120, 22).build());
    }

    /**
     * Validation runs once before the resource checks and again after point effects are written to
     * every firepoint bone group. A named animation must exist in the chosen file, and any failure
     * keeps the screen open with the message in status.
     */
    private void apply() {
        try {
            definition.fireAnimationName = clip.getValue().trim();
            definition.normalizeAndValidate();
            if (!definition.fireAnimation.isBlank()) {
                CustomTurretAnimationResources.validate(definition.deviceType, definition.fireAnimation);
                if (!CustomTurretAnimationResources.animationNames(definition.deviceType, definition.fireAnimation).contains(definition.fireAnimationName))
                    throw new IllegalArgumentException("Unknown animation: " + definition.fireAnimationName);
            }
            // A blank pointFx leaves the existing bone effects unchanged.
            if (!pointFx.isBlank()) for (var bone : definition.bones) if (CustomDeviceDefinition.isFirepointBoneGroup(bone.id)) bone.pointFx.fx = pointFx;
            definition.normalizeAndValidate();
            configured.accept(definition);
        } catch (Exception error) {
            status = Component.literal(error.getMessage() == null ? "Invalid animation" : error.getMessage());
        }
    }

    @Override public void render(GuiGraphics g, int mx, int my, float tick) {
        renderBackground(g, mx, my, tick); CustomEditorTheme.panel(g, left, top, 380, panelHeight); g.drawString(font, title, left + 12, top + 14, 0xFF87CEFA, false);
        g.drawString(font, Component.translatable("screen.vsie.custom_turret_editor.fire_animation_name"), left + 12, top + 82, 0xFFE4FAF7, false);
        // Text below the buttons is clipped to end above the bottom buttons, so a long status
        // cannot overlap them.
        g.enableScissor(left + 10, top + 140, left + 370, top + panelHeight - 40); g.drawWordWrap(font, Component.translatable("screen.vsie.custom_gecko.recognized_points", definition.firepointCount), left + 12, top + 146, 356, 0xFFAAC3C1); g.drawWordWrap(font, status, left + 12, top + 180, 356, 0xFFFFCC88); g.disableScissor();
        for (var widget : renderables) widget.render(g, mx, my, tick);
    }
    /**
     * Returns to the parent without calling the callback, leaving whatever the sub-screens already
     * wrote into the definition.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
