/*
 * Turns a level's server tick time into ticks per second, capped at 20, and reports the same
 * figure for physics.
 */
package com.mibelia.vsie.content.screen.server;

import net.minecraft.server.level.ServerLevel;

/** Tick rates of a level's server, as shown to players. */
public final class ServerInfoGetter {
    private ServerInfoGetter() {
    }

    /** Ticks per second: 20 while ticks take at most 50 ms, less once they take longer. */
    public static double getServerTPS(ServerLevel level) {
        double millis = level.getServer().getAverageTickTimeNanos() / 1_000_000.0;
        // At an 80 ms average tick the result is 1000/80 = 12.5 TPS, while 20 ms is raised to 50
        // and gives 20.
        return Math.min(20.0, 1000.0 / Math.max(50.0, millis));
    }

    /** Sable steps the ships of a level once per server tick, so physics runs at the server's rate. */
    public static double getServerPhysTPS(ServerLevel level) {
        return getServerTPS(level);
    }
}
