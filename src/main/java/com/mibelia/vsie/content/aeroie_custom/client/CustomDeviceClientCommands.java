/*
 * Static client entry points; openEditor replaces the current screen with an editor on a freshly
 * created definition, whose type the editor can then change.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;

import net.minecraft.client.Minecraft;

/** Client-side entry points of the custom-device tools. */
public final class CustomDeviceClientCommands {
    private CustomDeviceClientCommands() {
    }

    /** Opens the editor on a new turret definition. */
    public static void openEditor() {
        Minecraft.getInstance().setScreen(new CustomDeviceEditorScreen(CustomDeviceDefinition.createNew("custom_device", "turret")));
    }
}
