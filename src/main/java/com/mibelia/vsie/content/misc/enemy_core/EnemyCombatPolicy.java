/*
 * Pure boolean gates: aiming needs a linked weapon, an active burst or an active skill, with no
 * manoeuvre in progress; a skill attempt needs a target view and no skill or volley already
 * running.
 */
package com.mibelia.vsie.content.misc.enemy_core;

/** Aiming and skill engagement predicates for enemy combat. */
public final class EnemyCombatPolicy {
    private EnemyCombatPolicy() {}

    public static boolean canAim(boolean hasLinkedWeapons, boolean activeBurst,
            boolean activeSkill, boolean maneuvering) {
        return (hasLinkedWeapons || activeBurst || activeSkill) && !maneuvering;
    }

    public static boolean canTrySkill(boolean hasTargetView, boolean activeSkill, boolean volleyInProgress) {
        return hasTargetView && !activeSkill && !volleyInProgress;
    }
}
