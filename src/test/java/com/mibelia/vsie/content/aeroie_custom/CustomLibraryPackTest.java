/*
 * Exports a turret definition through the library screen into a zip pack, then inspects the pack
 * and tampers with a copy of it. The manifest names a namespace and one entry hash, and the bundle
 * named by that hash holds the device files and FX. The FX's external texture reference is
 * rewritten into the pack namespace. A copy with one flipped bundle byte is then refreshed. The
 * test expects an error line for the copy, the genuine entry installed under _libraries with model
 * paths moved into _blueprints/<hash>, and only the genuine pack selected.
 */
package com.mibelia.vsie.content.aeroie_custom;

import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.click;
import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.frame;
import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.google.gson.JsonParser;
import com.mibelia.vsie.integration.blueprint.BlueprintAssetBundle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import org.junit.jupiter.api.Test;
import standin.Host;

class CustomLibraryPackTest extends HostedWorld {
    /**
     * Builds a compressed NBT FX file holding only a texture reference, which is enough to give
     * the exporter a reference to follow.
     */
    static byte[] fx(String reference) throws Exception {
        CompoundTag tag = new CompoundTag();
        tag.putString("texture", reference);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, out);
        return out.toByteArray();
    }

    /**
     * Waits for text to appear in a rendered frame, ticking and sleeping 10 ms up to 500 times.
     * The final check fails with the awaited text as its message.
     */
    static void waitFor(Host host, String text) throws InterruptedException {
        for (int i = 0; i < 500 && frame(host).stream().noneMatch(line -> line.contains(text)); i++) {
            host.tick(1);
            Thread.sleep(10);
        }
        assertTrue(frame(host).stream().anyMatch(line -> line.contains(text)), text);
    }

    @Test
    void exportedPackIsVerifiedInstalledAndOfferedOnTheNextScanUnlessItsHashIsWrong() throws Exception {
        Minecraft mc = host.client();
        Path turret = CustomDeviceStorage.rootForDeviceType("turret");
        Files.createDirectories(turret.resolve("models"));
        // The OBJ names an MTL, which names a PNG, so the export has to follow both references.
        // The PNG bytes are arbitrary.
        Files.writeString(turret.resolve("models/libgun.obj"), "mtllib libgun.mtl\nv 0 0 0\n");
        Files.writeString(turret.resolve("models/libgun.mtl"), "newmtl steel\nmap_Kd libgun.png\n");
        Files.write(turret.resolve("models/libgun.png"), new byte[]{1, 2, 3});
        Files.createDirectories(CustomFxResources.root());
        // muzzle refers to spark, and spark refers to nothing, which gives one level of FX
        // reference to follow.
        Files.write(CustomFxResources.resolve("muzzle"), fx("aeroie_custom:spark"));
        Files.write(CustomFxResources.resolve("spark"), fx("none"));
        CustomDeviceDefinition definition = CustomDeviceDefinition.createNew("libgun", "turret");
        definition.bones.getFirst().model = "models/libgun.obj";
        definition.bones.getFirst().pointFx.fx = "muzzle";
        CustomDeviceStorage.saveDefinition(definition, "", "libgun");

        CustomDeviceEditorTest.useTerminal(host);
        click(host, "Library");
        waitFor(host, "[ ] [Turret] libgun [libgun]");
        Screen library = mc.screen;
        // The name field is typed into at coordinates worked out like the screen's own layout. The
        // panel is at most 680 wide and centred with at least a 10-pixel margin, and the field is
        // at left + 2, 56 above the bottom.
        int left = Math.max(10, (library.width - 680) / 2);
        click(host, "[ ] [Turret] libgun [libgun]");
        type(library, left + 2, library.height - 56, "shared_models");
        click(host, "Export");
        waitFor(host, "shared_models.zip");

        Path zip = CustomLibraryPackages.directory().resolve("shared_models.zip");
        String namespace, hash;
        byte[] bundleBytes;
        try (ZipFile file = new ZipFile(zip.toFile())) {
            // The manifest gives the namespace and the hash of the first entry, and that hash
            // names the bundle file.
            var manifest = JsonParser.parseString(new String(file.getInputStream(file.getEntry("aeroie-library.json")).readAllBytes())).getAsJsonObject();
            namespace = manifest.get("namespace").getAsString();
            hash = manifest.getAsJsonArray("entries").get(0).getAsJsonObject().get("hash").getAsString();
            bundleBytes = file.getInputStream(file.getEntry("bundles/" + hash + ".bin")).readAllBytes();
            // spark is outside the definition's own files, so it ships as a pack asset under
            // fx/_external in the pack namespace.
            assertNotNull(file.getEntry("assets/" + namespace + "/fx/_external/spark.fx"));
        }
        var bundle = BlueprintAssetBundle.decode(bundleBytes);
        // The bundle keeps the OBJ, MTL and PNG under device/models and the muzzle FX under fx/.
        assertTrue(bundle.files().keySet().containsAll(List.of("device/models/libgun.obj", "device/models/libgun.mtl", "device/models/libgun.png", "fx/muzzle.fx")));
        // The FX is read with a 1 MiB NBT quota. Its texture now points to the pack namespace's
        // _external/spark instead of aeroie_custom:spark.
        CompoundTag muzzle = NbtIo.readCompressed(new ByteArrayInputStream(bundle.files().get("fx/muzzle.fx")), NbtAccounter.create(1 << 20));
        assertEquals(namespace + ":_external/spark", muzzle.getString("texture"));

        // Flipping the low bit of the last bundle byte keeps the size but changes the content
        // behind the manifest hash. Every other entry is copied into tampered.zip unchanged.
        bundleBytes[bundleBytes.length - 1] ^= 1;
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(CustomLibraryPackages.directory().resolve("tampered.zip")));
             ZipFile file = new ZipFile(zip.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().startsWith("bundles/") ? bundleBytes : file.getInputStream(entry).readAllBytes());
            }
        }
        // Refresh rescans the directory, and the tampered pack reports an error line that starts
        // with its file name.
        click(host, "Refresh");
        waitFor(host, "tampered.zip: ");
        // The genuine entry is installed as <hash>.turret.json under _libraries/<namespace>. Its
        // model path is rewritten under _blueprints/<hash> and resolves to a real file under the
        // turret root.
        Path installed = turret.resolve("_libraries/" + namespace + "/" + hash + ".turret.json");
        CustomDeviceDefinition library2 = CustomDeviceDefinition.fromJson(Files.readString(installed));
        assertEquals("_blueprints/" + hash + "/models/libgun.obj", library2.bones.getFirst().model);
        assertTrue(Files.isRegularFile(turret.resolve(library2.bones.getFirst().model)));
        // Pack ids carry the aeroie_library/ prefix. The genuine pack is selected and the tampered
        // one is not.
        List<String> packs = mc.getResourcePackRepository().getSelectedPacks().stream().map(Pack::getId).toList();
        assertTrue(packs.contains("aeroie_library/shared_models.zip") && !packs.contains("aeroie_library/tampered.zip"), packs.toString());
        // The external FX shipped in the pack can be read through the client resource manager.
        assertTrue(mc.getResourceManager().getResource(ResourceLocation.fromNamespaceAndPath(namespace, "fx/_external/spark.fx")).isPresent());
        Files.delete(CustomLibraryPackages.directory().resolve("tampered.zip"));
    }
}
