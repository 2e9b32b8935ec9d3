// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.munitions.fragment_burst;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

/** Shell fragments; vsie's mixins make them a cached flight. */
public class CBCProjectileBurst extends ProjectileBurst {
    public CBCProjectileBurst(EntityType<? extends CBCProjectileBurst> type, Level level) {
        super(type, level);
    }
}
