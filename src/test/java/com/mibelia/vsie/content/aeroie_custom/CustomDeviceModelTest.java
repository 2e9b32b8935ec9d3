/*
 * Tests the two import paths of the device editor through the GUI. geckoFiles and turretFiles
 * write GeckoLib model, texture and animation files into a device type's storage. importTurret
 * fills the import screen, and saveFromEditor saves the result so that saved can read the JSON
 * back. One test imports valid and broken turrets and sets a fire clip and a firepoint effect; the
 * other picks a projectile model, is refused while its file is missing, and saves its offset and
 * rotation.
 */
package com.mibelia.vsie.content.aeroie_custom;

import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.click;
import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.frame;
import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.type;
import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.useTerminal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceEditorScreen;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;
import standin.Host;

class CustomDeviceModelTest extends HostedWorld {
    private final Minecraft mc = host.client();

    /** A GeckoLib bone without cubes, or with one 2x2x2 cube when it has a parent. */
    static String bone(String name, String parent) {
        // Every bone gets the same pivot and one 2x2x2 cube; the parent key is written only when
        // parent is non-null, so a null parent makes a top-level bone.
        return "{\"name\":\"" + name + "\"" + (parent == null ? "" : ",\"parent\":\"" + parent + "\"")
                + ",\"pivot\":[0,6,-8],\"cubes\":[{\"origin\":[-1,5,-8],\"size\":[2,2,2],\"uv\":[0,0]}]}";
    }

    /** A GeckoLib model of the bones in a type's geckolib folder, with its 16x16 texture (broken on request) and two clips. */
    static void geckoFiles(String type, String name, boolean goodPng, String... bones) throws IOException {
        Path folder = CustomDeviceStorage.rootForDeviceType(type).resolve("geckolib");
        Files.createDirectories(folder);
        Files.writeString(folder.resolve(name + ".geo.json"), "{\"format_version\":\"1.12.0\",\"minecraft:geometry\":[{\"description\":"
                + "{\"identifier\":\"geometry." + name + "\",\"texture_width\":16,\"texture_height\":16},\"bones\":["
                + String.join(",", bones) + "]}]}");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", png);
        byte[] bytes = png.toByteArray();
        // A broken texture keeps the first 33 bytes of the encoded image and overwrites the rest
        // with one value, so the file can't be decoded and the importer reports Bad PNG image.
        if (!goodPng) Arrays.fill(bytes, 33, bytes.length, (byte) 7);
        Files.write(folder.resolve(name + ".png"), bytes);
        // Both clips are empty. idle is the one the import test picks, and fire_burst is the name
        // that weapon imports in CustomDeviceMountRulesTest take as their fire clip.
        Files.writeString(folder.resolve(name + ".animation.json"), "{\"format_version\":\"1.8.0\",\"animations\":{\"idle\":{},\"fire_burst\":{}}}");
    }

    /** A turret: yaw bone, pitch bone (left out on request) and one muzzle. */
    static void turretFiles(String name, boolean cannon, boolean goodPng) throws IOException {
        // With cannon the tree is turret, then cannon under it, then firepoint under cannon.
        // Without it, base replaces cannon and firepoint hangs from turret, which the importer
        // refuses with cannon must descend from turret.
        geckoFiles("turret", name, goodPng, bone("turret", null), cannon ? bone("cannon", "turret") : bone("base", "turret"),
                bone("firepoint", cannon ? "cannon" : "turret"));
    }

    static void importTurret(Screen screen, String name) {
        // The import panel is 420 wide and at most 300 high, centred. On a 480 by 270 screen that
        // gives left 30 and top 10, so the name field is at y 68.
        int left = (screen.width - 420) / 2, top = (screen.height - Math.min(300, screen.height - 20)) / 2;
        type(screen, left + 105, top + 58, name);
        // Paths carry the device type before the colon and are relative to that type's storage
        // root.
        type(screen, left + 105, top + 114, "turret:geckolib/" + name + ".geo.json");
        type(screen, left + 105, top + 150, "turret:geckolib/" + name + ".png");
        click(Host.get(), "Import");
    }

    /** Saves the editor's definition in the turret root under the name, and reads it back. */
    static void saveFromEditor(Screen editor, String name) {
        // Only the name field is typed, so the folder stays empty and the file lands in the turret
        // root, where saved reads it.
        editor.mouseClicked(205, editor.height - 25, 0);
        Screen save = Minecraft.getInstance().screen;
        int panelWidth = Math.min(520, save.width - 24), panelHeight = Math.min(340, save.height - 24);
        int left = (save.width - panelWidth) / 2, top = (save.height - panelHeight) / 2;
        type(save, left + 90, top + panelHeight - 55, name);
        save.mouseClicked(left + panelWidth - 180, top + panelHeight - 26, 0);
    }

    static CustomDeviceDefinition saved(String name) throws IOException {
        return CustomDeviceDefinition.fromJson(Files.readString(CustomDeviceStorage.rootForDeviceType("turret").resolve(name + ".turret.json")));
    }

