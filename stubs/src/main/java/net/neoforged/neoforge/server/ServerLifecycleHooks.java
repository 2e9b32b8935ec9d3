// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * NeoForge has no public setter; it records the server itself as the server starts.
     */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
