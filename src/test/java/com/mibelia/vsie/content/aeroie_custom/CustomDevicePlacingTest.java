/*
 * Drives the custom device placer end to end in a hosted world. A turret definition with a
 * one-triangle OBJ mesh is saved, chosen on the client through the selector screen, and then
 * placed on every face of a stone support on the server. A client frame is rendered and its
 * vertices are matched against each block's mount pose, and the placer's cell outlines are
 * counted. A GeckoLib import is then placed the same way to check that a bone point lands where
 * the mount pose puts it. drawn is the shared helper that renders one frame and returns the
 * world-space vertices of one render type.
 */
package com.mibelia.vsie.content.aeroie_custom;

import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.click;
import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.frame;
import static com.mibelia.vsie.content.thruster.ThrusterTest.useOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceMeshRenderer;
import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceSelectorScreen;
import com.mibelia.vsie.registries.vsieBlocks;
import com.mibelia.vsie.registries.vsieItems;
import com.mibelia.vsie.utility.ItemStackNbt;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;

public class CustomDevicePlacingTest extends HostedWorld {
    /** A saved OBJ turret whose one mesh is on disk. */
    static CustomDeviceDefinition objTurret() throws IOException {
        Path mesh = CustomDeviceStorage.resolveResource("turret", "placing/base.obj");
        Files.createDirectories(mesh.getParent());
        // These three vertices, (0,0,0), (1,0,0) and (0,1,0), are the same corners that the render
        // check later moves through the mount pose and looks for among the drawn vertices.
        Files.writeString(mesh, "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        CustomDeviceDefinition definition = CustomDeviceDefinition.createNew("placer_gun", "turret");
        definition.name = "Placer Gun";
        definition.bones.getFirst().model = "placing/base.obj";
        CustomDeviceStorage.saveDefinition(definition, "placing", "placer_gun");
        return definition;
    }

    @Test
    void placerChoosesASavedDefinitionAndPlacesItOnEachFace() throws IOException {
        Minecraft mc = host.client();
        ServerLevel level = host.overworld();
        ServerPlayer player = host.player();
        objTurret();
        BlockPos support = new BlockPos(3, 30, 3);
        level.setBlockAndUpdate(support, Blocks.STONE.defaultBlockState());
        // The placer goes into both the server player's hand and the client player's hand. The
        // choice is made through the client's useItem, while placement goes through the server's
        // useOn.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vsieItems.CUSTOM_DEVICE_PLACER.get()));
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vsieItems.CUSTOM_DEVICE_PLACER.get()));
        assertEquals(InteractionResult.FAIL, useOn(player, support, Direction.UP), "nothing chosen yet");

