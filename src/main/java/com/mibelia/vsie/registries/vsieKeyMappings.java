/*
 * Declares the client key mappings with their translation keys and default keys, all grouped under
 * one category in the controls menu. The mappings are built when the class first loads and are
 * shared static objects, so registration and every input check must use these same instances.
 * Players can rebind them, so the GLFW codes here are only the defaults.
 */
package com.mibelia.vsie.registries;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** The mod's key mappings; {@code VsieClient} registers them on the client. */
public final class vsieKeyMappings {
    /**
     * Translation key of the category that every mapping below is listed under.
     */
    public static final String CATEGORY = "key.categories.vsie";
    /** Opens the wheel that switches between the authoring tools. */
    public static final KeyMapping KEY_AUTHORING_WHEEL = new KeyMapping("key.vsie.authoring_wheel", GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping KEY_TOGGLE_LOCK = new KeyMapping("key.vsie.toggle_lock", GLFW.GLFW_KEY_R, CATEGORY);
    /** The control seat's keys, read while seated. */
    public static final KeyMapping SEAT_THROTTLE_UP = new KeyMapping("key.vsie.seat_throttle_up", GLFW.GLFW_KEY_W, CATEGORY);
    public static final KeyMapping SEAT_THROTTLE_DOWN = new KeyMapping("key.vsie.seat_throttle_down", GLFW.GLFW_KEY_S, CATEGORY);
    public static final KeyMapping SEAT_ROLL_LEFT = new KeyMapping("key.vsie.seat_roll_left", GLFW.GLFW_KEY_A, CATEGORY);
    public static final KeyMapping SEAT_ROLL_RIGHT = new KeyMapping("key.vsie.seat_roll_right", GLFW.GLFW_KEY_D, CATEGORY);
    /**
     * Each mapping needs a distinct name, since the name is both its translation key and the id
     * under which the player's rebinding is saved in the options.
     */
    public static final KeyMapping SEAT_FORCE_HOLD = new KeyMapping("key.vsie.seat_force_hold", GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);
    public static final KeyMapping SEAT_TORQUE_HOLD = new KeyMapping("key.vsie.seat_torque_hold", GLFW.GLFW_KEY_LEFT_CONTROL, CATEGORY);
    public static final KeyMapping SEAT_THROTTLE_COUPLING = new KeyMapping("key.vsie.seat_throttle_coupling", GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping SEAT_TORQUE_COUPLING = new KeyMapping("key.vsie.seat_torque_coupling", GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping SEAT_FORCE_COUPLING = new KeyMapping("key.vsie.seat_force_coupling", GLFW.GLFW_KEY_C, CATEGORY);
    public static final KeyMapping SEAT_FORCE_ASSIST = new KeyMapping("key.vsie.seat_force_assist", GLFW.GLFW_KEY_F, CATEGORY);
    public static final KeyMapping SEAT_TORQUE_ASSIST = new KeyMapping("key.vsie.seat_torque_assist", GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping SEAT_ANTIGRAVITY = new KeyMapping("key.vsie.seat_antigravity", GLFW.GLFW_KEY_H, CATEGORY);
    public static final KeyMapping SEAT_AUTO_LEVEL = new KeyMapping("key.vsie.seat_auto_level", GLFW.GLFW_KEY_J, CATEGORY);
    /** Warps toward the nearby ship closest to where the pilot looks; the other key calls a preparing warp off. */
    public static final KeyMapping SEAT_WARP = new KeyMapping("key.vsie.seat_warp", GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping SEAT_WARP_CANCEL = new KeyMapping("key.vsie.seat_warp_cancel", GLFW.GLFW_KEY_N, CATEGORY);

    private vsieKeyMappings() {
    }
}
