package com.mibelia.vsie.registries;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** The mod's key mappings; {@code VsieClient} registers them on the client. */
public final class vsieKeyMappings {
    public static final String CATEGORY = "key.categories.vsie";
    /** Opens the wheel that switches between the authoring tools. */
    public static final KeyMapping KEY_AUTHORING_WHEEL = new KeyMapping("key.vsie.authoring_wheel", GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping KEY_TOGGLE_LOCK = new KeyMapping("key.vsie.toggle_lock", GLFW.GLFW_KEY_R, CATEGORY);

    private vsieKeyMappings() {
    }
}
