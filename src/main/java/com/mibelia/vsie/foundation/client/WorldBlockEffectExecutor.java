/*
 * Runs a Photon effect fixed at the center of one block and ends it once a different block stands
 * there. The block seen at construction, or on the first tick that position is loaded, is treated
 * as the owner.
 */
package com.mibelia.vsie.foundation.client;

import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.gameobject.IFXObject;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public final class WorldBlockEffectExecutor extends WorldPositionEffectExecutor {

    private final BlockPos pos;
    private Block owner;

    public WorldBlockEffectExecutor(FX fx, Level level, BlockPos pos) {
        super(fx, level, Vec3.atCenterOf(pos), Vec3.ZERO);
        this.pos = pos.immutable();
        if (level.isLoaded(pos)) {
            this.owner = level.getBlockState(pos).getBlock();
        }
    }

    @Override
    public void updateFXObjectTick(IFXObject object) {
        super.updateFXObjectTick(object);

        // Only the root object triggers the check, and an unloaded position is left alone rather
        // than counted as a change.
        if (runtime == null || object != runtime.root) return;
        if (!level.isLoaded(pos)) return;

        Block current = level.getBlockState(pos).getBlock();

        if (owner == null) {
            owner = current;
            return;
        }

        // Any different block, e.g. the owner broken to air, destroys the runtime using the
        // forcedDeath setting.
        if (current != owner) {
            runtime.destroy(forcedDeath);
        }
    }
}
