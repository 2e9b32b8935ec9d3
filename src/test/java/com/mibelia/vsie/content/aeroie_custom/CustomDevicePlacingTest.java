package com.mibelia.vsie.content.aeroie_custom;

import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.click;
import static com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceSelectorScreen;
import com.mibelia.vsie.registries.vsieBlocks;
import com.mibelia.vsie.registries.vsieItems;
import com.mibelia.vsie.utility.ItemStackNbt;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class CustomDevicePlacingTest {
    /** A saved OBJ turret whose one mesh is on disk. */
    static CustomDeviceDefinition objTurret() throws IOException {
        Path mesh = CustomDeviceStorage.resolveResource("turret", "placing/base.obj");
        Files.createDirectories(mesh.getParent());
        Files.writeString(mesh, "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        CustomDeviceDefinition definition = CustomDeviceDefinition.createNew("placer_gun", "turret");
        definition.name = "Placer Gun";
        definition.bones.getFirst().model = "placing/base.obj";
        CustomDeviceStorage.saveDefinition(definition, "placing", "placer_gun");
        return definition;
    }

    /** The server player right-clicks the face of the block with what it holds. */
    static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    @Test
    void placerChoosesASavedDefinitionAndPlacesItOnEachFace() throws IOException {
        Host host = Host.get();
        host.startServer();
        Minecraft mc = host.client();
        ServerLevel level = host.overworld();
        ServerPlayer player = host.player();
        objTurret();
        BlockPos support = new BlockPos(3, 30, 3);
        level.setBlockAndUpdate(support, Blocks.STONE.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vsieItems.CUSTOM_DEVICE_PLACER.get()));
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vsieItems.CUSTOM_DEVICE_PLACER.get()));
        assertEquals(InteractionResult.FAIL, useOn(player, support, Direction.UP), "nothing chosen yet");

        assertEquals(InteractionResult.SUCCESS, mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND));
        assertInstanceOf(CustomDeviceSelectorScreen.class, mc.screen);
        assertTrue(frame(host).containsAll(List.of("[Turret] placing", "[Turret] Placer Gun")));
        click(host, "[Turret] Placer Gun");
        assertNull(mc.screen);
        host.tick(2);
        assertEquals("placer_gun", CustomDeviceDefinition.fromJson(ItemStackNbt.getOrCreate(player.getMainHandItem())
                .getString(CustomDevicePlacerItem.SELECTED)).id);

        for (Direction face : Direction.values()) {
            assertEquals(InteractionResult.CONSUME, useOn(player, support, face));
            BlockPos pos = support.relative(face);
            assertEquals(vsieBlocks.CUSTOM_TURRET_BLOCK.get(), level.getBlockState(pos).getBlock());
            assertEquals(face.getOpposite(), level.getBlockState(pos).getValue(BlockStateProperties.FACING));
            assertEquals("placer_gun", ((CustomTurretBlockEntity) level.getBlockEntity(pos)).getDefinition().id);
        }
        host.tick(1);
        for (Direction face : Direction.values())
            assertEquals("Placer Gun", ((CustomTurretBlockEntity) mc.level.getBlockEntity(support.relative(face))).getDefinition().name);
    }
}
