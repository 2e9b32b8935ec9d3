/*
 * Changes two things for Create Big Cannons projectiles. After every tick it calls
 * EnemyWeaponBallistics.tickBigCannonLifetime. It also wraps the block raycast inside
 * clipAndDamage, so EnemyProjectileLaunchGuard can see the clip context before the cast and the
 * hit result after it.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.misc.enemy_cannon.EnemyProjectileLaunchGuard;
import com.mibelia.vsie.content.misc.enemy_cannon.EnemyWeaponBallistics;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

@Mixin(value = AbstractCannonProjectile.class, remap = false)
public abstract class EnemyCbcProjectileLaunchMixin {

    /**
     * At TAIL, the lifetime hook sees the projectile after its own tick logic has already run.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void aeroie$tickConfiguredLifetime(CallbackInfo callback) {
        EnemyWeaponBallistics.tickBigCannonLifetime((Entity) (Object) this);
    }

    /**
     * Only the Level.clip call inside clipAndDamage is wrapped. Any other raycasts in that method
     * keep their normal behaviour.
     */
    @WrapOperation(
        method = "clipAndDamage",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;clip(Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;"
        )
    )
    private BlockHitResult aeroie$ignoreLaunchingShip(Level level, ClipContext context,
        Operation<BlockHitResult> original) {

        Entity projectile = (Entity) (Object) this;
        // prepareClip must run before the original clip so that it can act on the context.
        // recordHit runs after, with the result actually used, and that same result is returned
        // unchanged.
        EnemyProjectileLaunchGuard.prepareClip(projectile, context);
        BlockHitResult hit = original.call(level, context);
        EnemyProjectileLaunchGuard.recordHit(projectile, hit);
        return hit;
    }
}
