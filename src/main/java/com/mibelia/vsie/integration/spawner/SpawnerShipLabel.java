/*
 * Holds a configured name and model for one Spawner ship and builds the text lines shown for it in
 * a scan. from reads a scan's device map, and lines builds a distance line, an optional model line
 * and a name line.
 */
package com.mibelia.vsie.integration.spawner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configured identity for one Spawner enemy ship.
 */
public record SpawnerShipLabel(String name, String model) {
    /**
     * Matches three uppercase letters, an optional hyphen and three digits at the end of the name.
     */
    private static final Pattern SERIAL = Pattern.compile("([A-Z]{3})-?(\\d{3})$");

    /** Reads only labels recorded for Spawner ships. */
    public static SpawnerShipLabel from(Map<String, Object> device) {
        // Only a real Boolean true counts as a Spawner ship; any other value, including the string
        // "true", returns null.
        if (!Boolean.TRUE.equals(device.get("spawnerShip"))) return null;
        return new SpawnerShipLabel(text(device.get("shipName")), text(device.get("shipModel")));
    }

    public List<String> lines(double distance, String authoritativeName) {
        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT, "%.1f m", distance));
        if (!model.isBlank()) lines.add(model);
        String displayedName = text(authoritativeName);
        Matcher serial = SERIAL.matcher(displayedName);
        // Puts the serial in hyphenated form: "Raider ABC123" becomes "Raider ABC-123", and
        // "Raider ABC-123" stays the same.
        if (serial.find()) {
            displayedName = displayedName.substring(0, serial.start())
                + serial.group(1) + "-" + serial.group(2);
        }
        // Falls back to the configured name when the given name is null or blank after cleanup.
        lines.add(displayedName.isEmpty() ? name : displayedName);
        return lines;
    }

    public static String text(Object value) {
        // Null becomes "", and line breaks become spaces before the ends are trimmed.
        return value == null ? "" : String.valueOf(value).replace('\n', ' ').replace('\r', ' ').strip();
    }
}