        // Using the placer in the air on the client opens the selector. The selector lists the
        // saved folder and the named definition under their device type.
        assertEquals(InteractionResult.SUCCESS, mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND));
        assertInstanceOf(CustomDeviceSelectorScreen.class, mc.screen);
        assertTrue(frame(host).containsAll(List.of("[Turret] placing", "[Turret] Placer Gun")));
        // Clicking an entry closes the screen. Two ticks let the choice reach the server player's
        // stack, where SELECTED holds the definition as JSON; it is parsed back here to check its
        // id.
        click(host, "[Turret] Placer Gun");
        assertNull(mc.screen);
        host.tick(2);
        assertEquals("placer_gun", CustomDeviceDefinition.fromJson(ItemStackNbt.getOrCreate(player.getMainHandItem())
                .getString(CustomDevicePlacerItem.SELECTED)).id);

        // Each of the six faces puts a turret in the neighbouring cell. The turret faces back
        // toward the support (the opposite of the clicked face), and its block entity carries the
        // chosen definition.
        for (Direction face : Direction.values()) {
            assertEquals(InteractionResult.CONSUME, useOn(player, support, face));
            BlockPos pos = support.relative(face);
            assertEquals(vsieBlocks.CUSTOM_TURRET_BLOCK.get(), level.getBlockState(pos).getBlock());
            assertEquals(face.getOpposite(), level.getBlockState(pos).getValue(BlockStateProperties.FACING));
            assertEquals("placer_gun", ((CustomTurretBlockEntity) level.getBlockEntity(pos)).getDefinition().id);
        }
        // One tick lets the six block entities reach the client level before the frame is drawn.
        host.tick(1);
        // The mesh has no texture of its own, so its vertices are looked for in the cutout render
        // type keyed by the renderer's fallback texture.
        List<Vector3f> drawn = drawn(host, "entity_cutout_no_cull[" + CustomDeviceMeshRenderer.FALLBACK_TEXTURE + "]");
        for (Direction face : Direction.values()) {
            CustomDeviceDefinition definition = ((CustomTurretBlockEntity) mc.level.getBlockEntity(support.relative(face))).getDefinition();
            assertEquals("Placer Gun", definition.name);
            Matrix4f pose = CustomDevicePointTransform.mountPose(definition, face.getOpposite().getName());
            for (Vector3f corner : List.of(new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0))) {
                // Each corner goes through the mount pose for that facing and is then offset by
                // the block's cell origin. For the UP face the block sits at (3,31,3), so the
                // origin corner is expected at pose·(0,0,0) + (3,31,3), matched within 1e-4.
                Vector3f expected = pose.transformPosition(corner).add(support.relative(face).getX(), support.relative(face).getY(), support.relative(face).getZ());
                assertTrue(drawn.stream().anyMatch(v -> v.distance(expected) < 1e-4f), face + " " + expected);
            }
        }
        // There are six placed cells with 24 line vertices each, which fits a box's 12 edges drawn
        // as two-vertex lines.
        assertEquals(6 * 24, drawn(host, "lines").size(), "the cells are outlined while the placer is held");

        // A second definition is imported from a generated GeckoLib model with a turret, cannon,
        // firepoint bone chain. It is saved in the same folder so the selector lists it too.
        CustomDeviceModelTest.geckoFiles("turret", "placing_gecko", true, CustomDeviceModelTest.bone("turret", null),
                CustomDeviceModelTest.bone("cannon", "turret"), CustomDeviceModelTest.bone("firepoint", "cannon"));
        CustomDeviceStorage.saveDefinition(CustomGeckoAsset.importModel("turret", "placing_gecko", "geckolib/placing_gecko.geo.json",
                "geckolib/placing_gecko.png"), "placing", "placing_gecko");
        // The placer is still in the client hand, so using it reopens the selector. Picking the
        // new entry replaces SELECTED after two ticks.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        click(host, "[Turret] placing_gecko");
        host.tick(2);
        // A separate support five blocks south keeps the new turret clear of the six cells placed
        // above.
        BlockPos wall = new BlockPos(3, 30, 8);
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        // Clicking the north face puts the turret at wall.north() facing south, which is why the
        // mount pose below is asked for "south".
        assertEquals(InteractionResult.CONSUME, useOn(player, wall, Direction.NORTH));
        // Emptying the client hand stops the outlines, so the next frame draws no line vertices.
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick(1);
        assertTrue(drawn(host, "lines").isEmpty());
        CustomTurretBlockEntity gecko = (CustomTurretBlockEntity) mc.level.getBlockEntity(wall.north());
        // The expected muzzle is (0, 0.375, -0.5) taken through the south mount pose. It is
        // compared with the renderer's position for the bone point "firepoint1".
        Vector3f muzzle = CustomDevicePointTransform.mountPose(gecko.getDefinition(), "south").transformPosition(new Vector3f(0, 0.375f, -0.5f));
        assertTrue(muzzle.distance(CustomDeviceMeshRenderer.point(gecko, "firepoint1")) < 1e-4f, muzzle + " " + CustomDeviceMeshRenderer.point(gecko, "firepoint1"));
    }

    /** The world positions of the vertices a new frame draws in the render type. */
    public static List<Vector3f> drawn(Host host, String renderType) {
        // Anything already buffered is drained first, so only the vertices of the frame rendered
        // next are returned.
        MultiBufferSource.BufferSource buffers = host.client().renderBuffers().bufferSource();
        buffers.drainDrawn();
        host.renderFrame(1.0F);
        // Drawn vertices are relative to the camera, so the camera position is added back to give
        // world coordinates. The vertices of every entry whose render type name matches exactly
        // are flattened into one list.
        Vec3 camera = host.client().gameRenderer.getMainCamera().getPosition();
        return buffers.drainDrawn().stream().filter(entry -> entry.getKey().name().equals(renderType))
                .flatMap(entry -> entry.getValue().vertices().stream())
                .map(v -> new Vector3f((float) (v.x + camera.x), (float) (v.y + camera.y), (float) (v.z + camera.z))).toList();
    }
}
