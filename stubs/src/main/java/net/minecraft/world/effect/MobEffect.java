// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.effect;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** A status effect; instant ones act once (here on health), the others last while active. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final boolean instant;
    private final float healthPerLevel;

    public MobEffect(MobEffectCategory category, int color) {
        this(category, color, false, 0.0F);
    }

    MobEffect(MobEffectCategory category, int color, boolean instant, float healthPerLevel) {
        this.category = category;
        this.color = color;
        this.instant = instant;
        this.healthPerLevel = healthPerLevel;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public boolean isInstantenous() {
        return instant;
    }

    public void applyInstantenousEffect(Entity source, Entity indirectSource, LivingEntity target, int amplifier, double effectiveness) {
        target.setHealth(target.getHealth() + (float) (healthPerLevel * (4 << amplifier) / 4.0 * effectiveness));
    }
}
