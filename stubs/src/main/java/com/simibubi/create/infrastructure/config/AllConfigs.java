// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.infrastructure.config;

import java.util.function.Supplier;

/** Create's server settings that vsie reads, at their defaults. */
public final class AllConfigs {
    private static final Server SERVER = new Server();

    private AllConfigs() {
    }

    public static Server server() {
        return SERVER;
    }

    public static final class Server {
        public final Equipment equipment = new Equipment();
    }

    public static final class Equipment {
        /**
         * Always 50 here; in Create this is a server config value whose default is 50, so a server
         * that changes it gets a different range.
         */
        public final Supplier<Integer> maxSymmetryWandRange = () -> 50;
    }
}
