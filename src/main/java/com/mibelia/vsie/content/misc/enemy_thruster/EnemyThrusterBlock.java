/*
 * Thruster block whose block entity is the enemy thruster. Opening it sends only what the enemy
 * thruster's menu needs.
 */
package com.mibelia.vsie.content.misc.enemy_thruster;

import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mibelia.vsie.content.thruster.block.AbstractThrusterBlock;
import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The enemy thruster block; its menu edits the max trail length. */
public class EnemyThrusterBlock extends AbstractThrusterBlock {
    /**
     * The codec rebuilds the block from its properties alone, through the single-argument
     * constructor.
     */
    public static final MapCodec<EnemyThrusterBlock> CODEC = simpleCodec(EnemyThrusterBlock::new);

    public EnemyThrusterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<EnemyThrusterBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnemyThrusterBlockEntity(vsieBlockEntities.ENEMY_THRUSTER_BLOCK_ENTITY.get(), pos, state);
    }

    /** Writes the position, then the max trail length: the order the menu's factory reads them. */
    @Override
    protected void openMenu(Player player, AbstractThrusterBlockEntity thruster) {
        // Other thruster block entities open no menu here.
        if (!(thruster instanceof EnemyThrusterBlockEntity enemy)) return;
        // The enemy thruster itself provides the menu, and the lambda fills the extra data sent to
        // the client with the open request.
        player.openMenu(enemy, buffer -> {
            buffer.writeBlockPos(enemy.getBlockPos());
            buffer.writeDouble(enemy.getMaxTrailLength());
        });
    }
}
