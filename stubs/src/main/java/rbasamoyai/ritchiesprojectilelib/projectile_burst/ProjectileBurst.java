// Stand-in for Ritchie's Projectile Lib, written from how vsie calls it; not the real code.
package rbasamoyai.ritchiesprojectilelib.projectile_burst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * A spray of fragments carried by one entity. Nothing in this tree fires one, so it keeps only
 * what vsie's mixins name: its fragments, its tick and the hit of a fragment.
 */
public abstract class ProjectileBurst extends Entity {
    private final List<SubProjectile> subProjectiles = new ArrayList<>();

    protected ProjectileBurst(EntityType<? extends ProjectileBurst> type, Level level) {
        super(type, level);
    }

    public List<SubProjectile> getSubProjectiles() {
        return Collections.unmodifiableList(subProjectiles);
    }

    @Override
    public void tick() {
        super.tick();
    }

    /** Called for every fragment that hits something, before the fragment is dropped. */
    protected void onSubProjectileHit(HitResult result, SubProjectile subProjectile) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** One fragment: displacement from the burst's position and velocity per tick, both x, y, z. */
    public record SubProjectile(double[] displacement, double[] velocity) {}
}
