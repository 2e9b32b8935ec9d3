/*
 * Saves a ship that holds a world-object anchor and an OBJ turret as a Sable blueprint, restarts
 * the server, places the blueprint in the new world and checks what travels with it. The turret
 * helper writes two meshes and a seeded noise texture into the turret storage, then returns a
 * definition that points at them by paths relative to that storage. After placing, the device must
 * point at a copy installed under _blueprints/<hash>, and the anchor must get a new asset id. Once
 * that copy is deleted, the client must fetch the package again before the device is drawn.
 */
package com.mibelia.vsie.integration.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.aeroie_custom.CustomProjectileModel;
import com.mibelia.vsie.content.aeroie_custom.CustomTurretBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjSavedData;
import com.mibelia.vsie.content.worldobj.WorldObjTest;
import com.mibelia.vsie.registries.vsieBlocks;
import dev.rew1nd.sableschematicapi.api.blueprint.SableBlueprint;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Ships;

class SableBlueprintTest {
    /** An OBJ turret with a noise texture (its package passes 24000 bytes) and an OBJ shell for its projectile. */
    private static CustomDeviceDefinition turret() throws IOException {
        Path root = CustomDeviceStorage.rootForDeviceType("turret").resolve("blueprint");
        Files.createDirectories(root);
        Files.writeString(root.resolve("gun.obj"), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        Files.writeString(root.resolve("shell.obj"), "v 0 0 0\nv 0 0 1\nv 0 1 0\nf 1 2 3\n");
        // 96 × 96 random ARGB pixels (9216 pixels, 36864 raw bytes) barely compress, so the PNG
        // stays above the 24000 bytes that the package-size check further down relies on; seed 7
        // keeps the bytes the same on every run.
        BufferedImage noise = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Random random = new Random(7);
        for (int i = 0; i < 96 * 96; i++) noise.setRGB(i % 96, i / 96, random.nextInt());
        ImageIO.write(noise, "png", root.resolve("noise.png").toFile());
        CustomDeviceDefinition definition = CustomDeviceDefinition.createNew("blueprint_gun", "turret");
        // Model and texture paths are relative to the turret storage root, matching the blueprint
        // folder made above; after pasting, the device is expected to carry this path prefixed
        // with _blueprints/<hash>/.
        definition.bones.getFirst().model = "blueprint/gun.obj";
        definition.bones.getFirst().texture = "blueprint/noise.png";
        CustomProjectileModel shell = new CustomProjectileModel();
        shell.source = "obj";
        shell.resourceType = "turret";
        // The shell borrows the bones of a fresh decoration definition to get a bone for its mesh;
        // that mesh must travel with the package, as the check for
        // projectile_assets/blueprint/shell.obj after reinstalling shows.
        shell.bones = CustomDeviceDefinition.createNew("shell", "decoration").bones;
        shell.bones.getFirst().model = "blueprint/shell.obj";
        definition.projectileModel = shell;
        return definition;
    }

    @Test
    void aBlueprintCarriesDevicesAndAnchorsToAnotherWorldAndAClientWithoutThePackageDownloadsIt() throws Exception {
        Host host = WorldObjTest.world(InteractionHand.MAIN_HAND);
        WorldObjBlockEntity anchor = WorldObjTest.capture(host);
        host.client().setScreen(null);
        ServerLevel level = host.overworld();
        // The pasted anchor is looked up two blocks toward -x of the pasted turret, so this
        // position has to keep that distance from the anchor placed by WorldObjTest.capture.
        BlockPos gun = new BlockPos(4, 1, 2);
        level.setBlockAndUpdate(gun, vsieBlocks.CUSTOM_TURRET_BLOCK.get().defaultBlockState());
        ((CustomTurretBlockEntity) level.getBlockEntity(gun)).setDefinitionJson(turret().toJson());
        ServerSubLevel ship = Ships.assemble(level, anchor.getBlockPos(), gun, "Carrier");
        CompoundTag blueprint = SableBlueprint.save(ship);
        // The blueprint's global extra data carries a sidecar keyed by what it packs:
        // obj_<assetId> for the anchor's asset and custom_<hash> for the turret's package.
        CompoundTag sidecar = blueprint.getCompound("global_extra_data").getCompound(SableBlueprintCompat.SIDECAR);
        assertTrue(sidecar.contains("obj_" + anchor.assetId()));
        // substring(7) drops the seven characters of "custom_", leaving the hash that the package
        // is installed under.
        String hash = sidecar.getAllKeys().stream().filter(key -> key.startsWith("custom_")).findFirst().orElseThrow().substring(7);

        // Restarting gives a new overworld, so level is read again; the old reference belongs to
        // the previous world.
        host.startServer();
        level = host.overworld();
        ServerSubLevel copy = SableBlueprint.place(level, blueprint, new Vec3(0.5, 3, 8));
        // The turret's place in the copy is its offset from the old plot origin added to the new
        // plot origin; with an old origin of (100, 0, 0), a plot position of (104, 1, 2) and a new
        // origin of (300, 0, 0), the lookup goes to (304, 1, 2).
        CustomTurretBlockEntity device = (CustomTurretBlockEntity) level.getBlockEntity(Ships.plotPos(ship, gun).subtract(ship.getPlot().getOrigin()).offset(copy.getPlot().getOrigin()));
        WorldObjBlockEntity pasted = (WorldObjBlockEntity) level.getBlockEntity(device.getBlockPos().offset(-2, 0, 0));
        Path installed = CustomDeviceStorage.rootForDeviceType("turret").resolve("_blueprints").resolve(hash);
        assertEquals("_blueprints/" + hash + "/blueprint/gun.obj", device.getDefinition().bones.getFirst().model);
        assertTrue(Files.isRegularFile(installed.resolve("blueprint/noise.png")));
        // The stored package, noise texture included, must be larger than 24000 bytes, so sending
        // it takes more than one chunk.
        assertTrue(BlueprintCustomSavedData.get(level).get(hash).length > 24000, "sent in more than one chunk");
        assertNotEquals(anchor.assetId(), pasted.assetId());
        assertNotNull(WorldObjSavedData.get(level).entry(pasted.assetId()));
        host.tick(8);
        List<String> drawn = drawnTypes(host);
        assertTrue(drawn.stream().anyMatch(type -> type.contains("vsie:world_obj/session_")), drawn.toString());
        assertTrue(drawn.stream().anyMatch(type -> type.contains("vsie:custom_device/texture_")), "the device is drawn with its installed texture: " + drawn);

        // A client without the package: the device is not drawn, so it asks the server and is drawn once it is in.
        try (Stream<Path> files = Files.walk(installed)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // Right after the deletion, the device has no texture to draw with.
        assertTrue(drawnTypes(host).stream().noneMatch(type -> type.contains("vsie:custom_device/texture_")));
        // Six ticks give the client time to ask the server and install the package again,
        // projectile mesh included.
        host.tick(6);
        assertTrue(Files.isRegularFile(installed.resolve("projectile_assets/blueprint/shell.obj")));
        drawn = drawnTypes(host);
        assertTrue(drawn.stream().anyMatch(type -> type.contains("vsie:custom_device/texture_")), drawn.toString());
    }

    /** The render types a new frame draws vertices in. */
    private static List<String> drawnTypes(Host host) {
        // The first drain throws away batches from earlier frames, so the second drain holds only
        // what this frame drew.
        host.client().renderBuffers().bufferSource().drainDrawn();
        host.renderFrame(1.0F);
        // Batches that were opened but got no vertices are left out, so a type counts only when
        // something was drawn in it.
        return host.client().renderBuffers().bufferSource().drainDrawn().stream()
                .filter(batch -> !batch.getValue().vertices().isEmpty()).map(batch -> batch.getKey().name()).toList();
    }
}
