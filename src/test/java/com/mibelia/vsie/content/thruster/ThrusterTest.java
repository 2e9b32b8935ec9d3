/*
 * Tests the basic and large thrusters on one-block ships: thrust and fuel use per tick, throttle
 * clamping, the limit typed in their screen, and what each thruster draws in a client frame. It
 * also holds public helpers that other tests use to right-click blocks, open a block's screen,
 * type into it, and either save or have an entry refused. Velocities come from thrust over one
 * 0.05 s tick on a mass of 1, so a velocity gain of v means a thrust of 20·v.
 */
package com.mibelia.vsie.content.thruster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceEditorTest;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterBlockEntity;
import com.mibelia.vsie.content.thruster.client.ThrusterScreen;
import com.mibelia.vsie.registries.vsieBlocks;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.EmptyFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Ships;

public class ThrusterTest extends HostedWorld {
    /**
     * A fluid whose isEmpty override returns false, so the thruster tanks accept stacks of it as
     * fuel.
     */
    public static final Fluid FUEL = new EmptyFluid() {
        @Override
        protected boolean isEmpty() {
            return false;
        }
    };

    /**
     * Holds the assembled ship together with the thruster's block entity and its fuel handler.
     */
    record Placed(ServerSubLevel ship, AbstractThrusterBlockEntity thruster, IFluidHandler tank) {
    }

    /** A ship of the one thruster block, so its push goes through the centre of mass (mass 1). */
    Placed thrusterShip(Block block, BlockPos pos, Direction facing) {
        level.setBlockAndUpdate(pos, block.defaultBlockState().setValue(BlockStateProperties.FACING, facing));
        ServerSubLevel ship = Ships.assemble(level, pos, pos, "Thruster");
        BlockPos plot = Ships.plotPos(ship, pos);
        // The block entity and the fluid capability are read at the plot, not at pos, because
        // assembly moved the block there.
        return new Placed(ship, (AbstractThrusterBlockEntity) level.getBlockEntity(plot),
                level.getCapability(Capabilities.FluidHandler.BLOCK, plot, Direction.UP));
    }

    @Test
    void basicAndLargeThrustersPushTheirShipsAlongTheirFacingWhileTheirTankHoldsFuel() {
        Placed basic = thrusterShip(vsieBlocks.BASIC_THRUSTER.get(), new BlockPos(2, 10, 0), Direction.EAST);
        Placed large = thrusterShip(vsieBlocks.LARGE_THRUSTER.get(), new BlockPos(2, 10, 3), Direction.UP);
        // Offering 1000 mB fills only 200, the tank's size.
        assertEquals(200, basic.tank().fill(new FluidStack(FUEL, 1000), IFluidHandler.FluidAction.EXECUTE));
        basic.thruster().applyThrottleDemand(1.0);
        large.thruster().applyThrottleDemand(1.0);

        host.tick(1);
        // Full thrust over one 0.05 s tick on a mass of 1; the large thruster's tank is empty.
        assertEquals(new Vector3d(1000, 0, 0), basic.ship().getLinearVelocity());
        assertEquals(new Vector3d(), large.ship().getLinearVelocity());
        // A full-throttle tick burns 1 mB in the basic thruster.
        assertEquals(199, basic.tank().getFluidInTank(0).getAmount());
        assertEquals(0f, large.thruster().getRaycastDistance());

        large.tank().fill(new FluidStack(FUEL, 200), IFluidHandler.FluidAction.EXECUTE);
        host.tick(1);
        // The large thruster adds 50,000 in one tick, a thrust of 1,000,000, and burns 60 mB (200
        // to 140).
        assertEquals(new Vector3d(0, 50_000, 0), large.ship().getLinearVelocity());
        assertEquals(140, large.tank().getFluidInTank(0).getAmount());
        // The basic ship has now gained 1000 twice, and its flame has grown for two ticks to 2.
        assertEquals(new Vector3d(2000, 0, 0), basic.ship().getLinearVelocity());
        // The flame grows a tenth of its longest (10) each tick it burns.
        assertEquals(2f, basic.thruster().getRaycastDistance(), 1e-6);
    }

