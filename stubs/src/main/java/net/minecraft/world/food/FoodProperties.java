// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, List<PossibleEffect> effects) {
    /** An effect the food gives with this probability; each eater gets its own copy. */
    public record PossibleEffect(MobEffectInstance template, float probability) {
        public MobEffectInstance effect() {
            // This copy keeps only effect, duration and amplifier; Minecraft copies the whole
            // instance, its ambient and visibility flags too.
            return new MobEffectInstance(template.getEffect(), template.getDuration(), template.getAmplifier());
        }
    }

    public static class Builder {
        private final List<PossibleEffect> effects = new ArrayList<>();
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float modifier) {
            this.saturationModifier = modifier;
            return this;
        }

        public Builder alwaysEdible() {
            canAlwaysEat = true;
            return this;
        }

        public Builder effect(MobEffectInstance effect, float probability) {
            effects.add(new PossibleEffect(effect, probability));
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, canAlwaysEat, List.copyOf(effects));
        }
    }
}
