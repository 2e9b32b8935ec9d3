// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client;

/** How far the frame is between two game ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    static DeltaTracker of(float partialTick) {
        return runsNormally -> partialTick;
    }
}
