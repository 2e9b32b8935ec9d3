/*
 * Immutable per-controller settings. The canonical constructors floor every number at 0 (costs at
 * MIN_SKILL_COST) and replace NaN or infinity with defaults. They also build an unmodifiable
 * EnumMap with an entry for every EnemySkill, so skill() never returns null. Skills absent from
 * the input get frequency 0 and their default cost, which leaves them disabled.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** Configuration for one enemy controller. */
public record EnemyAiSettings(double energyCapacity, double energyPerTick,
        Map<EnemySkill, Skill> skills, double aggressionPercent) {
    /**
     * The empty map makes every skill take frequency 0 and its default cost; aggression comes from
     * the three-argument constructor's 50.
     */
    public static final EnemyAiSettings DEFAULT = new EnemyAiSettings(100.0, 0.1, Map.of());
    public static final double MAX_ENERGY = Double.MAX_VALUE;
    public static final double MAX_REGEN = Double.MAX_VALUE;
    public static final double MIN_SKILL_COST = 0.1;

    public EnemyAiSettings(double capacity, double regen, Map<EnemySkill, Skill> skills) {
        this(capacity, regen, skills, 50.0);
    }

    public EnemyAiSettings {
        // The upper bound is Double.MAX_VALUE, so finite values are only floored; for example,
        // capacity -5 becomes 0 and NaN becomes 100.
        aggressionPercent = bounded(aggressionPercent, 0.0, Double.MAX_VALUE, 50.0);
        energyCapacity = bounded(energyCapacity, 0.0, Double.MAX_VALUE, 100.0);
        energyPerTick = bounded(energyPerTick, 0.0, Double.MAX_VALUE, 0.1);
        EnumMap<EnemySkill, Skill> copy = new EnumMap<>(EnemySkill.class);
        for (EnemySkill skill : EnemySkill.values()) {
            // A null map is treated like an empty one.
            Skill entry = skills == null ? null : skills.get(skill);
            copy.put(skill, entry == null ? new Skill(0.0, skill.defaultCost()) : entry);
        }
        skills = Collections.unmodifiableMap(copy);
    }

    public Skill skill(EnemySkill skill) { return skills.get(skill); }

    /**
     * Per-skill frequency, energy cost and enabled flag. Without an explicit
     * flag a skill is enabled when its frequency is positive.
     */
    public record Skill(double frequencyPercent, double energyCost, boolean enabled) {
        public Skill(double frequencyPercent, double energyCost) {
            // NaN or non-positive frequency means disabled; the compact constructor later turns a
            // NaN frequency into 0.
            this(frequencyPercent, energyCost, Double.isFinite(frequencyPercent) && frequencyPercent > 0.0);
        }

        public Skill {
            frequencyPercent = bounded(frequencyPercent, 0.0, Double.MAX_VALUE, 0.0);
            // Costs below 0.1 are raised to MIN_SKILL_COST, so no skill is free; a non-finite cost
            // becomes 40.
            energyCost = bounded(energyCost, MIN_SKILL_COST, Double.MAX_VALUE, 40.0);
        }
    }

    private static double bounded(double value, double min, double max, double fallback) {
        return Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
    }
}