    @Test
    void geckoTurretIsImportedWithItsClipsThenGivenAFireClipAndFx() throws IOException {
        turretFiles("gecko_gun", true, true);
        turretFiles("gecko_headless", false, true);
        turretFiles("gecko_badpng", true, false);
        // An empty file named muzzle under the FX root is enough for muzzle to appear as a
        // choosable firepoint effect.
        Files.createDirectories(CustomFxResources.root());
        Files.write(CustomFxResources.resolve("muzzle"), new byte[0]);
        useTerminal(host);
        click(host, "Import GeckoLib");
        Screen importer = mc.screen;
        importTurret(importer, "gecko_headless");
        assertTrue(String.join("", frame(host)).contains("Invalid Turret skeleton: cannon must descend from turret"));
        importTurret(importer, "gecko_badpng");
        assertTrue(frame(host).contains("Bad PNG image"));
        assertSame(importer, mc.screen);

        importTurret(importer, "gecko_gun");
        Screen setup = mc.screen;
        assertTrue(frame(host).containsAll(java.util.List.of("Animation: geckolib/gecko_gun.animation.json", "Firepoints found: 1")));
        // The setup panel is a fixed 380 by 270, centred; the field at top + 80 names the fire
        // clip, and a clip not in the animation file is refused.
        int left = (setup.width - 380) / 2, top = (setup.height - 270) / 2;
        type(setup, left + 105, top + 80, "recoil");
        click(host, "Import");
        assertTrue(frame(host).contains("Unknown animation: recoil"));
        assertSame(setup, mc.screen);
        type(setup, left + 105, top + 80, "idle");
        click(host, "Firepoint FX: ");
        click(host, "muzzle");
        click(host, "Import");
        Screen editor = assertInstanceOf(CustomDeviceEditorScreen.class, mc.screen);
        // There are four bones: the root plus the three imported ones, with firepoint numbered
        // firepoint1 and still under cannon.
        assertTrue(frame(host).containsAll(java.util.List.of("Type: Turret", "Bones (4)", "firepoint1 < cannon")));

        saveFromEditor(editor, "gecko_gun");
        CustomDeviceDefinition saved = saved("gecko_gun");
        assertEquals("geckolib", saved.assetSource);
        assertEquals("geckolib/gecko_gun.geo.json", saved.geckoModel);
        assertEquals("geckolib/gecko_gun.animation.json", saved.fireAnimation);
        assertEquals("idle", saved.fireAnimationName);
        assertEquals("muzzle", saved.findBone("firepoint1").pointFx.fx);
        assertEquals("cannon", saved.findBone("firepoint1").parent);
        assertEquals("root", saved.findBone("turret").parent);
    }

    @Test
    void projectileModelIsChosenWithItsTransformAndRefusedWhileItsFilesAreMissing() throws IOException {
        Path turretObj = CustomDeviceStorage.resolveResource("turret", "shells/shell.obj");
        Path decorationObj = CustomDeviceStorage.resolveResource("decoration", "shells/shell.obj");
        // The same OBJ goes into both the turret and the decoration storage, so deleting the
        // turret copy later shows that the check is made per source.
        for (Path obj : java.util.List.of(turretObj, decorationObj)) {
            Files.createDirectories(obj.getParent());
            Files.writeString(obj, "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        }
        CustomDeviceDefinition decoration = CustomDeviceDefinition.createNew("shell_deco", "decoration");
        decoration.bones.getFirst().model = "shells/shell.obj";
        CustomDeviceStorage.saveDefinition(decoration, "", "shell_deco");
        Screen editor = useTerminal(host);
        click(host, "Projectile Model");
        Screen screen = mc.screen;
        click(host, "OBJ");
        click(host, "shells/shell.obj");
        assertTrue(frame(host).contains("obj: shell"));
        // The model is deleted after it was chosen, so Apply must check the file again at that
        // point.
        Files.delete(turretObj);
        click(host, "Apply");
        assertTrue(frame(host).contains("Missing model: shells/shell.obj"));
        assertSame(screen, mc.screen);

        click(host, "Decoration");
        click(host, "shell_deco [shell_deco]");
        int left = (screen.width - 420) / 2, top = (screen.height - 290) / 2;
        // The field at left + 147 sets the first offset component and the one at left + 327 the
        // third rotation component, as the saved values below show.
        type(screen, left + 147, top + 149, "0.5");
        type(screen, left + 327, top + 181, "90");
        click(host, "Apply");
        assertSame(editor, mc.screen);
        saveFromEditor(editor, "shell_gun");
        CustomProjectileModel model = saved("shell_gun").projectileModel;
        assertEquals("decoration", model.source);
        assertEquals("shells/shell.obj", model.bones.getFirst().model);
        assertEquals(0.5f, model.offset[0]);
        assertEquals(90f, model.rotation[2]);
    }
}
