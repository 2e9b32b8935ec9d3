// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

/** Where a received payload came from: the player on this side and this side's work queue. */
public interface IPayloadContext {
    Player player();

    PacketFlow flow();

    /** Runs the task on this side's main thread, at its next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
