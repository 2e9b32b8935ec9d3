/*
 * File-system layer for custom devices. Every path handed in is normalised and resolved inside its
 * type's folder under the game directory, and the scans create each type root before walking it.
 * Definitions are read through CustomDeviceDefinition.fromJson and written only after
 * normalizeAndValidate, so files on disk and loaded definitions pass the same rules. A file that
 * fails them is logged and skipped instead of stopping a scan. Folder keys from scanDirectories
 * feed loadDefinitionFiles, which splits them back into type and folder.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The on-disk store of custom devices: one folder per device type under
 * {@code <gamedir>/AeroIE_custom}, holding definitions ({@code <id>.turret.json}) and their assets.
 * A folder key names a folder across the types: turret folders are plain relative paths ("" is the
 * turret root), the others are {@code "type:relative"}. No member throws a checked exception.
 */
public final class CustomDeviceStorage {
    public static final String DEFINITION_SUFFIX = ".turret.json";

    public record DefinitionFile(String fileName, CustomDeviceDefinition definition) {}

    private CustomDeviceStorage() {}

    /** The folder of a device type, or of the shared "components" assets. */
    public static Path rootForDeviceType(String type) {
        // "components" is accepted here although it is not a device type, so shared assets resolve
        // through the same path rules.
        if (!CustomDeviceDefinition.DEVICE_TYPES.contains(type) && !"components".equals(type))
            throw new IllegalArgumentException("Unknown device type: " + type);
        return FMLPaths.GAMEDIR.get().resolve("AeroIE_custom").resolve(type);
    }

    public static Path resolveResource(String type, String relativePath) {
        Path root = rootForDeviceType(type).toAbsolutePath().normalize();
        Path path = root.resolve(normalizeRelativePath(relativePath)).normalize();
        // ".." is already refused during normalisation; this second check compares against the
        // absolute root so the result always lies inside it.
        if (!path.startsWith(root)) throw new IllegalArgumentException("Path leaves its folder: " + relativePath);
        return path;
    }

    /** Forward slashes, no empty or "." segments; blank stays ""; "..", colons and absolute paths are refused. */
    public static String normalizeRelativePath(String path) {
        if (path == null || path.isBlank()) return "";
        // For example " a\.\b//c.obj " becomes "a/b/c.obj", while "C:/x" is refused by its colon.
        String clean = path.trim().replace('\\', '/');
        if (clean.startsWith("/") || clean.contains(":")) throw new IllegalArgumentException("Not a relative path: " + path);
        List<String> parts = new ArrayList<>();
        for (String part : clean.split("/")) {
            if (part.equals("..")) throw new IllegalArgumentException("Path leaves its folder: " + path);
            if (!part.isEmpty() && !part.equals(".")) parts.add(part);
        }
        return String.join("/", parts);
    }

    /** A definition id, also its file name: lower case, 1 to 64 of a-z, 0-9, '_' and '-'. */
    public static String definitionId(String raw) {
        String id = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        // The first character may not be '-': "My_Turret" becomes "my_turret", while "-x" and ""
        // are refused.
        if (!id.matches("[a-z0-9_][a-z0-9_-]{0,63}"))
            throw new IllegalArgumentException("Invalid name (1-64 of a-z, 0-9, _ and -): " + raw);
        return id;
    }

    /** Every folder key, each type's root first; the type roots are created when missing. */
    public static List<String> scanDirectories() {
        List<String> keys = new ArrayList<>();
        for (String type : CustomDeviceDefinition.DEVICE_TYPES) {
            Path root = rootForDeviceType(type);
            // The walk includes the root itself, which sorts first and gives the key "" for
            // turrets and "weapon:" for weapons.
            for (Path folder : walk(root, Files::isDirectory)) keys.add(key(type, root.relativize(folder)));
        }
        return keys;
    }

