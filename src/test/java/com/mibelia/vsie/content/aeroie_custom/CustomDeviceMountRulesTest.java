/*
 * Checks, without the GUI, how GeckoLib imports are validated per device type and how devices are
 * posed on each block face. Imports go straight through CustomGeckoAsset.importModel on files
 * written by CustomDeviceModelTest.geckoFiles, and refusals are compared by exact message. The
 * mount test compares CustomDevicePointTransform.mountPose with the rotation the heavy laser
 * turret renderer applies.
 */
package com.mibelia.vsie.content.aeroie_custom;

import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceModelTest.bone;
import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceModelTest.geckoFiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.content.turret.heavyturret.heavylaserturret.HeavyLaserTurretGeoRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.core.Direction;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;

class CustomDeviceMountRulesTest {
    static CustomDeviceDefinition imported(String type, String name) throws IOException {
        return CustomGeckoAsset.importModel(type, name, "geckolib/" + name + ".geo.json", "geckolib/" + name + ".png");
    }

    static void refused(String message, String type, String name, String... bones) throws IOException {
        geckoFiles(type, name, true, bones);
        // The message must match exactly, so rewording an importer error breaks these cases.
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> imported(type, name)).getMessage());
    }

    static void near(Vector3f expected, Vector3f actual) {
        assertTrue(expected.distance(actual) < 1e-5f, expected + " != " + actual);
    }

    @Test
    void geckoSkeletonsAreCheckedForTheirDeviceType() throws IOException {
        // Called only to start the shared host; its result is unused.
        Host.get();
        geckoFiles("weapon", "rule_weapon", true, bone("barrel", null), bone("firepoint", "barrel"), bone("firepoint2", "barrel"));
        CustomDeviceDefinition weapon = imported("weapon", "rule_weapon");
        // A bare firepoint counts as one of the firepoints, so the two firepoint bones make the
        // count 2.
        assertEquals(2, weapon.firepointCount);
        assertEquals("root", weapon.findBone("barrel").parent);
        assertEquals("fire_burst", weapon.fireAnimationName);
        // firepoint1 and firepoint3 leave a gap, and the error names the missing firepoint2.
        refused("firepoint2 must descend from cannon", "turret", "rule_gap",
                bone("turret", null), bone("cannon", "turret"), bone("firepoint1", "cannon"), bone("firepoint3", "cannon"));
        // A thruster's trail points must hang from root; one under nozzle is refused even though a
        // root bone exists.
        refused("trailpoint1 must descend from root", "thruster", "rule_trail",
                bone("root", null), bone("nozzle", null), bone("trailpoint1", "nozzle"));
        // The bare firepoint is numbered firepoint1 and then collides with the bone already named
        // so.
        refused("Invalid or duplicate GeckoLib bone: firepoint1", "weapon", "rule_twice", bone("firepoint", null), bone("firepoint1", null));
        geckoFiles("decoration", "rule_deco", true, bone("firepoint", null), bone("firepoint1", null));
        CustomDeviceDefinition decoration = imported("decoration", "rule_deco");
        // A decoration keeps bone names as they are and counts no firepoints.
        assertEquals(List.of("firepoint", "firepoint1"), decoration.bones.stream().map(b -> b.id).toList());
        assertEquals(0, decoration.firepointCount);

        // Files from another type's storage are copied into the decoration's geckolib folder under
        // the new name, and the definition points at the copy.
        CustomDeviceDefinition copied = CustomGeckoAsset.importModel("decoration", "rule_copy",
                "weapon:geckolib/rule_weapon.geo.json", "weapon:geckolib/rule_weapon.png");
        assertEquals("geckolib/rule_copy/rule_weapon.geo.json", copied.geckoModel);
        assertTrue(Files.isRegularFile(CustomDeviceStorage.resolveResource("decoration", copied.geckoTexture)));
    }

    @Test
    void devicesAreMountedOnEachFaceAsTheHeavyTurretsAre() {
        Host.get();
        CustomDeviceDefinition turret = CustomDeviceDefinition.createNew("turret", "turret");
        turret.assetSource = "geckolib";
        CustomDeviceDefinition thruster = CustomDeviceDefinition.createNew("thruster", "thruster");
        thruster.assetSource = "geckolib";
        for (Direction face : Direction.values()) {
            Matrix4f pose = CustomDevicePointTransform.mountPose(turret, face.getName());
            Vector3f normal = new Vector3f(face.getStepX(), face.getStepY(), face.getStepZ());
            // The mount origin is the centre of the face: for up, (0.5, 0.5, 0.5) + 0.5 × (0, 1,
            // 0) = (0.5, 1, 0.5). The turret's +Y axis then points into the block, to (0, -1, 0).
            near(new Vector3f(0.5f, 0.5f, 0.5f).add(new Vector3f(normal).mul(0.5f)), pose.transformPosition(new Vector3f()));
            near(new Vector3f(normal).negate(), pose.transformDirection(new Vector3f(0, 1, 0)));
            PoseStack heavy = new PoseStack();
            heavy.translate(0.5F, 0F, 0.5F);
            // An anonymous subclass runs rotateBlock on the prepared stack from its initializer;
            // the null goes only to the constructor.
            new HeavyLaserTurretGeoRenderer(null) {
                {
                    rotateBlock(face, heavy);
                }
            };
            assertTrue(heavy.last().pose().equals(pose, 1e-5f), face.getName());
            // A thruster's -Z axis points out of the face, along the normal.
            near(normal, CustomDevicePointTransform.mountPose(thruster, face.getName()).transformDirection(new Vector3f(0, 0, -1)));
        }
        CustomDeviceDefinition obj = CustomDeviceDefinition.createNew("obj", "decoration");
        obj.bones.getFirst().pivot = new float[]{0.25f, 0.5f, 0.75f};
        Matrix4f north = CustomDevicePointTransform.mountPose(obj, "north");
        // With assetSource left unset, the north pose moves the first bone's pivot (0.25, 0.5,
        // 0.75) to (0.5, 0, 0.5).
        near(new Vector3f(0.5f, 0f, 0.5f), north.transformPosition(new Vector3f(0.25f, 0.5f, 0.75f)));
    }
}
