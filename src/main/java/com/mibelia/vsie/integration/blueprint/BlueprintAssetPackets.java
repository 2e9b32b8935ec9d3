/*
 * A client sends Request with a block position and bundle hash. The server checks it on the main
 * thread, rate-limits it per player, and streams the stored bytes back as Chunk packets of at most
 * 24000 bytes. BlueprintAssetsClient.accept puts the bytes back together in offset order.
 */
package com.mibelia.vsie.integration.blueprint;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjSpace;
import com.mibelia.vsie.registries.ModNetworking;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class BlueprintAssetPackets {
    /**
     * Must not exceed the 24000-byte cap in Chunk's decoder, or larger chunks would fail to
     * decode.
     */
    private static final int CHUNK = 24000;
    /**
     * Last accepted request time in milliseconds per player; only download touches it, from
     * enqueued server work.
     */
    private static final Map<UUID, Long> REQUESTS = new HashMap<>();

    private BlueprintAssetPackets() {}

    public record Request(BlockPos pos, String hash) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "blueprint_custom_request"));
        public static final StreamCodec<FriendlyByteBuf, Request> CODEC = CustomPacketPayload.codec(
                (p, b) -> { b.writeBlockPos(p.pos); b.writeUtf(p.hash, 64); },
                b -> new Request(b.readBlockPos(), b.readUtf(64)));

        public static void handle(Request packet, IPayloadContext context) {
            // Work runs on the main thread; senders that are not a ServerPlayer are ignored.
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) download(player, packet);
            });
        }

        @Override public Type<Request> type() { return TYPE; }
    }

    public record Chunk(String hash, int offset, int total, byte[] bytes) implements CustomPacketPayload {
        public static final Type<Chunk> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "blueprint_custom_chunk"));
        public static final StreamCodec<FriendlyByteBuf, Chunk> CODEC = CustomPacketPayload.codec(
                (p, b) -> { b.writeUtf(p.hash, 64); b.writeVarInt(p.offset); b.writeVarInt(p.total); b.writeByteArray(p.bytes); },
                b -> new Chunk(b.readUtf(64), b.readVarInt(), b.readVarInt(), b.readByteArray(24000)));

        public static void handle(Chunk packet, IPayloadContext context) {
            context.enqueueWork(() -> BlueprintAssetsClient.accept(packet));
        }

        @Override public Type<Chunk> type() { return TYPE; }
    }

    private static void download(ServerPlayer player, Request request) {
        var level = player.serverLevel();
        // The request is silently dropped unless the hash is 64 lowercase hex chars, the position
        // is loaded, the player is within 2048 blocks of its world center (squared distances
        // compared), and the block entity there is a custom device whose definition hashes to the
        // requested value.
        if (!request.hash.matches("[a-f0-9]{64}") || !WorldObjSpace.loaded(level, request.pos)
                || player.position().distanceToSqr(WorldObjSpace.worldCenter(level, request.pos)) > 2048D * 2048D
                || !(level.getBlockEntity(request.pos) instanceof CustomDeviceBlockEntity device)
                || BlueprintCustomAssets.hash(device.getDefinition()).filter(request.hash::equals).isEmpty()) return;
        long now = System.currentTimeMillis();
        // At most one request per second per player; the time is stored only after validation
        // passes, and even if nothing is saved under the hash.
        if (now - REQUESTS.getOrDefault(player.getUUID(), 0L) < 1000L) return;
        REQUESTS.put(player.getUUID(), now);
        var saved = BlueprintCustomSavedData.get(level).get(request.hash);
        if (saved == null) return;
        // Example: 50000 bytes go out as offsets 0, 24000 and 48000 with 24000, 24000 and 2000
        // bytes, each chunk carrying total 50000.
        for (int offset = 0; offset < saved.length; offset += CHUNK) {
            ModNetworking.sendToPlayer(new Chunk(request.hash, offset, saved.length,
                    Arrays.copyOfRange(saved, offset, Math.min(saved.length, offset + CHUNK))), player);
        }
    }
}
