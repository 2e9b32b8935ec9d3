/*
 * Defines the custom payloads that carry WorldObj traffic, each paired with a stream codec, a type
 * id and a handler. Capture, Asset and Removed are handled client-side by WorldObjClient. Upload,
 * Request, Edit and Part are passed to WorldObjService only when the sender is a ServerPlayer.
 * Each handler defers its work with enqueueWork rather than acting on the network thread. Large
 * byte payloads travel as offset/total chunks whose size is capped at WorldObjAsset.CHUNK_BYTES
 * when decoded.
 */
package com.mibelia.vsie.content.worldobj;

import com.mibelia.vsie.content.aeroie_custom.client.WorldObjClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Typed WorldObj requests and chunked asset transport shared by client and server. */
public final class WorldObjPackets {
    private WorldObjPackets() {}

    /**
     * Builds ids of the form vsie:world_obj_<path>; for example, id("capture") becomes
     * vsie:world_obj_capture, so every path passed here must be distinct.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> id(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "world_obj_" + path));
    }

    /**
     * Client-bound selection request: a token plus two corner positions, handed to
     * WorldObjClient.capture.
     */
    public record Capture(UUID token, BlockPos first, BlockPos second) implements CustomPacketPayload {
        public static final Type<Capture> TYPE = id("capture");
        /**
         * The reader consumes fields in exactly the order the writer emits them, so any field
         * change must be mirrored on both sides.
         */
        public static final StreamCodec<FriendlyByteBuf, Capture> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeUUID(p.token); b.writeBlockPos(p.first); b.writeBlockPos(p.second); },
                b -> new Capture(b.readUUID(), b.readBlockPos(), b.readBlockPos()));
        public static void handle(Capture p, IPayloadContext c) { c.enqueueWork(() -> WorldObjClient.capture(p)); }
        public Type<Capture> type() { return TYPE; }
    }

    /**
     * One slice of an upload: fingerprint and token identify it, offset and total place the slice
     * within the full byte count.
     */
    public record Upload(UUID token, long fingerprint, int offset, int total, byte[] chunk) implements CustomPacketPayload {
        public static final Type<Upload> TYPE = id("upload");
        public static final StreamCodec<FriendlyByteBuf, Upload> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeUUID(p.token); b.writeLong(p.fingerprint); b.writeVarInt(p.offset); b.writeVarInt(p.total); b.writeByteArray(p.chunk); },
                b -> new Upload(b.readUUID(), b.readLong(), b.readVarInt(), b.readVarInt(), b.readByteArray(WorldObjAsset.CHUNK_BYTES)));
        /**
         * If the context player is not a ServerPlayer, for example on a client connection, the
         * packet is silently ignored.
         */
        public static void handle(Upload p, IPayloadContext c) { c.enqueueWork(() -> { if (c.player() instanceof ServerPlayer player) WorldObjService.upload(player, p); }); }
        public Type<Upload> type() { return TYPE; }
    }

    public record Request(BlockPos anchor, UUID asset) implements CustomPacketPayload {
        public static final Type<Request> TYPE = id("request");
        public static final StreamCodec<FriendlyByteBuf, Request> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeBlockPos(p.anchor); b.writeUUID(p.asset); }, b -> new Request(b.readBlockPos(), b.readUUID()));
        public static void handle(Request p, IPayloadContext c) { c.enqueueWork(() -> { if (c.player() instanceof ServerPlayer player) WorldObjService.request(player, p.anchor, p.asset); }); }
        public Type<Request> type() { return TYPE; }
    }

    public record Asset(UUID id, BlockPos anchor, int offset, int total, byte[] chunk, boolean open) implements CustomPacketPayload {
        /**
         * Qualified because the record's own id() accessor hides the static id(String) helper
         * inside this body; Edit needs the same qualification.
         */
        public static final Type<Asset> TYPE = WorldObjPackets.id("asset");
        public static final StreamCodec<FriendlyByteBuf, Asset> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeUUID(p.id); b.writeBlockPos(p.anchor); b.writeVarInt(p.offset); b.writeVarInt(p.total); b.writeByteArray(p.chunk); b.writeBoolean(p.open); },
                b -> new Asset(b.readUUID(), b.readBlockPos(), b.readVarInt(), b.readVarInt(), b.readByteArray(WorldObjAsset.CHUNK_BYTES), b.readBoolean()));
        /**
         * Open is written after the chunk and read last, matching the constructor's final
         * argument.
         */
        public static void handle(Asset p, IPayloadContext c) { c.enqueueWork(() -> WorldObjClient.accept(p)); }
        public Type<Asset> type() { return TYPE; }
    }

    public record Edit(BlockPos anchor, UUID id, UUID bone, WorldObjTransform transform, boolean delete) implements CustomPacketPayload {
        public static final Type<Edit> TYPE = WorldObjPackets.id("edit");
        public static final StreamCodec<FriendlyByteBuf, Edit> CODEC = StreamCodec.ofMember((p, b) -> {
            // Writes whatever values() returns, while the reader below always reads exactly 12
            // floats, so the transform must produce 12 values or the stream desynchronises.
            b.writeBlockPos(p.anchor); b.writeUUID(p.id); b.writeUUID(p.bone); for (float v : p.transform.values()) b.writeFloat(v); b.writeBoolean(p.delete);
        }, b -> {
            BlockPos pos = b.readBlockPos(); UUID id = b.readUUID(); UUID bone = b.readUUID(); float[] v = new float[12]; for (int i = 0; i < 12; i++) v[i] = b.readFloat();
            return new Edit(pos, id, bone, new WorldObjTransform(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11]), b.readBoolean());
        });
        public static void handle(Edit p, IPayloadContext c) { c.enqueueWork(() -> { if (c.player() instanceof ServerPlayer player) WorldObjService.edit(player, p); }); }
        public Type<Edit> type() { return TYPE; }
    }

    public record Removed(List<UUID> assets) implements CustomPacketPayload {
        /**
         * Copies the list so later caller changes cannot alter the payload, and caps it at 33 ids
         * so anything built here can also be decoded.
         */
        public Removed { assets = List.copyOf(assets); if (assets.size() > 33) throw new IllegalArgumentException("Asset limit"); }
        public static final Type<Removed> TYPE = id("removed");
        public static final StreamCodec<FriendlyByteBuf, Removed> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeVarInt(p.assets.size()); p.assets.forEach(b::writeUUID); },
                b -> { int count = b.readVarInt(); if (count < 0 || count > 33) throw new IllegalArgumentException("Asset limit"); List<UUID> assets = new ArrayList<>(); for (int i = 0; i < count; i++) assets.add(b.readUUID()); return new Removed(assets); });
        public static void handle(Removed p, IPayloadContext c) { c.enqueueWork(() -> WorldObjClient.remove(p.assets)); }
        public Type<Removed> type() { return TYPE; }
    }

    /**
     * Client upload slice for a named part inside a container at an anchor; the name is limited to
     * 64 characters on both write and read.
     */
    public record Part(BlockPos anchor, UUID container, UUID upload, String name, int offset, int total, byte[] chunk) implements CustomPacketPayload {
        public static final Type<Part> TYPE = id("part");
        public static final StreamCodec<FriendlyByteBuf, Part> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeBlockPos(p.anchor); b.writeUUID(p.container); b.writeUUID(p.upload); b.writeUtf(p.name, 64); b.writeVarInt(p.offset); b.writeVarInt(p.total); b.writeByteArray(p.chunk); },
                b -> new Part(b.readBlockPos(), b.readUUID(), b.readUUID(), b.readUtf(64), b.readVarInt(), b.readVarInt(), b.readByteArray(WorldObjAsset.CHUNK_BYTES)));
        public static void handle(Part p, IPayloadContext c) { c.enqueueWork(() -> { if (c.player() instanceof ServerPlayer player) WorldObjService.part(player, p); }); }
        public Type<Part> type() { return TYPE; }
    }
}
