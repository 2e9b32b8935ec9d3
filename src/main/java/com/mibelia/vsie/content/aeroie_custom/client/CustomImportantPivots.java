/*
 * Sorts a device's bones into editor pivot roles and turns a role into translated heading and
 * description text. role depends only on the device type and bone name, and returns null for bones
 * the editor does not highlight. point builds the Point record from a role key.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;

import net.minecraft.network.chat.Component;

import org.joml.Vector3f;

/** Maps bone names to the pivot roles shown in the editor. */
final class CustomImportantPivots {
    private static final String PREFIX = "screen.vsie.custom_turret_editor.important_pivots.";

    record Point(String bone, Vector3f position, Component heading, Component description) {}

    private CustomImportantPivots() {}

    /**
     * Decoration devices have no roles. The checks run in order, so root wins over any group
     * check, and muzzle applies to turrets and weapons alike.
     */
    static String role(CustomDeviceDefinition definition, String boneName, boolean gecko) {
        if ("decoration".equals(definition.deviceType)) return null;
        if ("root".equals(boneName)) return gecko ? "native_root" : "anchor";
        if ("turret".equals(definition.deviceType)) {
            if ("turret".equals(boneName)) return "yaw";
            if ("cannon".equals(boneName)) return "pitch";
            if ("long_cannon".equals(boneName)) return "barrel";
        }
        if (("turret".equals(definition.deviceType) || "weapon".equals(definition.deviceType))
                && CustomDeviceDefinition.isFirepointBoneGroup(boneName)) return "muzzle";
        if ("thruster".equals(definition.deviceType)) {
            if (CustomDeviceDefinition.isFlamepointBoneGroup(boneName)) return "exhaust";
            if (CustomDeviceDefinition.isTrailpointBoneGroup(boneName)) return "trail";
        }
        return null;
    }

    static Point point(String boneName, Vector3f position, String role) {
        // The heading key is origin_heading for placement_origin, fallback_heading for
        // fallback_muzzle and bone_heading otherwise, each filled in with the bone name. The
        // description key is the role itself, so role yaw gives the key ending in
        // important_pivots.yaw.
        Component heading = Component.translatable(PREFIX + ("placement_origin".equals(role)
                ? "origin_heading" : "fallback_muzzle".equals(role)
                ? "fallback_heading" : "bone_heading"), boneName);
        return new Point(boneName, position, heading,
                Component.translatable(PREFIX + role));
    }
}
