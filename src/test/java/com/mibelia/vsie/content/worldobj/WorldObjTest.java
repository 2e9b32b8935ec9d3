/*
 * Drives the World OBJ tool end to end through a hosted server and client. It covers selecting a
 * region by clicks, capturing it into one anchor block entity, editing and importing bones, saving
 * and reloading, mirroring with the symmetry wand, ship mass, region export and the capture
 * fingerprint. world sets up the stone region and puts the tool in a hand, and capture must follow
 * it because it clicks the corners that world filled. Every interaction goes through click, which
 * waits 8 ticks so server replies arrive before asserting. lastMessage reads the newest chat line
 * the server player received.
 */
package com.mibelia.vsie.content.worldobj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.aeroie_custom.client.WorldObjEditorScreen;
import com.mibelia.vsie.content.aeroie_custom.export.RegionExportSelection;
import com.mibelia.vsie.content.aeroie_custom.export.client.RegionObjExporter;
import com.mibelia.vsie.registries.vsieBlocks;
import com.mibelia.vsie.registries.vsieItems;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;
import dev.ryanhcode.sable.physics.chunk.VoxelNeighborhoodState;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntBinaryOperator;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Ships;

public class WorldObjTest {
    /**
     * MIN and MAX are opposite corners of the 2x2x2 test region; world leaves MAX as air, so seven
     * cells are stone.
     */
    static final BlockPos MIN = new BlockPos(2, 1, 2), MAX = new BlockPos(3, 2, 3);

