// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.syncher;

/** An entity's values kept in step with its clients; vsie's entities define none. */
public class SynchedEntityData {
    /** What an entity's defineSynchedData adds to as it is made. */
    public static class Builder {
    }
}
