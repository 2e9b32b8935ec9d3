/*
 * Loads the ship name and model table from a JSON config when the server starts. It records each
 * Spawner ship's resolved identity in the ship's user data, and copies that identity into scan
 * device maps. onServerStarting fills definitions, capture reads them when a ship is placed, and
 * copyToScan later reads the stored tag back. The static fields are shared across all calls.
 * Failures are logged and leave labels empty or unchanged, so ships still get blueprint names.
 */
package com.mibelia.vsie.integration.spawner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/**
 * Reads optional Spawner ship identities without making them required for the adapter.
 */
public final class SpawnerShipLabels {
    /**
     * The user data key that capture writes and copyToScan reads.
     */
    private static final String TAG = "vsie:spawner_ship_label";

    /**
     * Keyed by "pack:blueprint" or by blueprint alone; each load replaces the whole map with an
     * unmodifiable copy.
     */
    private static Map<String, SpawnerShipLabel> definitions = Map.of();
    private static boolean reportedFailure = false;

    private SpawnerShipLabels() {}

    public static void onServerStarting(ServerStartingEvent event) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("vsie/spawner-ship-labels.json");
        // Resets state before loading, so a failed load leaves an empty table and logging for
        // capture is re-enabled.
        definitions = Map.of();
        reportedFailure = false;
        try {
            Files.createDirectories(file.getParent());
            // The bundled default is copied only when no file exists, so an edited config is never
            // overwritten.
            if (!Files.exists(file)) {
                try (InputStream source = SpawnerShipLabels.class.getResourceAsStream(
                    "/assets/vsie/defaultconfig/spawner-ship-labels.json")) {
                    if (source == null) throw new IOException("Missing default ship label configuration");
                    Files.copy(source, file);
                }
            }
            try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Expects a root object with a "ships" object; a missing "ships" key gives null
                // and an empty table, while a root that is not an object throws and is logged.
                JsonObject ships = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("ships");
                Map<String, SpawnerShipLabel> loaded = new HashMap<>();
                if (ships != null) {
                    for (Map.Entry<String, JsonElement> entry : ships.entrySet()) {
                        // An entry that is not an object throws and aborts the whole load, so
                        // definitions stays empty.
                        JsonObject ship = entry.getValue().getAsJsonObject();
                        loaded.put(entry.getKey(), new SpawnerShipLabel(
                            field(ship, "display_name"), field(ship, "model")));
                    }
                }
                // Definitions is assigned only after every entry has parsed.
                definitions = Map.copyOf(loaded);
            }
        } catch (IOException | RuntimeException exception) {
            LogUtils.getLogger().warn(
                "Unable to load ship labels; blueprint names will be used without models", exception);
        }
    }

    /**
     * placeData is any object exposing getPackName and getSchematicName, and it is read through
     * cached reflection.
     */
    public static void capture(ServerSubLevel ship, Object placeData) {
        if (ship == null || placeData == null) return;
        try {
            // The ClassValue resolves the accessor methods once per class; an unsupported class
            // throws IllegalStateException, which the catch below handles.
            PropertyAccess access = ACCESS.get(placeData.getClass());
            String pack = SpawnerShipLabel.text(access.pack.invoke(placeData));
            String blueprint = SpawnerShipLabel.text(access.blueprint.invoke(placeData));
            // The pack-qualified key wins, so pack "navy" with blueprint "ships/frigate.nbt" tries
            // "navy:ships/frigate.nbt" and then "ships/frigate.nbt".
            SpawnerShipLabel label = definitions.getOrDefault(pack + ":" + blueprint, definitions.get(blueprint));
            // Derives a fallback from the file name: "ships\frigate.nbt" becomes
            // "ships/frigate.nbt", then "frigate.nbt", then "frigate".
            String fallback = blueprint.replace('\\', '/');
            fallback = fallback.substring(fallback.lastIndexOf('/') + 1);
            int extension = fallback.lastIndexOf('.');
            // The extension > 0 check keeps a name such as ".hidden", whose only dot is its first
            // character.
            if (extension > 0) fallback = fallback.substring(0, extension);
            String name = label == null || label.name().isBlank() ? fallback : label.name();

            CompoundTag metadata = new CompoundTag();
            metadata.putString("Pack", pack);
            metadata.putString("Blueprint", blueprint);
            // Uses "Ship" when both the label name and the blueprint fallback are blank.
            metadata.putString("Name", name.isBlank() ? "Ship" : name);
            metadata.putString("Model", label == null ? "" : label.model());

            // Writes to a copy and sets it back, which keeps the ship's other user data keys and
            // replaces only this label.
            CompoundTag userData = ship.getUserDataTag() == null ? new CompoundTag() : ship.getUserDataTag().copy();
            userData.put(TAG, metadata);
            ship.setUserDataTag(userData);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Only the first capture failure is logged.
            if (!reportedFailure) {
                reportedFailure = true;
                LogUtils.getLogger().warn(
                    "Optional Spawner ship-label metadata could not be captured", exception);
            }
        }
    }

    /**
     * Does nothing for ships without a captured label; the keys written here are the ones that
     * SpawnerShipLabel.from reads.
     */
    public static void copyToScan(ServerSubLevel ship, Map<String, Object> device) {
        CompoundTag userData = ship.getUserDataTag();
        // Any tag under this key other than a compound is ignored.
        if (userData == null || !userData.contains(TAG, Tag.TAG_COMPOUND)) return;
        CompoundTag metadata = userData.getCompound(TAG);
        device.put("spawnerShip", true);
        device.put("shipName", metadata.getString("Name"));
        device.put("shipModel", metadata.getString("Model"));
    }

    /**
     * A missing or JSON-null key gives ""; getAsString throws for objects and arrays, which aborts
     * the load.
     */
    private static String field(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull()
            ? SpawnerShipLabel.text(object.get(key).getAsString())
            : "";
    }

    private static final ClassValue<PropertyAccess> ACCESS = new ClassValue<>() {
        @Override
        protected PropertyAccess computeValue(Class<?> type) {
            try {
                return new PropertyAccess(type.getMethod("getPackName"), type.getMethod("getSchematicName"));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Unsupported Spawner property metadata", exception);
            }
        }
    };

    private record PropertyAccess(Method pack, Method blueprint) {}
}
