/*
 * Checks the authoring tool wheel. Holding its key opens a radial screen, and releasing the key
 * over a sector swaps the held item on both server and client. Each tool keeps its own stored
 * selection across swaps. pick drives the wheel by aiming the mouse at a sector and releasing.
 * wheelStaysShut checks that the key does nothing in spectator mode or while riding a control seat
 * mount.
 */
package com.mibelia.vsie.content.aeroie_custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.aeroie_custom.client.CustomToolWheelScreen;
import com.mibelia.vsie.content.aeroie_custom.export.RegionExportSelection;
import com.mibelia.vsie.content.controlseat.entity.ControlSeatMountEntity;
import com.mibelia.vsie.content.worldobj.WorldObjTest;
import com.mibelia.vsie.registries.vsieEntityTypes;
import com.mibelia.vsie.registries.vsieItems;
import com.mibelia.vsie.registries.vsieKeyMappings;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.Host;

class CustomToolWheelTest extends HostedWorld {
    /** Holds the wheel key, aims at the mode's sector (0 straight up, then clockwise) and lets go. */
    static void pick(Host host, int mode) {
        // One tick with the key held must be enough to open the wheel screen.
        Minecraft mc = host.client();
        vsieKeyMappings.KEY_AUTHORING_WHEEL.setDown(true);
        host.tick(1);
        CustomToolWheelScreen wheel = assertInstanceOf(CustomToolWheelScreen.class, mc.screen);
        // Five sectors of 72 degrees start at -90 degrees, which is up because screen y grows
        // downward, and go clockwise. For mode 2 the angle is -90 + 144 = 54 degrees, and the
        // mouse goes 120 pixels from the window centre, below and to the right.
        double angle = -Math.PI / 2 + mode * Math.PI * 2 / 5;
        mc.mouseHandler.setPosition(mc.getWindow().getScreenWidth() / 2.0 + Math.cos(angle) * 120, mc.getWindow().getScreenHeight() / 2.0 + Math.sin(angle) * 120);
        vsieKeyMappings.KEY_AUTHORING_WHEEL.setDown(false);
        // keyReleased is called on the screen directly, and six ticks let the swap reach the
        // server and come back to the client.
        wheel.keyReleased(vsieKeyMappings.KEY_AUTHORING_WHEEL.getKey().getValue(), 0, 0);
        host.tick(6);
    }

    /** The wheel key opens nothing. */
    static void wheelStaysShut(Host host) {
        // A single tick matches what pick needs for the screen to open, so no screen here means
        // the key was ignored.
        vsieKeyMappings.KEY_AUTHORING_WHEEL.setDown(true);
        host.tick(1);
        vsieKeyMappings.KEY_AUTHORING_WHEEL.setDown(false);
        assertNull(host.client().screen);
    }

    @Test
    void wheelSwitchesTheHeldToolOnTheServerAndEachToolKeepsItsState() {
        ServerPlayer player = host.player();
        Minecraft mc = host.client();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(vsieItems.WORLD_OBJ_TOOL.get()));
        host.tick(1);
        assertTrue(mc.player.getMainHandItem().getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).anyMatch("Press G to switch authoring tools"::equals));
        // The world OBJ tool records (5,1,5) as its first corner.
        WorldObjTest.click(host, InteractionHand.MAIN_HAND, new BlockPos(5, 1, 5));

        // Mode 2 leads to the region export tool, whose own first corner starts empty. It then
        // records (7,1,7), and mode 3 swaps back to the world OBJ tool.
        pick(host, 2);
        assertTrue(player.getMainHandItem().is(vsieItems.REGION_OBJ_EXPORT_TOOL.get()));
        assertTrue(mc.player.getMainHandItem().is(vsieItems.REGION_OBJ_EXPORT_TOOL.get()));
        assertTrue(RegionExportSelection.first(player.getMainHandItem()).isEmpty());
        WorldObjTest.click(host, InteractionHand.MAIN_HAND, new BlockPos(7, 1, 7));
        pick(host, 3);
        assertTrue(player.getMainHandItem().is(vsieItems.WORLD_OBJ_TOOL.get()));
        // RegionExportSelection.first reads the first corner from either tool's stack. Each tool
        // still holds its own corner when it is picked again.
        assertEquals(Optional.of(new BlockPos(5, 1, 5)), RegionExportSelection.first(player.getMainHandItem()));
        pick(host, 2);
        assertEquals(Optional.of(new BlockPos(7, 1, 7)), RegionExportSelection.first(player.getMainHandItem()));

        // Spectator mode and riding a control seat mount each keep the wheel shut.
        mc.gameMode.setLocalMode(GameType.SPECTATOR);
        wheelStaysShut(host);
        mc.gameMode.setLocalMode(GameType.SURVIVAL);
        mc.player.startRiding(new ControlSeatMountEntity(vsieEntityTypes.CONTROL_SEAT_MOUNT.get(), mc.level));
        wheelStaysShut(host);
        mc.player.stopRiding();
        // The mouse is reset so later tests start centred.
        mc.mouseHandler.setPosition(0, 0);
    }
}
