/*
 * Checks the display names of the five storage blocks. It then fills a placed medium battery and a
 * large fuel tank through their NeoForge capabilities and confirms that the stored amount survives
 * a save, a break, a re-place and a load. Both halves use reload for that round trip.
 */
package com.mibelia.vsie.content.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.content.storage.energybattery.block.MediumEnergyBatteryBlockEntity;
import com.mibelia.vsie.content.storage.fueltank.block.LargeFuelTankBlockEntity;
import com.mibelia.vsie.content.thruster.ThrusterTest;
import com.mibelia.vsie.registries.vsieFluids;
import com.mibelia.vsie.registries.vsieItems;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;

class StorageBlocksTest extends HostedWorld {
    @Test
    void tankAndBatteryHoldUpToTheirSizeAndKeepItThroughASave() {
        Map.of("small_fueltank", "Small Fuel Tank", "medium_fueltank", "Medium Fuel Tank", "large_fueltank", "Large Fuel Tank",
                "medium_energy_battery", "Medium Energy Battery", "large_energy_battery", "Large Energy Battery").forEach((id, name) ->
                assertEquals(name, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("vsie", id)).getName().getString()));

        BlockPos batteryPos = new BlockPos(2, 10, 2);
        // The battery is placed by the player, so the block goes through the item's normal
        // placement.
        ThrusterTest.place(host.player(), vsieItems.MEDIUM_ENERGY_BATTERY.get(), batteryPos, Direction.UP);
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, batteryPos, Direction.UP);
        // Offering Integer.MAX_VALUE shows that the battery takes exactly its capacity and no
        // more; 1000 is then drawn out so the saved value differs from full.
        assertEquals(MediumEnergyBatteryBlockEntity.CAPACITY, energy.receiveEnergy(Integer.MAX_VALUE, false));
        assertEquals(1000, energy.extractEnergy(1000, false));
        reload(level, batteryPos);
        assertEquals(MediumEnergyBatteryBlockEntity.CAPACITY - 1000,
                level.getCapability(Capabilities.EnergyStorage.BLOCK, batteryPos, Direction.DOWN).getEnergyStored());

        BlockPos tankPos = new BlockPos(4, 10, 2);
        ThrusterTest.place(host.player(), vsieItems.LARGE_FUELTANK.get(), tankPos, Direction.UP);
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, tankPos, Direction.NORTH);
        FluidStack fluid = new FluidStack(vsieFluids.ICE_CREAM_BASE.getSource(), 1_000_000);
        // A million mB is more than the tank holds, so fill returns exactly its capacity.
        assertEquals(LargeFuelTankBlockEntity.CAPACITY, tank.fill(fluid, IFluidHandler.FluidAction.EXECUTE));
        reload(level, tankPos);
        // A null side still yields the tank's handler; tank 0 must hold the full capacity of the
        // same fluid after the reload.
        FluidStack held = level.getCapability(Capabilities.FluidHandler.BLOCK, tankPos, null).getFluidInTank(0);
        assertEquals(LargeFuelTankBlockEntity.CAPACITY, held.getAmount());
        assertSame(vsieFluids.ICE_CREAM_BASE.getSource(), held.getFluid());
    }

    /** Saves the block entity, breaks and re-places the block, and loads the save into the new one. */
    private static void reload(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The tag is taken before the block is broken, because breaking it removes the block
        // entity and its data.
        CompoundTag saved = level.getBlockEntity(pos).saveWithFullMetadata(level.registryAccess());
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        // Re-placing the same state creates a fresh block entity with default contents, so the
        // checks pass only if the saved tag restores them.
        level.setBlockAndUpdate(pos, state);
        level.getBlockEntity(pos).loadWithComponents(saved, level.registryAccess());
    }
}