    @Test
    void fuelBurnFollowsTheThrottleAndATankShortOfOneTicksBurnGivesNoThrust() {
        Placed basic = thrusterShip(vsieBlocks.BASIC_THRUSTER.get(), new BlockPos(2, 10, 0), Direction.EAST);
        Placed large = thrusterShip(vsieBlocks.LARGE_THRUSTER.get(), new BlockPos(2, 10, 3), Direction.EAST);
        basic.tank().fill(new FluidStack(FUEL, 200), IFluidHandler.FluidAction.EXECUTE);
        large.tank().fill(new FluidStack(FUEL, 50), IFluidHandler.FluidAction.EXECUTE);
        // applyThrottleDemand returns the throttle it set: 2.0 is clamped to 1.0, NaN becomes 0.0,
        // and 0.5 is kept.
        assertEquals(1.0, basic.thruster().applyThrottleDemand(2.0));
        assertEquals(0.0, basic.thruster().applyThrottleDemand(Double.NaN));
        assertEquals(0.5, basic.thruster().applyThrottleDemand(0.5));
        // The large tank holds 50 mB, enough for exactly one half-throttle tick of 30.
        assertEquals(0.5, large.thruster().applyThrottleDemand(0.5));

        host.tick(1);
        // Half throttle burns half the fuel per throttle, at least 1 mB: 1 for the basic, 30 for the large.
        assertEquals(199, basic.tank().getFluidInTank(0).getAmount());
        // Large: 50 − 30 = 20 mB left, and half of its 50,000 full-tick gain gives 25,000. Basic:
        // half of 1 mB is raised to the 1 mB minimum.
        assertEquals(20, large.tank().getFluidInTank(0).getAmount());
        assertEquals(new Vector3d(25_000, 0, 0), large.ship().getLinearVelocity());
        // 20 mB left is short of the next tick's 30: nothing burns, nothing pushes.
        host.tick(1);
        assertEquals(20, large.tank().getFluidInTank(0).getAmount());
        // An unchanged velocity shows that no partial burn pushed the ship.
        assertEquals(new Vector3d(25_000, 0, 0), large.ship().getLinearVelocity());
    }

    @Test
    void limitTypedInTheThrusterScreenCapsTheThrottleAndABadEntryIsRefused() {
        BlockPos pos = new BlockPos(2, 0, 0);
        level.setBlockAndUpdate(pos, vsieBlocks.BASIC_THRUSTER.get().defaultBlockState());
        AbstractThrusterBlockEntity thruster = (AbstractThrusterBlockEntity) level.getBlockEntity(pos);
        // Full demand is set before the limit, so the later result shows that the limit, and not a
        // lower demand, caps it.
        thruster.applyThrottleDemand(1.0);
        Screen screen = use(host, pos);
        assertInstanceOf(ThrusterScreen.class, screen);

        // A non-number is refused with the range message, and the screen stays open.
        refused(host, screen, "abc", "Enter a number from 0 to 100");
        save(screen, "72.5");
        host.tick(2);
        // A valid save closes both the client screen and the server menu within two ticks.
        assertNull(host.client().screen);
        assertNull(host.player().containerMenu);
        // The throttle, in whole percent, stays at or under the limit.
        assertEquals(72, thruster.throttle);
        // 72.5 is kept as 72 whole percent, so a full demand is capped to 0.72.
        assertEquals(0.72, thruster.applyThrottleDemand(1.0), 1e-9);
    }

    /** The player right-clicks the face of the block with what it holds. */
    public static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        // Goes through the server game mode's useItemOn with a hit at the block's centre, so the
        // held item and the block handle it as a main-hand use, whether that opens a menu or
        // places a block.
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** The player right-clicks the face of the block holding one of the item. */
    public static InteractionResult place(ServerPlayer player, Item item, BlockPos pos, Direction face) {
        // Overwrites whatever the main hand held.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return useOn(player, pos, face);
    }

