/*
 * Decides whether a definition's asset files exist, so callers can hide broken definitions. It
 * collects the paths its asset source uses, skips blank ones, and resolves each inside the device
 * type's folder. The first absent path is returned, and none means the definition is loadable.
 */
package com.mibelia.vsie.content.aeroie_custom;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Checks that the asset files a definition names are there, so broken definitions can be hidden. */
public final class CustomDeviceResourceGuard {
    private CustomDeviceResourceGuard() {}

    public static boolean isLoadableDefinition(CustomDeviceDefinition definition) {
        return firstMissingObj(definition).isEmpty();
    }

    /**
     * The first model, texture or animation path of the definition that is no file in its type's
     * folder: the GeckoLib files for a GeckoLib device, else each bone's mesh and texture.
     */
    public static Optional<String> firstMissingObj(CustomDeviceDefinition definition) {
        List<String> paths = new ArrayList<>();
        if (definition.isGeckoAsset()) {
            // A GeckoLib device has no geometry without its model and texture; the animation is optional.
            if (definition.geckoModel.isBlank() || definition.geckoTexture.isBlank()) return Optional.of("geckolib");
            paths.addAll(List.of(definition.geckoModel, definition.geckoTexture, definition.fireAnimation));
        } else {
            for (CustomDeviceDefinition.Bone bone : definition.bones) paths.addAll(List.of(bone.model, bone.texture));
        }
        for (String path : paths) {
            // A blank path means no file, such as a bone without a mesh or a device without a fire
            // animation.
            if (path.isBlank()) continue;
            try {
                if (!Files.isRegularFile(CustomDeviceStorage.resolveResource(definition.deviceType, path))) return Optional.of(path);
            } catch (IllegalArgumentException exception) {
                return Optional.of(path);
            }
        }
        return Optional.empty();
    }
}
