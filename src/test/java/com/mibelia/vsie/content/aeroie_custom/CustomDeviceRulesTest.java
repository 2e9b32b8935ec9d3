/*
 * Checks the rules that custom definitions and library packages keep. A definition survives JSON
 * round trips with its paths normalised and its bone arrays copied, and a projectile model built
 * from it keeps bone parents and scales. Each single broken rule makes normalizeAndValidate throw,
 * and definition ids and resource paths are parsed strictly. A library refresh reports each
 * malformed zip by file name and lists only the valid one. gun builds the baseline that every case
 * mutates, and zip writes test packages into the library directory.
 */
package com.mibelia.vsie.content.aeroie_custom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import standin.Host;

class CustomDeviceRulesTest {
    /**
     * The baseline is the default root plus a barrel child. The barrel's model path mixes a
     * backslash and a "./" segment, so the round trip can show it normalised.
     */
    static CustomDeviceDefinition gun() {
        CustomDeviceDefinition definition = CustomDeviceDefinition.createNew("gun", "decoration");
        CustomDeviceDefinition.Bone barrel = CustomDeviceDefinition.Bone.root("barrel");
        barrel.parent = "root";
        barrel.model = "models\\./barrel.obj";
        barrel.pivot = new float[]{0.5f, 1f, -0.25f};
        barrel.pointFx.fx = "flash";
        definition.bones.add(barrel);
        return definition;
    }

    /**
     * Starts from a fresh gun each time so that every case breaks exactly one rule.
     */
    static void refused(Consumer<CustomDeviceDefinition> change) {
        CustomDeviceDefinition definition = gun();
        change.accept(definition);
        assertThrows(IllegalArgumentException.class, definition::normalizeAndValidate);
    }

    @Test
    void definitionsRoundTripThroughJsonAndNbtAndRefuseBrokenRules() {
        Host.get();
        CustomDeviceDefinition read = CustomDeviceDefinition.fromJson(gun().toJson());
        // After the JSON round trip the backslash has become a slash and the "./" segment is gone.
        assertEquals("models/barrel.obj", read.findBone("barrel").model);
        assertArrayEquals(new float[]{0.5f, 1f, -0.25f}, read.findBone("barrel").pivot);
        assertEquals("flash", read.findBone("barrel").pointFx.fx);
        // Serialising the read definition again gives identical JSON, so the normalised form is
        // stable.
        assertEquals(read.toJson(), CustomDeviceDefinition.fromJson(read.toJson()).toJson());
        // Raising the copy's first bone scale leaves the original at 1, so copy does not share the
        // scale array.
        CustomDeviceDefinition copy = read.copy();
        copy.bones.getFirst().scale[0] = 2f;
        assertEquals(1f, read.bones.getFirst().scale[0]);
        // Index 1 is the barrel because the root stays first. Through the tag round trip it keeps
        // root as parent and an identity scale of 1, 1, 1.
        CustomProjectileModel model = CustomProjectileModel.fromTag(CustomProjectileModel.fromDecoration(read, "decoration").toTag());
        assertEquals("root", model.bones.get(1).parent);
        assertArrayEquals(new float[]{1f, 1f, 1f}, model.bones.get(1).scale);

        // The refused cases, in order, are: a duplicate bone name, an unknown parent, the root
        // parented to its own child (a cycle), a "components" device type, a NaN rotation, a
        // texture path climbing out of its root, and an empty id.
        refused(d -> d.bones.add(CustomDeviceDefinition.Bone.root("barrel")));
        refused(d -> d.bones.getLast().parent = "missing");
        refused(d -> d.bones.getFirst().parent = "barrel");
        refused(d -> d.deviceType = "components");
        refused(d -> d.bones.getLast().rotation[1] = Float.NaN);
        refused(d -> d.bones.getLast().texture = "../escape.png");
        refused(d -> d.id = "");
        // definitionId trims and lower-cases, so " Gun_1 " becomes "gun_1". A slash, a dot and a
        // 65-character name are each refused.
        assertEquals("gun_1", CustomDeviceStorage.definitionId(" Gun_1 "));
        for (String bad : List.of("a/b", "gun.turret", "-".repeat(65)))
            assertThrows(IllegalArgumentException.class, () -> CustomDeviceStorage.definitionId(bad));
        // resolveResource refuses an absolute path, a drive-letter path, and a path whose ".."
        // segments climb above the root.
        for (String bad : List.of("/abs", "c:/x", "a/../../x"))
            assertThrows(IllegalArgumentException.class, () -> CustomDeviceStorage.resolveResource("turret", bad));
    }

