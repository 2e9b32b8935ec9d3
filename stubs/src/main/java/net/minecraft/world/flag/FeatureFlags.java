// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.flag;

public final class FeatureFlags {
    /**
     * This is empty, while Minecraft's set holds the vanilla flag.
     */
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.EMPTY;

    private FeatureFlags() {
    }
}
