// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.effect;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** A status effect; instant ones act once (here on health), the others last while active. */
public class MobEffect {
    private final MobEffectCategory category;
    private final boolean instant;
    private final float healthPerLevel;

    MobEffect(MobEffectCategory category) {
        this(category, false, 0.0F);
    }

    MobEffect(MobEffectCategory category, boolean instant, float healthPerLevel) {
        this.category = category;
        this.instant = instant;
        this.healthPerLevel = healthPerLevel;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public boolean isInstantenous() {
        return instant;
    }

    /**
     * Sets health directly, unlike Minecraft, which heals or deals magic damage and swaps the two
     * on undead targets.
     */
    public void applyInstantenousEffect(Entity source, Entity indirectSource, LivingEntity target, int amplifier, double effectiveness) {
        target.setHealth(target.getHealth() + (float) (healthPerLevel * (4 << amplifier) / 4.0 * effectiveness));
    }
}