    /** The player uses the block; the menu reaches the client on the next tick. */
    public static Screen use(Host host, BlockPos pos) {
        // Always clicks the top face; the returned screen is whatever the client shows after that
        // tick.
        useOn(host.player(), pos, Direction.UP);
        host.tick(1);
        return host.client().screen;
    }

    /** An entry typed and sent with Enter is refused: the screen stays open and says why. */
    public static void refused(Host host, Screen screen, String entry, String message) {
        type(screen, 0, entry);
        // Key code 257 sends the entry with Enter; the two ticks would have let an accepted entry
        // close the screen before the check.
        screen.keyPressed(257, 0, 0);
        host.tick(2);
        assertSame(screen, host.client().screen);
        // The text the font drew since its last drain must include the refusal message.
        assertTrue(host.client().font.drainDrawn().stream().anyMatch(drawn -> drawn.text().equals(message)));
    }

    /** Types the text in the screen's text box and clicks Save, the next widget. */
    public static void save(Screen screen, String text) {
        type(screen, 0, text);
        // Widget 0 is the text box and widget 1 is Save, the order both thruster screens use.
        click(screen, 1);
    }

    /** Clicks the screen's widget, clears it and types the text. */
    public static void type(Screen screen, int widget, String text) {
        AbstractWidget box = screen.children().get(widget);
        // The point given is one pixel in from the widget's top-left corner, so the click lands on
        // the box.
        CustomDeviceEditorTest.type(screen, box.getX() + 1, box.getY() + 1, text);
    }

    public static void click(Screen screen, int widget) {
        AbstractWidget clicked = screen.children().get(widget);
        // Button 0 is the left mouse button, pressed one pixel in from the widget's top-left
        // corner.
        screen.mouseClicked(clicked.getX() + 1, clicked.getY() + 1, 0);
    }

    @Test
    void eachThrusterTypeDrawsThroughItsRendererInTheClientFrame() {
        for (Block block : List.of(vsieBlocks.BASIC_THRUSTER.get(), vsieBlocks.LARGE_THRUSTER.get())) {
            // Basic at x 2 and large at x 5, both facing up, fuelled and at full demand, so each
            // draws a flame.
            BlockPos pos = new BlockPos(block == vsieBlocks.BASIC_THRUSTER.get() ? 2 : 5, 0, -3);
            level.setBlockAndUpdate(pos, block.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP));
            level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP).fill(new FluidStack(FUEL, 200), IFluidHandler.FluidAction.EXECUTE);
            ((AbstractThrusterBlockEntity) level.getBlockEntity(pos)).applyThrottleDemand(1.0);
        }
        // Unlinked, the enemy thruster goes dark on its tick, but its fading trail follows its ship.
        Placed enemy = thrusterShip(vsieBlocks.ENEMY_THRUSTER.get(), new BlockPos(8, 0, -3), Direction.UP);
        // Five lit calls give the enemy thruster a flame to fade, and its ship moving at 20 on x
        // carries the trail along.
        for (int i = 0; i < 5; i++) ((EnemyThrusterBlockEntity) enemy.thruster()).setVisualActive(true);
        Ships.setVelocity(enemy.ship(), new Vector3d(20, 0, 0), new Vector3d());
        MultiBufferSource.BufferSource buffers = host.client().renderBuffers().bufferSource();
        host.tick(1);
        // The first frame's batches are discarded, so the next drain holds a single frame drawn
        // after the enemy thruster's first tick.
        buffers.drainDrawn();

        host.tick(1);
        var batches = buffers.drainDrawn();
        List<String> types = batches.stream().map(batch -> batch.getKey().name()).toList();
        // Each thruster body is drawn through a render type named after its own texture.
        assertTrue(types.contains("entity_cutout_no_cull[vsie:textures/block/basic_thruster.png]"));
        assertTrue(types.contains("entity_cutout_no_cull[vsie:textures/block/large_thruster.png]"));
        // Two flames and a trail segment (the enemy's, on its ship), four crossed quads each.
        assertEquals(3 * 16, batches.stream().filter(batch -> batch.getKey() == RenderType.lightning())
                .mapToInt(batch -> batch.getValue().vertices().size()).sum());
    }
}
