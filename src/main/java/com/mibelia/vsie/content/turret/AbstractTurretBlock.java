package com.mibelia.vsie.content.turret;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Base block of the turrets. */
public abstract class AbstractTurretBlock extends Block {
    protected AbstractTurretBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
