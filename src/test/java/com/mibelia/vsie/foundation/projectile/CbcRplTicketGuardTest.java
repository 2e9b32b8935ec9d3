package com.mibelia.vsie.foundation.projectile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;
import rbasamoyai.ritchiesprojectilelib.RitchiesProjectileLib;
import standin.Host;

class CbcRplTicketGuardTest {
    @Test
    void forceLoadIsQueuedOnlyOutsideACachedCbcContext() {
        Host host = Host.get();
        host.startServer();
        ServerLevel level = host.overworld();
        try (CbcCachedContext ignored = CbcCachedContext.enter(level)) {
            RitchiesProjectileLib.queueForceLoad(level, 40, 40);
        }
        assertFalse(RitchiesProjectileLib.heldChunks(level).contains(ChunkPos.asLong(40, 40)));
        assertFalse(level.hasChunk(40, 40));
        RitchiesProjectileLib.queueForceLoad(level, 40, 40);
        assertTrue(RitchiesProjectileLib.heldChunks(level).contains(ChunkPos.asLong(40, 40)));
    }
}
