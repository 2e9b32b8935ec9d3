/*
 * The block that anchors a world OBJ: it creates the block entity that holds the object, shows no
 * block model, and hands the object's assets to WorldObjService when a player breaks it. Other
 * removals skip playerWillDestroy, so they leave the assets in place.
 */
package com.mibelia.vsie.content.worldobj;

import com.mibelia.vsie.registries.vsieBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The anchor of a world OBJ. It has no model (its renderer draws the mesh) and no collision, but
 * can be clicked. Only a player breaking it frees its assets: rollbacks and ship moves replace the
 * block without that.
 */
public final class WorldObjBlock extends Block implements EntityBlock {
    public WorldObjBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every block gets a WorldObjBlockEntity of the registered type, which the break hook
        // below expects to find.
        return new WorldObjBlockEntity(vsieBlockEntities.WORLD_OBJ_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE means no block model is baked, so only the block entity renderer draws
        // anything.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs only on the server and only when the block entity at the position really is a
        // WorldObjBlockEntity; on the client this step is skipped.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof WorldObjBlockEntity object)
            WorldObjService.destroy(server, object);
        // The default break handling still runs after the assets are freed, and its returned state
        // is passed on.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
