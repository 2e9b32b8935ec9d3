/*
 * Holds the effect path, two colour constants and the rule that turns a projectile's speed into
 * how long its trail lasts.
 */
package com.mibelia.vsie.content.misc.enemy_cannon;

public final class EnemyCannonTrailPolicy {
    public static final String FX_PATH = "enemy_cannon_tracer";
    public static final int CORE_COLOR = 0xffffffb5;
    public static final int OUTER_COLOR = 0xffffe000;

    public static final double TARGET_LENGTH = 24.0;

    private EnemyCannonTrailPolicy() {}

    public static float lifetimeSeconds(double blocksPerTick) {
        // A zero, negative or non-finite speed returns the shortest lifetime, so the division
        // below never sees zero or NaN.
        if (!Double.isFinite(blocksPerTick) || blocksPerTick <= 0.0) return 0.05f;
        // The lifetime is the time needed to cover TARGET_LENGTH blocks at 20 ticks per second,
        // clamped to 0.05–0.2 s. For example, 10 blocks per tick gives 24 / 200 = 0.12 s, while 3
        // blocks per tick gives 0.4 s, which is cut to 0.2.
        return (float) Math.clamp(TARGET_LENGTH / (blocksPerTick * 20.0), 0.05, 0.2);
    }
}
