package com.mibelia.vsie.foundation.projectile;

/** Age counter for a flight that expires at a fixed tick limit. */
public final class FlightLifetime {
    private int age;
    private final int limit;

    /**
     * Age is clamped to at least 0 and the limit to at least 1.
     */
    public FlightLifetime(int age, int limit) { this.age = Math.max(0, age); this.limit = Math.max(1, limit); }
    public int age() { return age; }
    public int remaining() { return Math.max(0, limit - age); }
    /**
     * Age stops at the limit. With limit 3 from age 0 the calls return false, false, true, and
     * true from then on.
     */
    public boolean advance() { if (age < limit) age += 1; return age >= limit; }
}
