// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons.munitions;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.entity.Entity;

/** One flight step of a cannon projectile: the entities it has hit so far in that step. */
public class ProjectileContext {
    private final Set<Entity> hitEntities = new LinkedHashSet<>();

    /** False when the entity was already hit in this step. */
    public boolean addHitEntity(Entity entity) {
        return hitEntities.add(entity);
    }
}
