/*
 * Defines a block type whose constructor only passes its properties on to Block, so it behaves
 * like a plain block.
 */
package com.mibelia.vsie.content.misc.electromagnet_rail;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ElectroMagnetRailBlock extends Block {

    public ElectroMagnetRailBlock(BlockBehaviour.Properties properties) {
        super(properties);

    }

}
