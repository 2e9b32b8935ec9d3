package com.mibelia.vsie.content.misc.enemy_core;

import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;

/** Runtime energy and skill decision scheduler. */
public final class EnemySkillRuntime {
    public static final int DECISION_INTERVAL_TICKS = 20;
    public static final int MAX_DECISION_WAIT_TICKS = 200;
    /** Ticks an ordinary attack stays pending after a flank attack ends or is cancelled. */
    private static final int MAX_FALLBACK_WAIT_TICKS = 200;

    /**
     * Starts non-negative. tryStart subtracts a cost only when energy covers it, so energy stays
     * non-negative for non-negative costs.
     */
    private double energy;
    private EnemySkill active;
    private int remainingTicks;
    private int decisionTicks;
    private int idleDecisionTicks;
    private int ordinaryAttackPendingTicks;
    private boolean offensiveDecision;

    public EnemySkillRuntime(final double initialEnergy) {
        this.energy = Math.max(0, initialEnergy);
    }

    public double energy() { return energy; }
    public EnemySkill active() { return active; }

    public void tick(final EnemyAiSettings settings) {
        // Also lowers energy that is above a reduced capacity.
        energy = Math.min(settings.energyCapacity(), energy + settings.energyPerTick());
        if (decisionTicks > 0) decisionTicks--;
        // The idle counter resets while a skill runs and stops counting at
        // MAX_DECISION_WAIT_TICKS.
        if (active != null) idleDecisionTicks = 0;
        else if (idleDecisionTicks < MAX_DECISION_WAIT_TICKS) idleDecisionTicks++;
        if (ordinaryAttackPendingTicks > 0) ordinaryAttackPendingTicks--;
        // ESCAPE never expires by time. Other skills end on the call that brings remainingTicks to
        // 0, so a duration of 60 lasts 60 calls.
        if (active != null && active != EnemySkill.ESCAPE && --remainingTicks <= 0) {
            final boolean flankTimedOut = active.isFlankAttack();
            finish();
            // A flank attack that runs out of time hands over to an ordinary attack for up to 200
            // ticks.
            if (flankTimedOut) ordinaryAttackPendingTicks = MAX_FALLBACK_WAIT_TICKS;
        }
    }

    /** One independent roll per eligible enabled skill of the decided category. */
    public EnemySkill tryStart(
        final EnemyAiSettings settings, final Predicate<EnemySkill> eligible, final RandomGenerator random) {
        // A pending ordinary attack blocks new skills until it is cleared, it expires, or 200 idle
        // ticks make the decision overdue.
        if (active != null || decisionTicks > 0
            || (ordinaryAttackPendingTicks > 0 && !isDecisionOverdue())) return null;
        // A decision that picks nothing still waits out the interval, so the next try comes 20
        // ticks later.
        decisionTicks = DECISION_INTERVAL_TICKS;
        idleDecisionTicks = 0;
        // Aggression 100 is always offensive and 0 never is. Only skills of the chosen category
        // are considered.
        offensiveDecision = settings.aggressionPercent() >= 100
            || (settings.aggressionPercent() > 0 && random.nextDouble() * 100 < settings.aggressionPercent());
        final var candidates = new ArrayList<EnemySkill>();
        for (final var skill : EnemySkill.values()) {
            final var configured = settings.skill(skill);
            if ((skill.category() == EnemySkill.Category.ATTACK) != offensiveDecision) continue;
            if (!configured.enabled() || !eligible.test(skill) || configured.frequencyPercent() <= 0
                || !(energy >= configured.energyCost())) continue;
            // Each skill rolls independently, and one winner is then picked uniformly. For two
            // skills at 50%, both win 25% of the time, and each is then chosen half of the time.
            if (random.nextDouble() * 100 < configured.frequencyPercent()) candidates.add(skill);
        }
        if (candidates.isEmpty()) return null;
        active = candidates.get(random.nextInt(candidates.size()));
        energy -= settings.skill(active).energyCost();
        remainingTicks = active.durationTicks();
        return active;
    }

    public boolean isDecisionOverdue() { return active == null && idleDecisionTicks >= MAX_DECISION_WAIT_TICKS; }

    /** Whether an ordinary attack is still pending. */
    public boolean requiresOrdinaryAttack() {
        return ordinaryAttackPendingTicks > 0;
    }

    /** Whether the last decision was offensive. */
    public boolean prefersOrdinaryAttack() { return offensiveDecision; }

    /** Clears the pending ordinary attack. */
    public void completeOrdinaryAttack() { ordinaryAttackPendingTicks = 0; }

    /** Keeps the active skill running for at least the given number of ticks. */
    public void allowExecutionTicks(final int ticks) {
        // Only extends the remaining time, never shortens it.
        if (active != null) remainingTicks = Math.max(remainingTicks, ticks);
    }

    /** Abort a flank approach and return to an ordinary attack. */
    public void cancelFailedFlankApproach() {
        finish();
        ordinaryAttackPendingTicks = MAX_FALLBACK_WAIT_TICKS;
    }

    /** Ends the active skill. */
    public void finish() { active = null; remainingTicks = 0; }

    public void restoreEnergy(final double saved, final EnemyAiSettings settings) {
        // Clamps to 0..capacity, with non-finite values becoming 0. It also drops the active skill
        // and any pending ordinary attack.
        this.energy = Double.isFinite(saved) ? Math.max(0, Math.min(saved, settings.energyCapacity())) : 0;
        finish();
        ordinaryAttackPendingTicks = 0;
    }

    /** Clamps energy to the new capacity and resets the active skill and decisions. */
    public void reconfigure(final EnemyAiSettings settings) {
        // Only lowers energy to the new capacity; it never raises it.
        this.energy = Math.min(this.energy, settings.energyCapacity());
        finish();
        ordinaryAttackPendingTicks = 0;
        offensiveDecision = false;
    }
}
