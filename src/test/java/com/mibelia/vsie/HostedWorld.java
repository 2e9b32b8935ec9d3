/*
 * Base class for tests that need a running server: before each test it starts a new server in the
 * shared host and keeps that server's overworld.
 */
package com.mibelia.vsie;

import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.BeforeEach;
import standin.Host;

/** The set-up of the tests in the host: a fresh server before each, and its overworld. */
public abstract class HostedWorld {
    protected final Host host = Host.get();
    protected ServerLevel level;

    @BeforeEach
    protected void start() {
        host.startServer();
        level = host.overworld();
    }
}
