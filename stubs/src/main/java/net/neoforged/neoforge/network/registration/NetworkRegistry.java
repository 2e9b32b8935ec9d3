// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The registered payloads; encodes a payload for its direction and decodes and handles it on arrival. */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Entry<?>> ENTRIES = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    /**
     * The version is stored but never compared, unlike NeoForge, which refuses a connection whose
     * payload versions do not match.
     */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                       IPayloadHandler<T> handler, PacketFlow flow, String version) {
    }

    static synchronized void register(Entry<?> entry) {
        if (ENTRIES.putIfAbsent(entry.type().id(), entry) != null) throw new IllegalStateException("Payload " + entry.type().id() + " is already registered");
    }

    public static synchronized Collection<Entry<?>> entries() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(ENTRIES.values()));
    }

    /** Refuses a payload that is not registered or not registered for this direction, as NeoForge does. */
    @SuppressWarnings("unchecked")
    public static synchronized byte[] encode(PacketFlow flow, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Entry<CustomPacketPayload> entry = (Entry<CustomPacketPayload>) ENTRIES.get(id);
        if (entry == null) throw new UnsupportedOperationException("Payload " + id + " is not a registered payload");
        if (entry.flow() != flow) throw new UnsupportedOperationException("Payload " + id + " may not be sent " + flow + ", it is registered " + entry.flow());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        buffer.writeResourceLocation(id);
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec()).encode(buffer, payload);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }

    /** Decodes what arrived and calls its handler; an unknown or truncated payload is an error. */
    @SuppressWarnings("unchecked")
    public static void receive(byte[] bytes, IPayloadContext context) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        buffer.writeBytes(Unpooled.wrappedBuffer(bytes));
        ResourceLocation id = buffer.readResourceLocation();
        Entry<CustomPacketPayload> entry;
        synchronized (NetworkRegistry.class) {
            entry = (Entry<CustomPacketPayload>) ENTRIES.get(id);
        }
        if (entry == null || entry.flow() != context.flow()) throw new IllegalStateException("Received unexpected payload " + id);
        CustomPacketPayload payload = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec()).decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buffer.readableBytes() + " bytes unread");
        // The handler runs on the thread that called receive, unlike NeoForge, which by default
        // runs it on the main thread.
        entry.handler().handle(payload, context);
    }
}