    /**
     * Writes a zip into the library directory. It holds an optional manifest, an empty entry for
     * each extra name, and always a pack.mcmeta.
     */
    static void zip(String name, String manifest, String... extra) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(CustomLibraryPackages.directory().resolve(name)))) {
            if (manifest != null) {
                out.putNextEntry(new ZipEntry("aeroie-library.json"));
                out.write(manifest.getBytes(StandardCharsets.UTF_8));
            }
            for (String entry : extra) out.putNextEntry(new ZipEntry(entry));
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
            out.write("{\"pack\":{\"pack_format\":34,\"description\":\"test\"}}".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void libraryPackagesRefuseBadManifestsNamesAndPaths() throws IOException {
        Host.get();
        Files.createDirectories(CustomLibraryPackages.directory());
        // The valid namespace is the fixed prefix followed by 32 characters; the bare
        // "aeroie_library_x" in rule_ns is refused.
        String namespace = "aeroie_library_" + "0".repeat(32);
        String manifest = "{\"version\":%d,\"namespace\":\"%s\",\"entries\":[]}";
        // rule_ok keeps its file under its own namespace, and rule_path writes under minecraft's.
        // rule_ns has a bad namespace, rule_version declares version 2, and rule_plain has no
        // manifest.
        zip("rule_ok.zip", manifest.formatted(1, namespace), "assets/" + namespace + "/fx/a.fx");
        zip("rule_path.zip", manifest.formatted(1, namespace), "assets/minecraft/textures/a.png");
        zip("rule_ns.zip", manifest.formatted(1, "aeroie_library_x"));
        zip("rule_version.zip", manifest.formatted(2, namespace));
        zip("rule_plain.zip", null);
        try {
            // Only this test's errors are kept, and they are sorted so that other packages in the
            // shared directory can't change the comparison. Neither rule_ok nor rule_plain yields
            // an error line, yet only rule_ok is listed as a pack.
            List<String> errors = CustomLibraryPackages.refresh().stream().filter(error -> error.startsWith("rule_")).sorted().toList();
            assertEquals(List.of("rule_ns.zip: 非法资源包命名空间", "rule_path.zip: 非法 ZIP 路径: assets/minecraft/textures/a.png",
                    "rule_version.zip: 不支持的资源包版本"), errors);
            assertEquals(List.of("rule_ok.zip"), CustomLibraryPackages.packs().stream().map(Path::getFileName).map(Path::toString)
                    .filter(name -> name.startsWith("rule_")).toList());
            var selection = new CustomLibraryPackages.Selection("device", "gun", gun(), null);
            // Export throws IOException both for a name such as "Bad Name" and for an empty
            // selection list.
            assertThrows(IOException.class, () -> CustomLibraryPackages.export("Bad Name", List.of(selection), new LibraryFxAssets(id -> null)));
            assertThrows(IOException.class, () -> CustomLibraryPackages.export("empty", List.of(), new LibraryFxAssets(id -> null)));
        } finally {
            // Deletes all five zips and refreshes again, so later scans of the directory no longer
            // see them.
            for (String name : List.of("ok", "path", "ns", "version", "plain")) Files.delete(CustomLibraryPackages.directory().resolve("rule_" + name + ".zip"));
            CustomLibraryPackages.refresh();
        }
    }
}
