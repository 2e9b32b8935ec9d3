/*
 * Tests, in the hosted world from HostedWorld, that the ice cream fluids carry a flavour, stored
 * under IceCreamFlavor.INGREDIENT, through every way they are made, moved and used. A basin under
 * a running mixer makes base from milk, packed ice and an item. The flavour must survive a hose
 * pulley, placing from a fluid handler, open-ended pipes, spreading flow, a bucket pickup and a
 * pour, with placed blocks read through IceCreamLiquidBlockEntity.ingredientAt. Drinking a bucket
 * feeds the player and applies effects stored per flavour in level saved data, which savedEffects
 * and profile read back as NBT. Names and tints must follow the flavour, and each flavour's effect
 * list must hold one to six distinct, repeatable effects.
 */
package com.mibelia.vsie.content.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.registries.vsieFluids;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.OpenEndedPipe;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import standin.Host;

class IceCreamFluidsTest extends HostedWorld {
    private static final ResourceLocation APPLE = ResourceLocation.withDefaultNamespace("apple");
    /** The colour of the test texture assets/minecraft/textures/item/apple.png. */
    private static final int APPLE_COLOUR = 0xFFD03020;

    @Test
    void mixerTurnsMilkPackedIceAndAnItemIntoBaseOfThatFlavour() {
        BlockPos basin = new BlockPos(2, 1, 2);
        level.setBlockAndUpdate(basin, AllBlocks.BASIN.defaultBlockState());
        // The mixer sits two blocks above the basin. Its speed is set straight on its block
        // entity, so no power source is built.
        level.setBlockAndUpdate(basin.relative(Direction.UP, 2), AllBlocks.MECHANICAL_MIXER.defaultBlockState());
        ((KineticBlockEntity) level.getBlockEntity(basin.relative(Direction.UP, 2))).setSpeed(64.0F);
        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, basin, Direction.UP);
        IFluidHandler fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, basin, Direction.UP);
        items.insertItem(0, new ItemStack(Items.PACKED_ICE), false);
        items.insertItem(1, new ItemStack(Items.APPLE), false);

        // After 100 ticks with only the items and no milk, the basin must still hold no fluid.
        host.tick(100);
        assertTrue(fluids.drain(1000, FluidAction.SIMULATE).isEmpty());

        // Milk is looked up by name in the fluid registry, so this step needs a fluid registered
        // as minecraft:milk.
        fluids.fill(new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.withDefaultNamespace("milk")), 1000), FluidAction.EXECUTE);
        host.tick(100);
        FluidStack made = fluids.drain(1000, FluidAction.EXECUTE);
        assertEquals(1000, made.getAmount());
        assertTrue(vsieFluids.ICE_CREAM_BASE.is(made.getFluid()));
        assertEquals(APPLE, made.get(IceCreamFlavor.INGREDIENT.get()));
        // The recipe must use up everything: both item slots and the basin's tank end empty.
        assertTrue(items.getStackInSlot(0).isEmpty() && items.getStackInSlot(1).isEmpty() && fluids.getFluidInTank(0).isEmpty());
    }

    @Test
    void flavourStaysThroughHosePulleyHandlerPipeFlowAndBuckets() {
        ServerPlayer player = host.player();
        BlockPos hosePit = pit(level, new BlockPos(-10, 1, 0));
        BlockPos handlerPit = pit(level, new BlockPos(-14, 1, 0));
        BlockPos pourPit = pit(level, new BlockPos(-18, 1, 0));
        BlockPos spreadSource = new BlockPos(10, 1, 10);
        // A 17 by 17 stone floor one block below spreadSource (offsets -8 to 8), so the fluid
        // placed there has ground to spread over.
        for (BlockPos floor : BlockPos.betweenClosed(spreadSource.offset(-8, -1, -8), spreadSource.offset(8, -1, 8))) {
            level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        }

        // The pulley sits four blocks above the pit. Filling it with 1000 mB places a source block
        // in the pit, whose flavour is then read back from the block.
        BlockPos pulley = hosePit.relative(Direction.UP, 4);
        level.setBlockAndUpdate(pulley, AllBlocks.HOSE_PULLEY.defaultBlockState());
        IFluidHandler hose = level.getCapability(Capabilities.FluidHandler.BLOCK, pulley, Direction.UP);
        assertEquals(1000, hose.fill(flavouredFluid(), FluidAction.EXECUTE));
        assertTrue(level.getFluidState(hosePit).isSource());
        assertEquals(APPLE, IceCreamLiquidBlockEntity.ingredientAt(level, hosePit));
        // Draining the pulley takes the block back up, and the flavour must come back with the
        // fluid stack.
        FluidStack drained = hose.drain(1000, FluidAction.EXECUTE);
        assertEquals(APPLE, drained.get(IceCreamFlavor.INGREDIENT.get()));
        assertTrue(level.getFluidState(hosePit).isEmpty());

        FluidTank tank = new FluidTank(1000);
        tank.fill(drained, FluidAction.EXECUTE);
        // tryPlaceFluid pours from the one-bucket tank holding the drained stack into the second
        // pit.
        assertTrue(FluidUtil.tryPlaceFluid(player, level, InteractionHand.MAIN_HAND, handlerPit, tank, drained));
        assertEquals(APPLE, IceCreamLiquidBlockEntity.ingredientAt(level, handlerPit));

        // An open-ended pipe just above the pit, facing down, drains the placed source. A second
        // pipe then fills 1000 mB onto the stone floor at spreadSource.
        FluidStack piped = new OpenEndedPipe(level, handlerPit.above(), Direction.DOWN).getProvidedFluidHandler().drain(1000, FluidAction.EXECUTE);
        assertEquals(APPLE, piped.get(IceCreamFlavor.INGREDIENT.get()));
        assertEquals(1000, new OpenEndedPipe(level, spreadSource.above(), Direction.DOWN).getProvidedFluidHandler().fill(piped, FluidAction.EXECUTE));
        assertEquals(APPLE, IceCreamLiquidBlockEntity.ingredientAt(level, spreadSource));

        host.tick(40);
        BlockPos flowing = spreadSource.relative(Direction.EAST, 3);
        // After 40 ticks the block three east of the source holds amount 5, one level less for
        // each block of distance from a full source of 8, and still carries the flavour.
        assertEquals(5, level.getFluidState(flowing).getAmount());
        assertEquals(APPLE, IceCreamLiquidBlockEntity.ingredientAt(level, flowing));

        // An empty bucket used over the source picks it up. It must give a flavoured base bucket
        // and leave the block empty.
        useLookingDown(host, spreadSource, new ItemStack(Items.BUCKET));
        ItemStack bucket = player.getMainHandItem();
        assertEquals(vsieFluids.ICE_CREAM_BASE.get().getBucket(), bucket.getItem());
        assertEquals(APPLE, bucket.get(IceCreamFlavor.INGREDIENT.get()));
        assertTrue(level.getFluidState(spreadSource).isEmpty());

        // Pouring that bucket into the third pit gives back an empty bucket and places a flavoured
        // source.
        useLookingDown(host, pourPit, bucket);
        assertEquals(Items.BUCKET, player.getMainHandItem().getItem());
        assertTrue(level.getFluidState(pourPit).isSource());
        assertEquals(APPLE, IceCreamLiquidBlockEntity.ingredientAt(level, pourPit));
    }

    @Test
    void drinkingAFlavouredBucketFeedsAndGivesThatFlavoursSavedEffects() {
        ServerPlayer player = host.player();
        // Food 10 with no saturation, so one drink's gain is exact: food 10 to 14 and saturation 0
        // to 9.6.
        player.getFoodData().setFoodLevel(10);
        player.getFoodData().setSaturation(0.0F);

        drink(host, flavoured(vsieFluids.ICE_CREAM.getSource()));
        assertEquals(14, player.getFoodData().getFoodLevel());
        assertEquals(9.6F, player.getFoodData().getSaturationLevel(), 1e-4F);
        CompoundTag saved = savedEffects(level);
        List<CompoundTag> effects = profile(saved, APPLE);
        assertFalse(effects.isEmpty());
        for (CompoundTag effect : effects) {
            var holder = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(effect.getString("id"))).orElseThrow();
            // Instant effects leave no active instance on the player, so only lasting effects are
            // checked against the saved amplifier and duration.
            if (holder.value().isInstantenous()) continue;
            MobEffectInstance active = player.getEffect(holder);
            assertEquals(effect.getInt("amplifier"), active.getAmplifier());
            assertEquals(effect.getInt("duration"), active.getDuration());
        }
        drink(host, flavoured(vsieFluids.ICE_CREAM.getSource()));
        // A second drink of the same flavour must leave the saved data unchanged, so a flavour's
        // effects are chosen once and kept.
        assertEquals(saved, savedEffects(level));

        player.getFoodData().setFoodLevel(10);
        // An unflavoured bucket gives fixed effects (amplifier 1 regeneration for 100 ticks,
        // absorption for 2400) and adds nothing to the saved data.
        drink(host, new ItemStack(vsieFluids.ICE_CREAM.get().getBucket()));
        assertEquals(14, player.getFoodData().getFoodLevel());
        assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(100, player.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(2400, player.getEffect(MobEffects.ABSORPTION).getDuration());
        assertEquals(saved, savedEffects(level));
    }

    @Test
    void flavouredBucketsAndFluidsAreNamedAndTintedAfterTheItem() {
        ItemStack base = flavoured(vsieFluids.ICE_CREAM_BASE.getSource());
        assertEquals("Apple Ice Cream Base Bucket", base.getHoverName().getString());
        assertEquals("Apple Ice Cream Bucket", flavoured(vsieFluids.ICE_CREAM.getSource()).getHoverName().getString());
        // The same bucket item without the flavour component keeps the plain name.
        assertEquals("Ice Cream Base Bucket", new ItemStack(base.getItem()).getHoverName().getString());
        FluidStack fluid = FluidUtil.getFluidContained(base).orElseThrow();
        assertEquals("Apple Ice Cream Base", fluid.getHoverName().getString());
        FluidStack frozen = new FluidStack(vsieFluids.ICE_CREAM.getSource(), 1000);
        frozen.set(IceCreamFlavor.INGREDIENT.get(), APPLE);
        assertEquals("Apple Ice Cream", frozen.getHoverName().getString());

        Minecraft client = host.client();
        // Tint layer 1 takes the flavour item's colour, while an unflavoured bucket gets white
        // (0xFFFFFFFF).
        assertEquals(APPLE_COLOUR, client.getItemColors().getColor(base, 1));
        assertEquals(0xFFFFFFFF, client.getItemColors().getColor(new ItemStack(base.getItem()), 1));
        assertEquals(APPLE_COLOUR, IClientFluidTypeExtensions.of(fluid.getFluid()).getTintColor(fluid));

        BlockPos cell = pit(level, new BlockPos(4, 1, 4));
        assertTrue(FluidUtil.tryPlaceFluid(host.player(), level, InteractionHand.MAIN_HAND, cell, FluidUtil.getFluidHandler(base).orElseThrow(), fluid));
        // One tick lets the placed block reach the client level, where its fluid type and tint are
        // read.
        host.tick(1);
        FluidState shown = client.level.getFluidState(cell);
        assertTrue(vsieFluids.ICE_CREAM_BASE.is(shown.getType()));
        assertEquals(APPLE_COLOUR, IClientFluidTypeExtensions.of(shown).getTintColor(shown, client.level, cell));
    }

    @Test
    void flavourEffectsAreOneToSixFixedPerFlavourAndHarmlessForFood() {
        // The four flavours include a namespace with no item, which must still get a profile like
        // the others.
        List<ResourceLocation> flavours = List.of(APPLE, ResourceLocation.withDefaultNamespace("packed_ice"),
                ResourceLocation.fromNamespaceAndPath("vsie", "test_item"), ResourceLocation.fromNamespaceAndPath("nowhere", "unknown"));
        List<List<CompoundTag>> first = new ArrayList<>();
        // Two runs, each after its own startServer. The second run must rebuild exactly the lists
        // the first saved, so a flavour's effects follow from the flavour alone.
        for (int run = 0; run < 2; run++) {
            host.startServer();
            for (ResourceLocation flavour : flavours) IceCreamEffects.apply(flavour, host.player());
            CompoundTag saved = savedEffects(host.overworld());
            for (int i = 0; i < flavours.size(); i++) {
                List<CompoundTag> effects = profile(saved, flavours.get(i));
                if (run == 0) first.add(effects);
                else assertEquals(first.get(i), effects);
                assertTrue(effects.size() >= 1 && effects.size() <= 6);
                // The number of distinct effect ids must equal the list size, so no effect repeats
                // within a flavour.
                assertEquals(effects.size(), effects.stream().map(effect -> effect.getString("id")).distinct().count());
            }
        }
        // Apple and packed ice must not share a profile.
        assertNotEquals(first.get(0), first.get(1));
        // Apple is a food item, so none of its effects may be in the harmful category.
        for (CompoundTag effect : first.get(0)) {
            assertNotEquals(MobEffectCategory.HARMFUL, BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(effect.getString("id"))).getCategory());
        }
    }

    /** A one-block hole: stone under it and on its four sides. */
    private static BlockPos pit(ServerLevel level, BlockPos pos) {
        // Only the top is left open, so a fluid placed at pos stays put as a single source block.
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        for (Direction side : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) level.setBlockAndUpdate(pos.relative(side), Blocks.STONE.defaultBlockState());
        return pos;
    }

    private static FluidStack flavouredFluid() {
        FluidStack fluid = new FluidStack(vsieFluids.ICE_CREAM_BASE.getSource(), 1000);
        fluid.set(IceCreamFlavor.INGREDIENT.get(), APPLE);
        return fluid;
    }

    private static ItemStack flavoured(net.minecraft.world.level.material.Fluid fluid) {
        ItemStack bucket = new ItemStack(fluid.getBucket());
        bucket.set(IceCreamFlavor.INGREDIENT.get(), APPLE);
        return bucket;
    }

    private static void useLookingDown(Host host, BlockPos at, ItemStack held) {
        ServerPlayer player = host.player();
        // Stands the player on the target block's centre with pitch 90, looking straight down, so
        // the item use aims at that block.
        player.moveTo(at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5, 0.0F, 90.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItem(player, host.overworld(), held, InteractionHand.MAIN_HAND);
    }

    private static void drink(Host host, ItemStack bucket) {
        ServerPlayer player = host.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, bucket);
        player.gameMode.useItem(player, host.overworld(), bucket, InteractionHand.MAIN_HAND);
        // The bucket is still in use after 31 ticks and finished after 32, when the empty bucket
        // must be back in hand.
        host.tick(31);
        assertTrue(player.isUsingItem());
        host.tick(1);
        assertFalse(player.isUsingItem());
        assertEquals(Items.BUCKET, player.getMainHandItem().getItem());
    }

    private static CompoundTag savedEffects(ServerLevel level) {
        // Gets the IceCreamEffects data stored under that name, or makes an empty one, and writes
        // it to a new tag, so that comparing tags compares what is saved.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(IceCreamEffects::new, (tag, registries) -> null), "aeroie_ice_cream_effects")
                .save(new CompoundTag(), level.registryAccess());
    }

    private static List<CompoundTag> profile(CompoundTag saved, ResourceLocation flavour) {
        // The "flavors" compound is keyed by the flavour id as a string. A flavour with no entry
        // yields an empty list.
        ListTag list = saved.getCompound("flavors").getList(flavour.toString(), Tag.TAG_COMPOUND);
        List<CompoundTag> effects = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) effects.add(list.getCompound(i));
        return effects;
    }
}
