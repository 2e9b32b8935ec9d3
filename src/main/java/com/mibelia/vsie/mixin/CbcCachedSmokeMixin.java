/*
 * Marks smoke emitter entities as CbcCachedEntity, so the type checks on cached entities, such as
 * those in the entity ownership mixin, also apply to them.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedEntity;

import org.spongepowered.asm.mixin.Mixin;

import rbasamoyai.createbigcannons.munitions.big_cannon.smoke_shell.SmokeEmitterEntity;

@Mixin(value = SmokeEmitterEntity.class, remap = false)
public abstract class CbcCachedSmokeMixin implements CbcCachedEntity {}