    /** A right click on the block with the item in the hand, and the ticks the round trip takes. */
    public static void click(Host host, InteractionHand hand, BlockPos pos) {
        // The hit is on the top face at the block's centre, sent through the client's game mode as
        // a player's click would be.
        host.client().gameMode.useItemOn(host.client().player, hand, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        host.tick(8);
    }

    static String lastMessage(Host host) {
        // getLast throws when no message has arrived, so callers only use this after an action
        // that replies.
        List<Component> messages = host.player().getMessages();
        return messages.getLast().getString();
    }

    /** A fresh world with a 2x2x2 region of stone (one cell air) and the World OBJ tool in the hand. */
    public static Host world(InteractionHand toolHand) {
        Host host = Host.get();
        host.startServer();
        // betweenClosed includes both corners, giving the eight cells of the region.
        for (BlockPos pos : BlockPos.betweenClosed(MIN, MAX))
            if (!pos.equals(MAX)) host.overworld().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        host.player().setItemInHand(toolHand, new ItemStack(vsieItems.WORLD_OBJ_TOOL.get()));
        // The tick lets the held item reach the client before the first click.
        host.tick(1);
        return host;
    }

    /** Selects the region and captures it with the anchor at its minimum corner. */
    public static WorldObjBlockEntity capture(Host host) {
        return capture(host, InteractionHand.MAIN_HAND);
    }

    static WorldObjBlockEntity capture(Host host, InteractionHand hand) {
        // The first two clicks select the corners; clicking the first corner again with a complete
        // selection captures, leaving the anchor at MIN.
        click(host, hand, MIN);
        click(host, hand, MAX);
        click(host, hand, MIN);
        // assertInstanceOf returns the cast block entity, so the test fails here if no anchor was
        // made.
        return assertInstanceOf(WorldObjBlockEntity.class, host.overworld().getBlockEntity(MIN));
    }

    @Test
    void selectThenCaptureIntoOneAnchor() {
        Host host = world(InteractionHand.MAIN_HAND);
        ServerLevel level = host.overworld();
        Minecraft mc = host.client();
        ItemStack tool = host.player().getMainHandItem();
        click(host, InteractionHand.MAIN_HAND, MIN);
        click(host, InteractionHand.MAIN_HAND, MAX);
        // Volume 8 is the whole 2x2x2 box from MIN to MAX, counting the air cell.
        assertEquals(8, RegionExportSelection.complete(tool).orElseThrow().volume());
        // Sneak-clicking clears the selection; the flag is reset at once so later clicks select
        // again.
        host.player().setShiftKeyDown(true);
        click(host, InteractionHand.MAIN_HAND, MIN);
        host.player().setShiftKeyDown(false);
        assertTrue(RegionExportSelection.first(tool).isEmpty(), "sneaking clears the selection");
        click(host, InteractionHand.MAIN_HAND, MIN);
        click(host, InteractionHand.MAIN_HAND, MAX);

        // The client sees another block than the server: the fingerprints differ and nothing changes.
        mc.level.setBlock(MIN.above(), Blocks.AIR.defaultBlockState(), 3);
        click(host, InteractionHand.MAIN_HAND, MIN);
        assertEquals("World OBJ failed: Selection changed or capture expired; source blocks were kept", lastMessage(host));
        assertEquals(Blocks.STONE, level.getBlockState(MIN.above()).getBlock());
        assertEquals(Blocks.STONE, level.getBlockState(MIN).getBlock());

        // Restores the client's copy so later captures match again.
        mc.level.setBlock(MIN.above(), Blocks.STONE.defaultBlockState(), 3);
        // In adventure mode a click on a block gives nothing.
        host.player().setGameMode(GameType.ADVENTURE);
        // The message count before the click; an unchanged count shows no reply was sent.
        int messages = host.player().getMessages().size();
        click(host, InteractionHand.MAIN_HAND, MIN);
        assertEquals(messages, host.player().getMessages().size());
        // Put in adventure mode while the client captures: the player may not build, so the upload is refused.
        host.player().setGameMode(GameType.SURVIVAL);
        // Sent without click so the loop below can stop as soon as the client reports capturing,
        // before the upload reaches the server.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(MIN), Direction.UP, MIN, false));
        // Waits at most 8 ticks for the progress message.
        for (int tick = 0; tick < 8 && !lastMessage(host).equals("Capturing the selection..."); tick++) host.tick(1);
        assertEquals("Capturing the selection...", lastMessage(host));
        // Switching to adventure now means the upload arrives from a player who may not build; the
        // refusal comes back as the size-limit message.
        host.player().setGameMode(GameType.ADVENTURE);
        host.tick(8);
        assertEquals("World OBJ failed: Select at most 4096 nearby blocks, with each edge at most 64 blocks", lastMessage(host));
        assertEquals(Blocks.STONE, level.getBlockState(MIN.above()).getBlock());
        host.player().setGameMode(GameType.SURVIVAL);
        // Back in survival the same selection captures: MIN becomes the anchor and every other
        // cell is cleared to air.
        click(host, InteractionHand.MAIN_HAND, MIN);
        WorldObjBlockEntity anchor = assertInstanceOf(WorldObjBlockEntity.class, level.getBlockEntity(MIN));
        for (BlockPos pos : BlockPos.betweenClosed(MIN, MAX))
            if (!pos.equals(MIN)) assertTrue(level.getBlockState(pos).isAir(), pos.toShortString());
        WorldObjBone structure = anchor.bones().getFirst();
        assertEquals("structure", structure.name());
        // Bounds are min x, y, z then max x, y, z from the anchor corner; the seven stones span
        // the full 2x2x2 box.
        assertArrayEquals(new float[] {0, 0, 0, 2, 2, 2}, structure.bounds());
        // The mesh is stored in the world's saved data under the anchor's asset id.
        assertNotNull(WorldObjSavedData.get(level).entry(anchor.assetId()));
        assertTrue(RegionExportSelection.first(tool).isEmpty());
        assertInstanceOf(WorldObjEditorScreen.class, mc.screen, "the editor opens on the new anchor");
    }

    /** Replaces the text of the editor's transform field (pivot x, y, z, scale x, ... rotation z). */
    static void typeField(Screen editor, int field, String text) {
        // Fields sit in a grid of three columns 59 pixels apart and rows 38 apart, starting 181
        // pixels left of the right edge. Field 4 is column 1, row 1: x = width - 122, y = 92;
        // field 9 is column 0, row 3: x = width - 181, y = 168.
        CustomDeviceEditorTest.type(editor, editor.width - 196 + 15 + field % 3 * 59, 54 + field / 3 * 38, text);
    }

    /** part.obj in the components folder: a red and a blue quad, each material with its own PNG through part.mtl. */
    static void writePart() throws IOException {
        // Files go where the editor's part list reads components from, so addPart finds part.obj.
        Path folder = CustomDeviceStorage.rootForDeviceType("components");
        Files.createDirectories(folder);
        // The two quads share the four vertices in opposite winding; each face uses vt 1 on its
        // first two corners and vt 2 on the last two, so its UVs span (0,0) to (1,1).
        Files.writeString(folder.resolve("part.obj"), """
                mtllib part.mtl
                v 0 0 0
                v 1 0 0
                v 1 1 0
                v 0 1 0
                vt 0 0
                vt 1 1
                usemtl red
                f 1/1 2/1 3/2 4/2
                usemtl blue
                f 4/1 3/1 2/2 1/2
                """);
        Files.writeString(folder.resolve("part.mtl"), "newmtl red\nmap_Kd red.png\nnewmtl blue\nmap_Kd blue.png\n");
        // Each PNG is 2x2 and filled with one opaque ARGB colour, so any pixel a face maps to
        // shows that colour.
        for (var colour : Map.of("red", 0xFFFF0000, "blue", 0xFF0000FF).entrySet()) {
            BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
            // i % 2 and i / 2 walk the four pixels: (0,0), (1,0), (0,1), (1,1).
            for (int i = 0; i < 4; i++) image.setRGB(i % 2, i / 2, colour.getValue());
            ImageIO.write(image, "png", folder.resolve(colour.getKey() + ".png").toFile());
        }
    }

    /** In the open editor: Add Part, pick part.obj. */
    static void addPart(Host host) {
        Screen editor = host.client().screen;
        // The Add Part button sits at x 10, 78 pixels above the screen's bottom edge.
        editor.mouseClicked(10, editor.height - 78, 0);
        // Picks the file by its label in the list that opens.
        CustomDeviceEditorTest.click(host, "part.obj");
        host.tick(8);
    }

    @Test
    void editorShowsBonesSendsTransformsAndDeletesBones() throws IOException {
        Host host = world(InteractionHand.MAIN_HAND);
        WorldObjBlockEntity anchor = capture(host);
        // Closes the editor that capture opened, so the next click must reopen it.
        host.client().setScreen(null);
        click(host, InteractionHand.MAIN_HAND, MIN);
        Screen editor = assertInstanceOf(WorldObjEditorScreen.class, host.client().screen, "right-clicking the anchor opens it");
        // Selects the structure bone so the transform fields edit it.
        CustomDeviceEditorTest.click(host, "structure");
        typeField(editor, 0, "1.5");
        typeField(editor, 4, "2");
        typeField(editor, 8, "0.25");
        typeField(editor, 9, "90");
        // 8 ticks let the edits reach the server's block entity.
        host.tick(8);
        // Unedited fields keep their defaults, 1 for scale and 0 elsewhere; field 8 becomes 0.25
        // and field 9, rotation x, 90.
        assertEquals(new WorldObjTransform(1.5f, 1, 1, 1, 2, 1, 0, 0, 0.25f, 90, 0, 0), anchor.bones().getFirst().transform());
        CompoundTag saved = anchor.saveWithFullMetadata(host.overworld().registryAccess());
        // Field 9 is saved as T9 in the first compound of the Bones list; 10 is the NBT compound
        // type id.
        assertEquals(90, saved.getList("Bones", 10).getCompound(0).getFloat("T9"));
        typeField(editor, 4, "100");
        host.tick(8);
        // 100 is past the scale limit of 64 checked in the last test, so the bone keeps scale y 2.
        assertEquals(2, anchor.bones().getFirst().transform().sy(), "an out-of-range scale is not sent");

        writePart();
        addPart(host);
        // The part becomes the second bone, after structure.
        assertEquals(2, anchor.bones().size());
        UUID part = anchor.bones().getLast().asset();
        // The new bone is selected; Delete removes it and its stored mesh.
        editor.mouseClicked(10, editor.height - 30, 0);
        host.tick(8);
        assertEquals(List.of("structure"), anchor.bones().stream().map(WorldObjBone::name).toList());
        // Deleting a bone also removes its asset entry from the saved data.
        assertNull(WorldObjSavedData.get(host.overworld()).entry(part));
    }

    @Test
    void partImportPacksTexturesIntoAnAtlasAndAddsBonesUpTo32() throws IOException {
        Host host = world(InteractionHand.MAIN_HAND);
        WorldObjBlockEntity anchor = capture(host);
        writePart();
        addPart(host);
        WorldObjBone bone = anchor.bones().getLast();
        assertEquals("part", bone.name());
        // The quad lies in the plane z = 0, so the bounds are flat in z.
        assertArrayEquals(new float[] {0, 0, 0, 1, 1, 0}, bone.bounds());
        // The entry's bundle decodes to the OBJ text and one PNG atlas holding both source
        // textures.
        WorldObjAsset asset = WorldObjAsset.decode(WorldObjSavedData.get(host.overworld()).entry(bone.asset()).bundle());
        BufferedImage atlas = ImageIO.read(new ByteArrayInputStream(asset.png()));
        // Each face samples only its own colour, so red and blue were packed into the atlas
        // without overlapping.
        assertEquals(List.of(Set.of(0xFFFF0000), Set.of(0xFF0000FF)), faceColours(asset.obj(), atlas.getWidth(), atlas::getRGB));
        while (anchor.bones().size() < 32) addPart(host);
        addPart(host);
        assertEquals(32, anchor.bones().size());
        assertEquals("World OBJ failed: At most 32 flat mesh bones are allowed", lastMessage(host));
    }

    /** The colours each face of the OBJ shows at its corners, read by pixel from a square atlas of that width. */
    static List<Set<Integer>> faceColours(String obj, int width, IntBinaryOperator pixel) {
        // UV lines in file order, so OBJ's 1-based vt index minus one picks one; uv[1] is u and
        // uv[2] is v.
        List<String[]> uvs = obj.lines().filter(line -> line.startsWith("vt ")).map(line -> line.split(" ")).toList();
        // Each face's corners after "f " are v/vt pairs; a set with one colour shows the face
        // reads from a single texture.
        return obj.lines().filter(line -> line.startsWith("f ")).map(face -> Arrays.stream(face.substring(2).split(" ")).map(corner -> {
            String[] uv = uvs.get(Integer.parseInt(corner.split("/")[1]) - 1);
            // v is flipped because OBJ puts v = 0 at the bottom while image rows start at the top;
            // u = 1 gives x = width and is clamped to the last pixel. With width 2 and vt 1 1, x =
            // 2 becomes 1 and y = 0.
            int x = (int) (Float.parseFloat(uv[1]) * width), y = (int) ((1 - Float.parseFloat(uv[2])) * width);
            return pixel.applyAsInt(Math.min(x, width - 1), Math.min(y, width - 1));
        }).collect(Collectors.toSet())).toList();
    }

    /** The texture a frame drew the anchor's mesh with, and how many vertices. */
    static Map.Entry<String, Integer> drawnMesh(Host host) {
        // Discards batches left from earlier frames so only this frame's are read.
        host.client().renderBuffers().bufferSource().drainDrawn();
        host.renderFrame(1.0F);
        for (Map.Entry<RenderType, BufferBuilder> batch : host.client().renderBuffers().bufferSource().drainDrawn())
            if (batch.getKey().name().contains("vsie:world_obj/session_"))
                return Map.entry(batch.getKey().name().replaceAll(".*\\[(.*)\\]", "$1"), batch.getValue().vertices().size());
        // null means the frame drew no anchor mesh.
        return null;
    }

    @Test
    void anchorSurvivesSaveAndLoadRendersForAClientWithoutItsAssetAndBreakingFreesIt() throws InterruptedException {
        Host host = world(InteractionHand.MAIN_HAND);
        Path world = host.server().getWorldPath();
        // The anchor's full NBT is kept to rebuild it after the restart.
        CompoundTag saved = capture(host).saveWithFullMetadata(host.overworld().registryAccess());
        host.stopServer();
        // The server answers a player's request for one asset at most every 5 seconds.
        Thread.sleep(5_100);
        // The stand-in keeps no chunks on disk: the anchor is put back from its save, the assets come from the world's data.
        host.startServer(world);
        // Restarting from the same world folder keeps WorldObjSavedData, so the asset is still
        // there.
        ServerLevel level = host.overworld();
        level.setBlockAndUpdate(MIN, vsieBlocks.WORLD_OBJ_BLOCK.getDefaultState());
        // Loading the saved NBT restores the asset id and bones; sendBlockUpdated then pushes the
        // block entity to the client.
        level.getBlockEntity(MIN).loadWithComponents(saved, level.registryAccess());
        level.sendBlockUpdated(MIN, level.getBlockState(MIN), level.getBlockState(MIN), 3);
        host.tick(2);
        // Two ticks are too few for the asset request to be answered, so no mesh is drawn yet.
        assertNull(drawnMesh(host), "the rejoined client has no asset yet and asks for it");
        host.tick(8);
        Map.Entry<String, Integer> mesh = drawnMesh(host);
        assertNotNull(mesh);
        // The vertex count is positive and a multiple of 4, whole quads.
        assertTrue(mesh.getValue() > 0 && mesh.getValue() % 4 == 0);
        UUID asset = ((WorldObjBlockEntity) level.getBlockEntity(MIN)).assetId();
        assertEquals(saved.getUUID("Asset"), asset);

        // Breaking the anchor deletes its asset from the saved data, and the client releases the
        // texture it drew with.
        assertTrue(host.player().gameMode.destroyBlock(MIN));
        host.tick(8);
        assertNull(WorldObjSavedData.get(level).entry(asset));
        assertNull(host.client().getTextureManager().getTexture(ResourceLocation.parse(mesh.getKey())));
    }

    @Test
    void symmetryModeCopiesTheAnchorToTheWandsMirrorImage() {
        Host host = world(InteractionHand.OFF_HAND);
        // The wand goes in the main hand while the tool stays in the off hand.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WAND_OF_SYMMETRY.get()));
        host.tick(1);
        WorldObjBlockEntity source = capture(host, InteractionHand.OFF_HAND);
        host.client().setScreen(null);
        // The wand's mirror plane runs through z = 5.5; the anchor at z = 2 is mirrored to z = 8.
        click(host, InteractionHand.MAIN_HAND, new BlockPos(2, 1, 5));
        // Sneaking while using the tool in the air toggles symmetry mode on the off-hand stack.
        host.player().setShiftKeyDown(true);
        host.client().gameMode.useItem(host.client().player, InteractionHand.OFF_HAND);
        host.tick(8);
        host.player().setShiftKeyDown(false);
        assertTrue(WorldObjToolItem.symmetryMode(host.player().getOffhandItem()));
        // With symmetry on, clicking the anchor copies it: cell z 2 has centre 2.5, reflected in
        // 5.5 gives 8.5, cell 8.
        click(host, InteractionHand.OFF_HAND, MIN);
        assertEquals("Placed 1 mirrored copies", lastMessage(host));
        WorldObjBlockEntity copy = assertInstanceOf(WorldObjBlockEntity.class, host.overworld().getBlockEntity(new BlockPos(2, 1, 8)));
        assertNotNull(WorldObjSavedData.get(host.overworld()).entry(copy.assetId()));
        // The copy gets its own asset entry instead of sharing the source's.
        assertTrue(!copy.assetId().equals(source.assetId()));
        float[] bounds = copy.bones().getFirst().bounds();
        // Source bounds z 0 to 2 become -2 to 0 after the reflection.
        assertArrayEquals(new float[] {-2, 0}, new float[] {bounds[2], bounds[5]}, "the mesh is mirrored in z");
        // The wand stays enabled after the copy.
        assertEquals(Boolean.TRUE, host.player().getMainHandItem().get(AllDataComponents.SYMMETRY_WAND_ENABLE));
    }

    @Test
    void anchorOnAShipWeighsOneAndIsSolid() {
        Host host = Host.get();
        host.startServer();
        ServerLevel level = host.overworld();
        level.setBlockAndUpdate(new BlockPos(0, 10, 3), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 11, 3), vsieBlocks.WORLD_OBJ_BLOCK.getDefaultState());
        // The stone and the anchor above it are assembled into one ship; a mass of 2.0 is one per
        // block.
        ServerSubLevel ship = Ships.assemble(level, new BlockPos(0, 10, 3), new BlockPos(0, 11, 3), "Float");
        assertEquals(2.0, ship.getMass(), 1e-9);
        // plotPos maps the world position to where the block lies in the ship's plot, where
        // solidity is checked.
        BlockPos anchor = Ships.plotPos(ship, new BlockPos(0, 11, 3));
        assertTrue(VoxelNeighborhoodState.isSolid(level, anchor, level.getBlockState(anchor)));
    }

