// Stand-in for Minecraft's network connection (the loopback between server and client), written from how vsie calls it; not the real code.
package standin;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The in-memory connection between the integrated server and the client: each side's sends wait
 * in a queue until the other side's next tick, where payloads are decoded with their codec and
 * handed to their handler. Work a handler enqueues runs on that side's following tick.
 */
public final class Loopback {
    private final Queue<Object> toClient = new ConcurrentLinkedQueue<>();
    private final Queue<Object> toServer = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> serverWork = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> clientWork = new ConcurrentLinkedQueue<>();
    private ServerPlayer serverPlayer;
    private Minecraft client;

    public void connect(ServerPlayer serverPlayer, Minecraft client) {
        this.serverPlayer = serverPlayer;
        this.client = client;
    }

    public void toClient(Object packetOrPayload) {
        if (client != null) toClient.add(packetOrPayload);
    }

    public void toServer(Object packetOrPayload) {
        toServer.add(packetOrPayload);
    }

    /** Called at the start of each server tick; a vanilla packet runs as server work, in order with the payloads' work. */
    @SuppressWarnings("unchecked")
    public void serverTick() {
        run(serverWork);
        Object received;
        while ((received = toServer.poll()) != null) {
            if (received instanceof byte[] payload) NetworkRegistry.receive(payload, context(serverPlayer, PacketFlow.SERVERBOUND, serverWork));
            else {
                Packet<ServerGamePacketListener> packet = (Packet<ServerGamePacketListener>) received;
                serverWork.add(() -> packet.handle(serverPlayer.connection));
            }
        }
    }

    /** Called at the start of each client tick. */
    @SuppressWarnings("unchecked")
    public void clientTick() {
        run(clientWork);
        Object received;
        while ((received = toClient.poll()) != null) {
            if (received instanceof byte[] payload) NetworkRegistry.receive(payload, context(client.player, PacketFlow.CLIENTBOUND, clientWork));
            else ((Packet<ClientGamePacketListener>) received).handle(client.getConnection());
        }
    }

    private static void run(Queue<Runnable> work) {
        for (int pending = work.size(); pending > 0; pending--) work.poll().run();
    }

    private static IPayloadContext context(Player player, PacketFlow flow, Queue<Runnable> work) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public PacketFlow flow() {
                return flow;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                work.add(() -> {
                    try {
                        task.run();
                        done.complete(null);
                    } catch (RuntimeException exception) {
                        done.completeExceptionally(exception);
                        throw exception;
                    }
                });
                return done;
            }
        };
    }
}
