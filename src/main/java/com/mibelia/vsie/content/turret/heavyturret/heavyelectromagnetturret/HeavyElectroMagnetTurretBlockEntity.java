/*
 * The block entity of the heavy electromagnet turret, holding only the GeckoLib animation cache
 * its renderer reads from.
 */
package com.mibelia.vsie.content.turret.heavyturret.heavyelectromagnetturret;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** The heavy electromagnet turret, drawn by its GeckoLib renderer. */
public class HeavyElectroMagnetTurretBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * Each block entity gets its own cache, tied to this instance, so turrets never share
     * animation state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public HeavyElectroMagnetTurretBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * No controllers are registered, so no animation is driven for this turret.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