    @Test
    void regionExportToolWritesTheRegionAsAComponentInItsMapColoursAndCaptureDrawsThem() throws IOException {
        Host host = world(InteractionHand.MAIN_HAND);
        // Dirt at MIN for a known map colour, and a custom decoration at MAX that has no block
        // model.
        host.overworld().setBlockAndUpdate(MIN, Blocks.DIRT.defaultBlockState());
        host.overworld().setBlockAndUpdate(MAX, vsieBlocks.CUSTOM_DECORATION_BLOCK.get().defaultBlockState());
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vsieItems.REGION_OBJ_EXPORT_TOOL.get()));
        host.tick(1);
        click(host, InteractionHand.MAIN_HAND, MIN);
        click(host, InteractionHand.MAIN_HAND, MAX);
        // Using the export tool in the air with a complete selection writes the files.
        host.client().gameMode.useItem(host.client().player, InteractionHand.MAIN_HAND);
        host.tick(8);
        // Output files are named after the selection's minimum corner.
        Path obj = CustomDeviceStorage.rootForDeviceType("components").resolve("region_2_1_2.obj");
        // Bundling the two files and decoding them again yields the mesh bounds.
        WorldObjAsset exported = WorldObjAsset.decode(new WorldObjAsset(Files.readString(obj), Files.readAllBytes(obj.resolveSibling("region_2_1_2.png"))).encode());
        // The bounds cover the full 2x2x2 box.
        assertArrayEquals(new float[] {0, 0, 0, 2, 2, 2}, exported.bounds());
        assertTrue(RegionExportSelection.first(host.player().getMainHandItem()).isEmpty(), "the server cleared the selection");
        // Dirt shows its map colour 0x976D4D; the device has no block model, so no face has the empty map colour (black).
        BufferedImage png = ImageIO.read(obj.resolveSibling("region_2_1_2.png").toFile());
        List<Set<Integer>> colours = faceColours(exported.obj(), png.getWidth(), png::getRGB);
        assertTrue(colours.contains(Set.of(0xFF976D4D)) && !colours.contains(Set.of(0xFF000000)), colours.toString());

        // MAX is removed before capture, so the captured mesh holds only stone and dirt.
        host.overworld().removeBlock(MAX, false);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vsieItems.WORLD_OBJ_TOOL.get()));
        host.tick(1);
        WorldObjAsset captured = WorldObjAsset.decode(WorldObjSavedData.get(host.overworld()).entry(capture(host).assetId()).bundle());
        // The texture behind the drawn mesh is read back from the client's dynamic texture.
        NativeImage texture = ((DynamicTexture) host.client().getTextureManager().getTexture(ResourceLocation.parse(drawnMesh(host).getKey()))).getPixels();
        // getPixelRGBA returns ABGR, so dirt's 0xFF976D4D reads as 0xFF4D6D97 with red and blue
        // swapped.
        assertTrue(faceColours(captured.obj(), texture.getWidth(), texture::getPixelRGBA).contains(Set.of(0xFF4D6D97)), "the texture holds ABGR");
    }

    @Test
    void captureFingerprintFoldsEveryCellYThenZThenXAndTransformsStayInRange() throws IOException {
        Host host = Host.get();
        host.startServer();
        ServerLevel level = host.overworld();
        // Only (3,1,2) is stone; the other three cells of the selection are air.
        level.setBlockAndUpdate(new BlockPos(3, 1, 2), Blocks.STONE.defaultBlockState());
        host.tick(1);
        // Corners are given max first; the selection still spans x 2 to 3, y 1 to 2, z 2.
        RegionExportSelection selection = new RegionExportSelection(level.dimension().location(), new BlockPos(3, 2, 2), new BlockPos(2, 1, 2));
        RegionObjExporter.LocalExport export = RegionObjExporter.captureLocal(host.client().level, selection);
        long expected = WorldObjAsset.HASH_SEED;
        BlockState air = Blocks.AIR.defaultBlockState();
        // Traced order, y outermost then z then x: (2,1,2) air, (3,1,2) stone, (2,2,2) air,
        // (3,2,2) air.
        for (BlockState state : List.of(air, Blocks.STONE.defaultBlockState(), air, air)) expected = WorldObjAsset.appendState(expected, Block.getId(state));
        assertEquals(expected, export.fingerprint());
        // Bounds cover only the stone cell, measured from the minimum corner (2,1,2): x 1 to 2, y
        // 0 to 1, z 0 to 1.
        assertArrayEquals(new float[] {1, 0, 0, 2, 1, 1}, WorldObjAsset.decode(export.bundle()).bounds());

        // Twelve values at the edges of their ranges, all accepted: scale 0.01 to 64, indices 6
        // and 7 at plus or minus 256, rotations at plus or minus 36,000.
        float[] limits = {0, 0, 0, 0.01f, 64, 1, 256, -256, 0, 36_000, -36_000, 0};
        assertEquals(new WorldObjTransform(0, 0, 0, 0.01f, 64, 1, 256, -256, 0, 36_000, -36_000, 0), WorldObjTransform.from(limits));
        // An array of eleven values is rejected; twelve are needed.
        assertThrows(IllegalArgumentException.class, () -> WorldObjTransform.from(new float[11]));
        // Each pair is an index and either NaN or a value just past that index's limit; every one
        // must be rejected.
        for (float[] change : new float[][] {{0, Float.NaN}, {3, 0.009f}, {4, 64.5f}, {6, 256.5f}, {1, -257}, {10, -36_001}}) {
            float[] values = limits.clone();
            values[(int) change[0]] = change[1];
            assertThrows(IllegalArgumentException.class, () -> WorldObjTransform.from(values), Arrays.toString(change));
        }
    }
}
