// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.munitions.big_cannon.smoke_shell;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The smoke cloud a smoke shell leaves; vsie's mixins mark it a cached entity. */
public class SmokeEmitterEntity extends Entity {
    public SmokeEmitterEntity(EntityType<? extends SmokeEmitterEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
