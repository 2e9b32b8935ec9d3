// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.index;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.cannons.CannonBlock;
import rbasamoyai.createbigcannons.cannons.autocannon.AutocannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;

/** CBC's cannon blocks and their block-entity types, put in the built-in registries when this class loads. */
public final class CBCBlocks {
    public static final Block BIG_CANNON = block("big_cannon", () -> CBCBlocks.BIG_CANNON_ENTITY);
    public static final Block AUTOCANNON = block("autocannon", () -> CBCBlocks.AUTOCANNON_ENTITY);
    public static final BlockEntityType<BigCannonBlockEntity> BIG_CANNON_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            id("big_cannon"), BlockEntityType.Builder.<BigCannonBlockEntity>of(
                    (pos, state) -> new BigCannonBlockEntity(CBCBlocks.BIG_CANNON_ENTITY, pos, state), BIG_CANNON).build(null));
    public static final BlockEntityType<AutocannonBlockEntity> AUTOCANNON_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            id("autocannon"), BlockEntityType.Builder.<AutocannonBlockEntity>of(
                    (pos, state) -> new AutocannonBlockEntity(CBCBlocks.AUTOCANNON_ENTITY, pos, state), AUTOCANNON).build(null));

    private CBCBlocks() {}

    /** Loads the class, which registers the blocks above; calling it again does nothing. */
    public static void register() {}

    private static Block block(String name, Supplier<BlockEntityType<?>> type) {
        return Registry.register(BuiltInRegistries.BLOCK, id(name), new CannonBlock(BlockBehaviour.Properties.of().strength(5.0F, 6.0F), type));
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath(CreateBigCannons.MOD_ID, name);
    }
}
