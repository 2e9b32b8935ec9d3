/*
 * Collects a definition id, a device type, a GeckoLib model path and a texture path, builds a
 * device definition from them, and checks that the model geometry loads and the texture decodes
 * before moving on. Model paths come from a resource scan, and Next steps through them while
 * filling in the matching texture path. A successful import goes to the callback when one was
 * given. Otherwise it goes to the device editor, with turrets and weapons first set up in the fire
 * setup screen. init reads field values back from the old widgets before recreating them, so typed
 * text survives a resize.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceGeoResources;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.aeroie_custom.CustomGeckoAsset;
import com.mibelia.vsie.foundation.client.CrispScreen;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CustomGeckoImportScreen extends CrispScreen {
    private final Screen parent;
    private Consumer<CustomDeviceDefinition> onImported;
    private int typeIndex;
    private int modelIndex;
    private EditBox id;
    private EditBox model;
    private EditBox texture;
    private Button typeButton;
    private Component status = Component.empty();
    private int left;
    private int top;
    private int panelHeight;

    public CustomGeckoImportScreen(Screen parent) {
        super(Component.translatable("screen.vsie.custom_gecko.import"));
        this.parent = parent;
    }

    /**
     * With a callback the type starts at decoration, and init disables the type button so it
     * cannot change.
     */
    public CustomGeckoImportScreen(Screen parent, Consumer<CustomDeviceDefinition> onImported) {
        this(parent);
        this.onImported = onImported;
        typeIndex = CustomDeviceDefinition.DEVICE_TYPES.indexOf("decoration");
    }

    @Override
    protected void init() {
        left = (width - 420) / 2;
        panelHeight = Math.min(300, height - 20);
        top = (height - panelHeight) / 2;
        String retainedId = id == null ? "custom_gecko" : id.getValue();
        String retainedModel = model == null ? "" : model.getValue();
        String retainedTexture = texture == null ? "" : texture.getValue();
        id = field(54, retainedId);
        model = field(110, retainedModel);
        texture = field(146, retainedTexture);
        typeButton = addRenderableWidget(CustomEditorTheme.buttonBuilder(typeLabel(), button -> {
            // Cycles through all device types, wrapping from the last to the first; label and
            // tooltip follow, and any old error is cleared.
            typeIndex = (typeIndex + 1) % CustomDeviceDefinition.DEVICE_TYPES.size();
            button.setMessage(typeLabel());
            button.setTooltip(Tooltip.create(requirements()));
            status = Component.empty();
        }).bounds(left + 100, top + 80, 200, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("screen.vsie.custom_gecko.next"), button -> {
            modelIndex++;
            selectModel();
        }).bounds(left + 310, top + 110, 100, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("screen.vsie.custom_gecko.configure"), button -> importAsset()).bounds(left + 100, top + panelHeight - 28, 140, 20).build());
        addRenderableWidget(CustomEditorTheme.buttonBuilder(Component.translatable("gui.cancel"), button -> onClose()).bounds(left + 260, top + panelHeight - 28, 100, 20).build());
        typeButton.setTooltip(Tooltip.create(requirements()));
        if (onImported != null) typeButton.active = false;
        // Only a blank model path triggers auto-selection, so a path typed or kept from before a
        // resize is not overwritten.
        if (model.getValue().isBlank()) selectModel();
    }

    private EditBox field(int y, String initial) {
        EditBox field = new CustomEditorEditBox(font, left + 100, top + y, 200, 20, Component.empty());
        field.setMaxLength(200);
        field.setValue(initial);
        return addRenderableWidget(field);
    }

    private String deviceType() {
        return CustomDeviceDefinition.DEVICE_TYPES.get(typeIndex);
    }

    private Component typeLabel() {
        return Component.translatable("screen.vsie.custom_turret_editor.device_type." + deviceType());
    }

    private Component requirements() {
        return Component.translatable("screen.vsie.custom_gecko.requirements." + deviceType());
    }

    private void selectModel() {
        // Paths without a namespace are treated as turret paths, and only those whose path part
        // starts with geckolib/ are kept; geckolib/gun.geo.json becomes
        // turret:geckolib/gun.geo.json and stays in the list.
        List<String> models = CustomDeviceStorage.scanResources(".geo.json").stream()
                .map(path -> path.contains(":") ? path : "turret:" + path)
                .filter(path -> path.substring(path.indexOf(':') + 1).startsWith("geckolib/")).toList();
        // With no models, both paths are cleared and status shows the empty message for the
        // current type.
        if (models.isEmpty()) {
            model.setValue("");
            texture.setValue("");
            status = Component.translatable("screen.vsie.custom_gecko.empty", deviceType());
            return;
        }
        // floorMod wraps the ever-growing modelIndex into range: index 4 with 3 models selects the
        // second model.
        String selected = models.get(Math.floorMod(modelIndex, models.size()));
        model.setValue(selected);
        // The texture path is the model path with its .geo.json ending swapped for .png, giving
        // turret:geckolib/gun.png in the example above.
        texture.setValue(selected.substring(0, selected.length() - ".geo.json".length()) + ".png");
        status = Component.empty();
    }

    private void importAsset() {
        try {
            CustomDeviceDefinition definition = CustomGeckoAsset.importModel(deviceType(),
                    CustomDeviceStorage.definitionId(id.getValue()), model.getValue(), texture.getValue());
            // Fails early when GeckoLib cannot load the model geometry.
            if (!CustomDeviceGeoResources.ensureLoaded(definition.deviceType, definition.geckoModel)) {
                throw new IllegalArgumentException("GeckoLib cannot parse this model's geometry or UV data");
            }
            // Decoding the texture file checks that it reads as an image; the image is closed at
            // once and not kept.
            try (InputStream stream = Files.newInputStream(CustomDeviceStorage.resolveResource(
                    definition.deviceType, definition.geckoTexture))) {
                NativeImage image = NativeImage.read(stream);
                if (image != null) image.close();
            }
            // A callback receives the definition and control returns to the parent. Otherwise,
            // types other than turret and weapon open straight in the device editor, while turrets
            // and weapons first pass through fire setup, whose cancel returns here.
            if (onImported != null) {
                onImported.accept(definition);
                minecraft.setScreen(parent);
            } else if (!"turret".equals(definition.deviceType) && !"weapon".equals(definition.deviceType)) {
                minecraft.setScreen(new CustomDeviceEditorScreen(definition));
            } else {
                minecraft.setScreen(new CustomGeckoFireSetupScreen(this, definition,
                        configured -> minecraft.setScreen(new CustomDeviceEditorScreen(configured))));
            }
        } catch (CustomGeckoAsset.SkeletonValidationException exception) {
            status = Component.translatable("screen.vsie.custom_gecko.invalid_skeleton",
                    typeLabel(), exception.getMessage());
        } catch (Exception exception) {
            status = Component.literal(exception.getMessage() == null ? "Invalid GeckoLib asset" : exception.getMessage());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
        renderBackground(graphics, mouseX, mouseY, tick);
        // The panel extends 8 pixels past the layout area on every side: 436 = 420 + 16.
        CustomEditorTheme.panel(graphics, left - 8, top - 8, 436, panelHeight + 16);
        graphics.drawString(font, title, left + 10, top + 8, 0xFF87CEFA);
        graphics.drawString(font, Component.translatable("screen.vsie.custom_gecko.id"), left + 10, top + 60, 0xFFFFFFFF);
        graphics.drawString(font, Component.translatable("screen.vsie.custom_gecko.type"), left + 10, top + 86, 0xFFFFFFFF);
        graphics.drawString(font, "GeckoLib", left + 10, top + 116, 0xFFFFFFFF);
        graphics.drawString(font, Component.translatable("screen.vsie.custom_gecko.texture"), left + 10, top + 152, 0xFFFFFFFF);
        graphics.drawWordWrap(font, Component.translatable("screen.vsie.custom_gecko.folder", deviceType()),
                left + 10, top + 26, 400, 0xFFAAC3C1);
        // Tall panels show the requirements and the wrapped status clipped above the bottom
        // buttons. Short panels show one line, the status if any and otherwise the requirements,
        // cut to 400 pixels.
        if (panelHeight >= 270) {
            graphics.drawWordWrap(font, requirements(), left + 10, top + 175, 400, 0xFFAAC3C1);
            graphics.enableScissor(left, top + 211, left + 420, top + panelHeight - 33);
            graphics.drawWordWrap(font, status, left + 10, top + 211, 400, 0xFFFFCC88);
            graphics.disableScissor();
        } else {
            Component compact = status.getString().isEmpty() ? requirements() : status;
            graphics.drawString(font, font.plainSubstrByWidth(compact.getString(), 400),
                    left + 10, top + 175, 0xFFFFCC88);
        }
        for (Renderable widget : renderables) widget.render(graphics, mouseX, mouseY, tick);
        // Hovering the status area shows the full status as a tooltip, which recovers text the
        // short layout has cut off.
        if (!status.getString().isEmpty() && mouseX >= left + 10 && mouseX < left + 410
                && mouseY >= top + 175 && mouseY < top + panelHeight - 33)
            graphics.renderTooltip(font, status, mouseX, mouseY);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
