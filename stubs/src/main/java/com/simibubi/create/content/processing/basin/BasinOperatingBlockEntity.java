// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A machine working the basin two blocks below it. While it turns it picks the first matching
 * recipe, runs it for a time that shortens with speed, then applies it to the basin.
 */
public abstract class BasinOperatingBlockEntity extends KineticBlockEntity {
    protected Recipe<?> currentRecipe;
    protected int processingTicks;

    public BasinOperatingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected Optional<BasinBlockEntity> getBasin() {
        return level != null && level.getBlockEntity(worldPosition.relative(Direction.DOWN, 2)) instanceof BasinBlockEntity basin ? Optional.of(basin) : Optional.empty();
    }

    /** The data-pack recipes matching the basin; the stand-in game loads no data packs, so there are none. */
    protected List<Recipe<?>> getMatchingRecipes() {
        return new ArrayList<>();
    }

    @Override
    public void tick() {
        super.tick();
        float speed = Math.abs(getSpeed());
        if (speed == 0.0F || getBasin().isEmpty()) return;
        if (currentRecipe == null) {
            List<Recipe<?>> recipes = getMatchingRecipes();
            if (recipes.isEmpty()) return;
            currentRecipe = recipes.get(0);
            processingTicks = 15 * (31 - Integer.numberOfLeadingZeros(Math.max(1, (int) (512 / speed)))) + 1;
            return;
        }
        if (--processingTicks > 0) return;
        BasinRecipe.apply(getBasin().get(), currentRecipe);
        currentRecipe = null;
    }
}
