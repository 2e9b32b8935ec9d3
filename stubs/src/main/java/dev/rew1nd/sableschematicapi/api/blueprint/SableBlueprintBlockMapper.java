// Stand-in for Sable Schematic API, written from how vsie calls it; not the real code.
package dev.rew1nd.sableschematicapi.api.blueprint;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** How the block entities of one block pass into a blueprint and out of it again. */
public interface SableBlueprintBlockMapper {
    /** The tag the blueprint stores for the block entity, given the tag the block entity saved. */
    CompoundTag save(SableBlueprint.Context context, CompoundTag tag);

    /** May change the stored tag before the pasted block entity loads it; the context has no block entity yet. */
    void beforeLoadBlockEntity(SableBlueprint.Context context, CompoundTag tag);

    void afterLoadBlockEntity(SableBlueprint.Context context, BlockEntity blockEntity);
}
