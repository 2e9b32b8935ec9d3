// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.munitions.big_cannon.he_shell;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.ProjectileContext;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

/** A high-explosive shell: it explodes where it stops (unless its power is 0) and is gone. */
public class HEShellProjectile extends AbstractBigCannonProjectile {
    private float explosionPower = 4.0F;

    public HEShellProjectile(EntityType<? extends HEShellProjectile> type, Level level) {
        super(type, level);
    }

    public void setExplosionPower(float explosionPower) {
        this.explosionPower = explosionPower;
    }

    @Override
    protected void onImpact(HitResult hit, ProjectileContext context) {
        if (explosionPower > 0.0F) {
            CreateBigCannons.handleCustomExplosion(level(), new Explosion(level(), this, getX(), getY(), getZ(), explosionPower));
        }
        discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        explosionPower = tag.getFloat("ExplosionPower");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("ExplosionPower", explosionPower);
    }
}
