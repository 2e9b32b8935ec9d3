// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.flag;

/** The experimental features something needs; the stand-in game has none. */
public final class FeatureFlagSet {
    static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
