// Stand-in for Create Big Cannons, written from how vsie calls it; not the real code.
package rbasamoyai.createbigcannons;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class CreateBigCannons {
    public static final String MOD_ID = "createbigcannons";

    private CreateBigCannons() {}

    /**
     * Runs a CBC explosion in the level on the server side: posts ExplosionEvent.Start and, unless
     * a listener cancels it, breaks the blocks the explosion reaches.
     */
    public static void handleCustomExplosion(Level level, Explosion explosion) {
        if (!level.isClientSide && !NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(level, explosion)).isCanceled()) {
            explosion.explode();
            explosion.finalizeExplosion();
        }
    }
}
