/*
 * Lists the GeckoLib animation resources of one device type for picking, with an empty entry first
 * for no animation. The chosen name, or a cancel, goes to the callbacks given at construction.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Picks a GeckoLib animation file of a device type's folder; the first entry, "", means none. */
public final class CustomTurretAnimationSelectScreen extends CustomPickerScreen {
    private final String deviceType;
    private final Consumer<String> onSelected;
    private final Runnable onCancel;

    public CustomTurretAnimationSelectScreen(String deviceType, Consumer<String> onSelected, Runnable onCancel) {
        super(Component.translatable("screen.vsie.custom_animation_select"));
        this.deviceType = deviceType;
        this.onSelected = onSelected;
        this.onCancel = onCancel;
    }

    @Override
    List<String> entries() {
        List<String> entries = new ArrayList<>(List.of(""));
        // Turret resources carry no type prefix; paths of other types start with "type:", which is
        // removed before they are offered.
        String prefix = "turret".equals(deviceType) ? "" : deviceType + ":";
        // Both file endings are accepted; all matches of the first ending come before those of the
        // second, each in scan order.
        for (String suffix : List.of(".animation.json", ".animations.json")) {
            for (String path : CustomDeviceStorage.scanResources(suffix)) {
                // For the turret, only paths without any ":" count, which leaves out files of
                // other types.
                if (prefix.isEmpty() ? !path.contains(":") : path.startsWith(prefix)) entries.add(path.substring(prefix.length()));
            }
        }
        return entries;
    }

    @Override
    void picked(String entry) {
        onSelected.accept(entry);
    }

    @Override
    void cancelled() {
        onCancel.run();
    }
}