    /** Every file of every type whose name ends with the suffix, as folder-key style paths. */
    public static List<String> scanResources(String suffix) {
        List<String> keys = new ArrayList<>();
        for (String type : CustomDeviceDefinition.DEVICE_TYPES) {
            Path root = rootForDeviceType(type);
            // Keys follow the folder-key form, so a file "x.obj" in the weapon root's "guns"
            // folder gives "weapon:guns/x.obj".
            for (Path file : walk(root, path -> Files.isRegularFile(path) && path.getFileName().toString().endsWith(suffix)))
                keys.add(key(type, root.relativize(file)));
        }
        return keys;
    }

    /** The definitions directly in one folder, by file name; unreadable ones are logged and left out. */
    public static List<DefinitionFile> loadDefinitionFiles(String folderKey) {
        int separator = folderKey.indexOf(':');
        // With no colon the index is -1, so the type is turret and substring(0) keeps the whole
        // key; "weapon:guns" gives type weapon and folder "guns".
        String type = separator < 0 ? "turret" : folderKey.substring(0, separator);
        Path folder = resolveResource(type, folderKey.substring(separator + 1));
        List<DefinitionFile> files = new ArrayList<>();
        // A folder that does not exist yields an empty list instead of an error.
        if (!Files.isDirectory(folder)) return files;
        try (Stream<Path> paths = Files.list(folder)) {
            // Only direct children are read, sorted by path; subfolders are ignored.
            for (Path file : paths.filter(CustomDeviceStorage::isDefinition).sorted().toList()) {
                CustomDeviceDefinition definition = read(file);
                String name = file.getFileName().toString();
                // The listed name drops the suffix, so "gun.turret.json" gives "gun".
                if (definition != null) files.add(new DefinitionFile(name.substring(0, name.length() - DEFINITION_SUFFIX.length()), definition));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return files;
    }

    /** Every saved definition of every type, library installs included. */
    public static List<CustomDeviceDefinition> loadAllDefinitions() {
        List<CustomDeviceDefinition> definitions = new ArrayList<>();
        for (String type : CustomDeviceDefinition.DEVICE_TYPES) {
            // Unlike loadDefinitionFiles, this walks every subfolder.
            for (Path file : walk(rootForDeviceType(type), CustomDeviceStorage::isDefinition)) {
                CustomDeviceDefinition definition = read(file);
                if (definition != null) definitions.add(definition);
            }
        }
        return definitions;
    }

    /** Validates the definition and writes it as {@code <fileName>.turret.json} in a folder of its type. */
    public static Path saveDefinition(CustomDeviceDefinition definition, String folder, String fileName) {
        // Validation runs first so deviceType names a known folder; an invalid definition, folder
        // or file name throws before anything is written.
        definition.normalizeAndValidate();
        Path file = resolveResource(definition.deviceType, folder).resolve(definitionId(fileName) + DEFINITION_SUFFIX);
        try {
            Files.createDirectories(file.getParent());
            // An existing file of that name is overwritten.
            Files.writeString(file, definition.toJson(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return file;
    }

    private static boolean isDefinition(Path path) {
        return Files.isRegularFile(path) && path.getFileName().toString().endsWith(DEFINITION_SUFFIX);
    }

    private static CustomDeviceDefinition read(Path file) {
        try {
            return CustomDeviceDefinition.fromJson(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException exception) {
            LogUtils.getLogger().warn("Skipping custom device definition {}: {}", file, exception.getMessage());
            return null;
        }
    }

    private static String key(String type, Path relative) {
        // Backslash separators become forward slashes, so keys look the same on every platform.
        String path = relative.toString().replace('\\', '/');
        return "turret".equals(type) ? path : type + ":" + path;
    }

    private static List<Path> walk(Path root, Predicate<Path> filter) {
        try {
            // The root is created first, since walking a missing folder would throw.
            Files.createDirectories(root);
            try (Stream<Path> paths = Files.walk(root)) {
                return paths.filter(filter).sorted().toList();
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
