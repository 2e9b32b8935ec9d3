/*
 * Base block shared by the fuel tank sizes. It adds only the EntityBlock contract to Block, so
 * each concrete size must supply newBlockEntity.
 */
package com.mibelia.vsie.content.storage.fueltank;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A fuel tank block; each size creates its own tank block entity. */
public abstract class AbstractFuelTankBlock extends Block implements EntityBlock {
    protected AbstractFuelTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
