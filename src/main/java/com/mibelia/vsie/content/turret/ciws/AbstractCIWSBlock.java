/*
 * Abstract turret block type that adds nothing to AbstractTurretBlock and only forwards block
 * properties to its constructor.
 */
package com.mibelia.vsie.content.turret.ciws;

import com.mibelia.vsie.content.turret.AbstractTurretBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Base block for C.I.W.S. turrets. */
public abstract class AbstractCIWSBlock extends AbstractTurretBlock {
    protected AbstractCIWSBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
