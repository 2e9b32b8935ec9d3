/*
 * Lists seven skills, each with an id, default energy cost, duration in ticks and category. Ids
 * and lowercased category names are appended to fixed prefixes to form translation keys.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import java.util.Locale;

/** Skills an enemy core can use, with default energy cost and duration. */
public enum EnemySkill {
    /**
     * BACKSTAB and FRONTAL_ATTACK are the flank attacks; when one times out, EnemySkillRuntime
     * queues an ordinary attack fallback.
     */
    BACKSTAB("backstab", 40, 400, Category.ATTACK),
    EVASIVE_STRAFE("evasive_strafe", 25, 60, Category.MANEUVER),
    EMERGENCY_BRAKE("emergency_brake", 15, 60, Category.MANEUVER),
    SUSTAINED_ATTACK("sustained_attack", 40, 140, Category.ATTACK),
    FRONTAL_ATTACK("frontal_attack", 40, 400, Category.ATTACK),
    /**
     * ESCAPE's zero duration is never counted down, because EnemySkillRuntime.tick skips ESCAPE
     * when decrementing, so ESCAPE lasts until finish is called.
     */
    ESCAPE("escape", 25, 0, Category.MANEUVER),
    CLOSE_COUNTERATTACK("close_counterattack", 40, 400, Category.ATTACK);

    /** Identifier, also used in the translation key. */
    private final String id;
    private final double defaultCost;
    private final int durationTicks;
    private final Category category;

    public enum Category { ATTACK, MANEUVER }

    EnemySkill(final String id, final double defaultCost, final int durationTicks, final Category category) {
        this.id = id; this.defaultCost = defaultCost; this.durationTicks = durationTicks; this.category = category;
    }

    /** True for the backstab and frontal attack skills. */
    public boolean isFlankAttack() { return this == BACKSTAB || this == FRONTAL_ATTACK; }

    public Category category() { return category; }
    public String categoryTranslationKey() {
        // Locale.ROOT keeps the lowercasing independent of the system locale, so MANEUVER always
        // becomes "maneuver".
        return "gui.vsie.enemy_core.category." + category.name().toLowerCase(Locale.ROOT);
    }
    public String id() { return id; }
    public String translationKey() { return "gui.vsie.enemy_core.skill." + id; }
    public double defaultCost() { return defaultCost; }
    public int durationTicks() { return durationTicks; }
}
