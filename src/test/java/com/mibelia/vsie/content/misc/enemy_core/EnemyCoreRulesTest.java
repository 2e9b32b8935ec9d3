/*
 * Checks the enemy core's rule classes without a world. The first test covers EnemyPursuitSpeed's
 * start and stop thresholds for pursuit and its choice of speed limit. The second covers
 * EnemySkillRuntime's energy: what stops a skill from starting, what starting costs, the pause
 * before the next start, and regeneration capped at the capacity.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Random;
import org.junit.jupiter.api.Test;

class EnemyCoreRulesTest {
    @Test
    void pursuitStartsBeyond115PercentOfTheStandOffAndKeepsOnDownTo105() {
        // With a stand-off of 100, pursuit starts only beyond 115. Once pursuing, it keeps going
        // until the distance falls to 105, so 106 still pursues and 104 stops.
        assertFalse(EnemyPursuitSpeed.requiresPursuit(114, 100, false));
        assertTrue(EnemyPursuitSpeed.requiresPursuit(116, 100, false));
        assertTrue(EnemyPursuitSpeed.requiresPursuit(106, 100, true));
        assertFalse(EnemyPursuitSpeed.requiresPursuit(104, 100, true));
        // Near stand-offs keep margins of 4 to start and 2 to stop.
        assertFalse(EnemyPursuitSpeed.requiresPursuit(13.9, 10, false));
        assertTrue(EnemyPursuitSpeed.requiresPursuit(12.1, 10, true));
        // speedLimit returns its second argument while pursuing and its first otherwise.
        assertEquals(30, EnemyPursuitSpeed.speedLimit(20, 30, true));
        assertEquals(20, EnemyPursuitSpeed.speedLimit(20, 30, false));
    }

    @Test
    void aSkillStartsOnlyEnabledEligibleAndPaidForOneAtATimeEveryTwentyTicks() {
        // Capacity 100 and regeneration 0.1 a tick. Strafe has frequency 100 and cost 25. The
        // three-argument Skill adds the enabled flag.
        EnemyAiSettings strafe = new EnemyAiSettings(100, 0.1, Map.of(EnemySkill.EVASIVE_STRAFE, new EnemyAiSettings.Skill(100, 25)), 0);
        // A fixed seed makes the skill rolls the same on every run.
        Random random = new Random(1);
        // Disabled, ineligible or unaffordable: nothing starts.
        EnemyAiSettings disabled = new EnemyAiSettings(100, 0.1, Map.of(EnemySkill.EVASIVE_STRAFE, new EnemyAiSettings.Skill(100, 25, false)), 0);
        assertNull(new EnemySkillRuntime(100).tryStart(disabled, skill -> true, random));
        assertNull(new EnemySkillRuntime(100).tryStart(strafe, skill -> false, random));
        // An energy of 24.9 is just below the cost of 25.
        assertNull(new EnemySkillRuntime(24.9).tryStart(strafe, skill -> true, random));

        EnemySkillRuntime runtime = new EnemySkillRuntime(100);
        assertEquals(EnemySkill.EVASIVE_STRAFE, runtime.tryStart(strafe, skill -> true, random));
        assertEquals(75, runtime.energy(), 1e-9);
        // One at a time: while it runs, and for the decision interval after, no other starts.
        assertNull(runtime.tryStart(strafe, skill -> true, random));
        // Sixty ticks at 0.1 regenerate 6, giving 75 + 6 = 81. The strafe also ends within them.
        for (int tick = 0; tick < 60; tick++) runtime.tick(strafe);
        assertNull(runtime.active());
        assertEquals(81, runtime.energy(), 1e-9);
        assertEquals(EnemySkill.EVASIVE_STRAFE, runtime.tryStart(strafe, skill -> true, random));
        // finish() ends the skill but starts a new decision interval, so an immediate retry gets
        // nothing.
        runtime.finish();
        assertNull(runtime.tryStart(strafe, skill -> true, random));
        // Energy regenerates up to the capacity, and a load clamps it there.
        for (int tick = 0; tick < 2000; tick++) runtime.tick(strafe);
        assertEquals(100, runtime.energy(), 1e-9);
        runtime.restoreEnergy(500, strafe);
        assertEquals(100, runtime.energy());
    }
}
