/*
 * Lets the user pick which definition folder to browse and reports what each folder holds. scan()
 * reads every storage directory once and keeps three things per folder: the file names whose
 * definitions pass the resource guard, the device types found, and one summary per usable file.
 * The paths() filters and label() work from that snapshot alone. files() reloads full definitions
 * from disk only for the requested folder and caches the last folder loaded. The static label
 * helpers put a coloured, translated type tag in front of a piece of text.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceResourceGuard;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

final class CustomDefinitionFolders {
    record Summary(String fileName, String name, String type) {
    }

    /**
     * All three members are immutable copies made in scan(). types follows the order of
     * CustomDeviceDefinition.DEVICE_TYPES rather than file order, and it leaves out any type not
     * in that list.
     */
    private record Folder(Set<String> usableNames, List<String> types, List<Summary> summaries) {
    }

    private final Map<String, Folder> folders = new LinkedHashMap<>();
    /**
     * loadedPath and loadedFiles form a one-entry cache for files(). They start as null and an
     * empty list until the first non-empty folder is requested.
     */
    private String loadedPath;
    private List<CustomDeviceStorage.DefinitionFile> loadedFiles = List.of();

    static CustomDefinitionFolders scan() {
        CustomDefinitionFolders result = new CustomDefinitionFolders();
        for (String path : CustomDeviceStorage.scanDirectories()) {
            Set<String> names = new LinkedHashSet<>();
            Set<String> types = new LinkedHashSet<>();
            List<Summary> summaries = new ArrayList<>();
            for (CustomDeviceStorage.DefinitionFile file : CustomDeviceStorage.loadDefinitionFiles(path)) {
                // Files that fail the loadable check add no name, type or summary, so a folder
                // holding only such files counts as empty.
                if (!usable(file.definition())) continue;
                names.add(file.fileName());
                types.add(file.definition().deviceType);
                summaries.add(new Summary(file.fileName(), file.definition().name, file.definition().deviceType));
            }
            // LinkedHashMap keeps folders in the order scanDirectories returned them, and every
            // listing method follows that order.
            result.folders.put(
                    path,
                    new Folder(
                            Set.copyOf(names),
                            CustomDeviceDefinition.DEVICE_TYPES.stream().filter(types::contains).toList(),
                            List.copyOf(summaries)));
        }
        return result;
    }

    /**
     * With showOther false, only folders with at least one usable file are kept. With showOther
     * true, every scanned folder is kept.
     */
    List<String> paths(boolean showOther) {
        return folders.entrySet().stream()
                .filter(e -> showOther || !e.getValue().usableNames.isEmpty())
                .map(Map.Entry::getKey)
                .toList();
    }

    /**
     * A folder with no known types appears only when showOther is set. Otherwise it appears if
     * enabled accepts any of its types. For example, types [thruster, weapon] with only weapon
     * enabled is kept.
     */
    List<String> paths(boolean showOther, Predicate<String> enabled) {
        return folders.entrySet().stream()
                .filter(e -> e.getValue().types.isEmpty()
                        ? showOther
                        : e.getValue().types.stream().anyMatch(enabled))
                .map(Map.Entry::getKey)
                .toList();
    }

    List<CustomDeviceStorage.DefinitionFile> files(String path) {
        Folder folder = folders.get(path);
        // Unknown or empty folders return an empty list without touching the cache.
        if (folder == null || folder.usableNames.isEmpty()) return List.of();
        // A different path drops the cached list and reloads from storage. The same path returns
        // the earlier list without reading again.
        if (!path.equals(loadedPath)) {
            // Files are filtered again by the scanned name set and by the guard. Files added since
            // scan() are excluded, and files that have become unusable are dropped.
            loadedFiles = CustomDeviceStorage.loadDefinitionFiles(path).stream()
                    .filter(file -> folder.usableNames.contains(file.fileName())
                            && usable(file.definition()))
                    .toList();
            loadedPath = path;
        }
        return loadedFiles;
    }

    List<Summary> summaries(String path) {
        Folder folder = folders.get(path);
        return folder == null ? List.of() : folder.summaries;
    }

    static Component summaryLabel(Summary summary, String text) {
        return Component.empty().append(tag(summary.type)).append(text);
    }

    private static boolean usable(CustomDeviceDefinition definition) {
        return CustomDeviceResourceGuard.isLoadableDefinition(definition);
    }

    Component label(String path) {
        MutableComponent label = Component.empty();
        Folder folder = folders.get(path);
        if (folder != null) {
            for (String type : folder.types) label.append(tag(type));
        }
        String display = path;
        // A folder with types has everything up to the first colon removed. For example,
        // "weapon:guns/big" displays as "guns/big". An empty display string is shown as "/".
        if (folder != null && !folder.types.isEmpty() && path.contains(":")) {
            display = path.substring(path.indexOf(':') + 1);
        }
        return label.append(Component.literal(display.isEmpty() ? "/" : display));
    }

    static Component fileLabel(CustomDeviceStorage.DefinitionFile file) {
        return definitionLabel(file.definition(), file.fileName());
    }

    static Component definitionLabel(CustomDeviceDefinition definition, String label) {
        return Component.empty().append(tag(definition.deviceType)).append(label);
    }

    /**
     * Thruster, weapon and turret get fixed colours and any other type is white. The translation
     * key always ends in the raw type string.
     */
    private static Component tag(String type) {
        int color = switch (type) {
            case "thruster" -> 0x5599FF;
            case "weapon" -> 0xFF5555;
            case "turret" -> 0x55FF55;
            default -> 0xFFFFFF;
        };
        return Component.translatable("screen.vsie.custom_definition_folder.tag." + type)
                .withStyle(style -> style.withColor(color));
    }

    /**
     * Trims the component to width pixels, then converts it to the visual order that drawing
     * needs.
     */
    static FormattedCharSequence clipped(Font font, Component text, int width) {
        return Language.getInstance().getVisualOrder(font.substrByWidth(text, width));
    }
}
