/*
 * Base for turret blocks, which sets the FACING state on placement; subclasses must add FACING to
 * their state definition, as both heavy turrets do.
 */
package com.mibelia.vsie.content.turret;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Base block of the turrets. */
public abstract class AbstractTurretBlock extends Block {
    protected AbstractTurretBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** FACING is the face of its cell the turret is attached to: the one against the clicked block. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the top of a block gives clicked face UP, so FACING becomes DOWN, which is the
        // model's upright pose.
        return defaultBlockState().setValue(BlockStateProperties.FACING, context.getClickedFace().getOpposite());
    }
}
