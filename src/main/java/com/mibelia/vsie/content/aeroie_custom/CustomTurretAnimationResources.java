/*
 * Reads a GeckoLib animation file from a device type's folder and takes the keys of its top-level
 * "animations" object as the clip names. validate calls animationNames and discards the result, so
 * both follow the same failure rules: an IOException for a missing or oversized file, and an
 * IllegalArgumentException for bad JSON or a file with no clips. defaultAnimationName catches both
 * kinds of failure and returns an empty string instead.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** Reads the clips of a GeckoLib animation file ({@code .animation.json}) kept in a device type's folder. */
public final class CustomTurretAnimationResources {
    private CustomTurretAnimationResources() {
    }

    /** Throws unless the file is a GeckoLib animation document with at least one clip. */
    public static void validate(String deviceType, String relativeAnimationPath) throws IOException {
        animationNames(deviceType, relativeAnimationPath);
    }

    /** The clip names in file order. */
    public static Collection<String> animationNames(String deviceType, String relativeAnimationPath) throws IOException {
        Path file = CustomDeviceStorage.resolveResource(deviceType, relativeAnimationPath);
        // The cap is 2 MiB (2,097,152 bytes), because the whole file is read into one string
        // before parsing.
        if (!Files.isRegularFile(file) || Files.size(file) > 2 * 1024 * 1024)
            throw new IOException("Missing or oversized GeckoLib animation: " + relativeAnimationPath);
        try {
            // getAsJsonObject throws IllegalStateException when the root is not an object, and the
            // catch below turns that into the same IllegalArgumentException as bad JSON.
            JsonElement animations = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject().get("animations");
            if (animations == null || !animations.isJsonObject() || animations.getAsJsonObject().isEmpty())
                throw new IllegalArgumentException("No animations in " + relativeAnimationPath);
            return List.copyOf(animations.getAsJsonObject().keySet());
        } catch (JsonParseException | IllegalStateException exception) {
            throw new IllegalArgumentException("Invalid GeckoLib animation: " + relativeAnimationPath, exception);
        }
    }

    /** The first clip whose name holds "fire", else the first clip; "" when the file has none or cannot be read. */
    public static String defaultAnimationName(String deviceType, String relativeAnimationPath) {
        try {
            Collection<String> names = animationNames(deviceType, relativeAnimationPath);
            // The name is matched in lowercase, so clips "idle" and "Fire_Left" give "Fire_Left".
            // orElse evaluates iterator().next() eagerly, which always succeeds because
            // animationNames has already refused an empty clip set.
            return names.stream().filter(name -> name.toLowerCase(Locale.ROOT).contains("fire")).findFirst().orElse(names.iterator().next());
        } catch (IOException | RuntimeException exception) {
            // RuntimeException also covers the IllegalArgumentException that animationNames throws
            // for bad or empty JSON, and any failure from resolving the path.
            return "";
        }
    }
}
