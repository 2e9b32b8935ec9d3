/*
 * Immutable holder for a weapon's display name, a current tick, a maximum cooldown and two flags.
 * The shorter constructors chain into the five-argument one and fill in the missing flags.
 */
package com.mibelia.vsie.content.controlseat;

public class ActiveWeaponHudInfo {

    public final String displayName;
    public final int currentTick;
    public final int maxCooldown;
    public final boolean remainingCooldown;
    public final boolean fireReady;

    /**
     * Chains to the four-argument constructor with remainingCooldown false, which then sets
     * fireReady to true.
     */
    public ActiveWeaponHudInfo(String displayName, int currentTick, int maxCooldown) {
        this(displayName, currentTick, maxCooldown, false);
    }

    public ActiveWeaponHudInfo(String displayName, int currentTick, int maxCooldown, boolean remainingCooldown) {
        // fireReady defaults to true whenever the caller does not pass it.
        this(displayName, currentTick, maxCooldown, remainingCooldown, true);
    }

    public ActiveWeaponHudInfo(String displayName, int currentTick, int maxCooldown, boolean remainingCooldown, boolean fireReady) {
        this.displayName = displayName;
        this.currentTick = currentTick;
        this.maxCooldown = maxCooldown;
        this.remainingCooldown = remainingCooldown;
        this.fireReady = fireReady;
    }
}
