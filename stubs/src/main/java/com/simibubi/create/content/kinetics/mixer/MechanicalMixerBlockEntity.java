// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.kinetics.mixer;

import com.simibubi.create.content.processing.basin.BasinOperatingBlockEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The mixer: mixing recipes on the basin below its head. */
public class MechanicalMixerBlockEntity extends BasinOperatingBlockEntity {
    public MechanicalMixerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected List<Recipe<?>> getMatchingRecipes() {
        // Create's mixer adds brewing recipes here when its config allows; this stub adds none.
        return super.getMatchingRecipes();
    }
}
