/*
 * Turns a selected block region into a single OBJ anchor block in two phases. begin validates the
 * selection and anchor, snapshots the block states and sends the client a capture request. upload
 * then reassembles the client's chunked bundle, repeats every check against the snapshot and lets
 * convert replace the blocks. Per-player state lives in three static maps, and bundles are stored
 * in WorldObjSavedData under random UUIDs and streamed back in CHUNK_BYTES slices. edit, part,
 * destroy and purge add or remove bones and drop stored bundles, telling every online player which
 * assets were removed.
 */
package com.mibelia.vsie.content.worldobj;

import com.mibelia.vsie.content.aeroie_custom.export.RegionExportSelection;
import com.mibelia.vsie.registries.ModNetworking;
import com.mibelia.vsie.registries.vsieBlocks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class WorldObjService {
    /**
     * Keyed by player UUID, so a player has at most one capture at a time. Entries carry a 60
     * second expiry and are pruned at the start of begin.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * Keys are "playerUUID:assetUUID" and values are the last send time in milliseconds. request
     * uses them to resend an asset at most once per 5 seconds and prunes entries older than 30
     * seconds.
     */
    private static final Map<String, Long> REQUESTS = new HashMap<>();
    /**
     * Holds one part upload per player. Any packet with offset 0 replaces it, and expired entries
     * are pruned on each part packet.
     */
    private static final Map<UUID, PartTransfer> PARTS = new HashMap<>();

    /**
     * Holds the identity that every later chunk of a part upload must match, plus the buffer that
     * reassembles the bytes.
     */
    private record PartTransfer(UUID upload, UUID container, BlockPos anchor, String name,
                                ServerLevel level, long expires, WorldObjTransfer transfer) {
    }

    /**
     * The server-side record of a capture taken at begin. token ties the client's upload to this
     * capture, and states, fingerprint, space and anchorState let upload detect any change before
     * blocks are replaced.
     */
    private static final class Pending {
        final UUID token = UUID.randomUUID();
        final ServerLevel level;
        final RegionExportSelection selection;
        final long expires = System.currentTimeMillis() + 60_000L;
        final List<BlockState> states;
        final long fingerprint;
        final UUID space;
        final BlockPos anchor;
        final BlockState anchorState;
        /**
         * Created on the first upload chunk, when the total size is known.
         */
        WorldObjTransfer transfer;

        Pending(ServerLevel l, RegionExportSelection s, List<BlockState> blockStates, BlockPos anchorPos) {
            level = l;
            selection = s;
            states = blockStates;
            // This is null when the first corner lies in the main world rather than on a ship.
            space = WorldObjSpace.id(l, s.first());
            anchor = anchorPos.immutable();
            // Recorded both to detect edits to the anchor during capture and to restore an anchor
            // outside the selection if convert rolls back.
            anchorState = l.getBlockState(anchorPos);
            // hash seed (FNV-1a 64-bit offset basis)
            long h = WorldObjAsset.HASH_SEED;
            // Block ids are folded in the y, z, x order that positions() and snapshot use, so the
            // hash follows the snapshot list index by index.
            for (BlockState st : blockStates) h = WorldObjAsset.appendState(h, Block.getId(st));
            fingerprint = h;
        }
    }

    /**
     * Failures are reported to the player through error. The capture is stored only after all
     * checks and the snapshot succeed, so a failed begin leaves nothing pending.
     */
    public static void begin(ServerPlayer player, RegionExportSelection selection, BlockPos anchor) {
        try {
            // Without pruning, a timed-out capture would keep blocking this player with the
            // "already pending" error.
            PENDING.entrySet().removeIf(e -> e.getValue().expires < System.currentTimeMillis());
            if (PENDING.get(player.getUUID()) != null)
                throw new IOException("A structure capture is already pending; retry in one minute");
            checkSelection(player, selection);
            checkAnchor(player, selection, anchor);
            var p = new Pending(player.serverLevel(), selection,
                    snapshot(player, selection), anchor);
            PENDING.put(player.getUUID(), p);
            ModNetworking.sendToPlayer(new WorldObjPackets.Capture(p.token, selection.first(),
                    selection.second()), player);
            player.displayClientMessage(Component.translatable(
                "message.vsie.world_obj.capturing"), true);
        } catch (IOException e) {
            error(player, e.getMessage());
        }
    }

    /**
     * Packets with no pending capture or a wrong token are ignored silently. Any failure drops the
     * capture, and world blocks are only touched inside convert.
     */
    public static void upload(ServerPlayer player, WorldObjPackets.Upload packet) {
        var p = PENDING.get(player.getUUID());
        if (p == null || !p.token.equals(packet.token())) return;
        try {
            // A total of zero acts as a cancel from the client and discards the capture without a
            // message.
            if (packet.total() == 0) {
                PENDING.remove(player.getUUID());
                return;
            }
            if (p.level != player.serverLevel() || p.expires < System.currentTimeMillis()
                    || !holdingTool(player) || packet.fingerprint() != p.fingerprint)
                throw new IOException("Selection changed or capture expired; source blocks were kept");
            // Level, expiry, tool and fingerprint are rechecked on every chunk, so a stale capture
            // is rejected before it is fully buffered.
            if (p.transfer == null) p.transfer = new WorldObjTransfer(packet.total());
            p.transfer.append(packet.offset(), packet.total(), packet.chunk());
            if (!p.transfer.complete()) return;
            byte[] bundle = p.transfer.bytes();
            // Called only for its checks on the bundle; the decoded result is unused here.
            WorldObjAsset.decode(bundle);
            // The world may have changed while the client was capturing, so every begin check is
            // repeated before anything is modified.
            checkSelection(player, p.selection);
            checkAnchor(player, p.selection, p.anchor);
            // BlockState instances are shared per state, so a reference comparison detects any
            // change of the anchor's state.
            if (p.level.getBlockState(p.anchor) != p.anchorState)
                throw new IOException("Anchor location changed during capture; source blocks were kept");
            if (!Objects.equals(p.space, WorldObjSpace.id(p.level, p.selection.first())))
                throw new IOException("The selected ship changed during capture");
            // List equality compares the fresh snapshot with the stored one position by position
            // in the same order.
            if (!snapshot(player, p.selection).equals(p.states))
                throw new IOException("Selection changed during capture");
            convert(player, p, bundle);
            // If convert throws, the catch below removes the capture instead.
            PENDING.remove(player.getUUID());
        } catch (IOException | IllegalArgumentException e) {
            PENDING.remove(player.getUUID());
            error(player, e.getMessage());
        }
    }

    /**
     * The anchor may lie inside the selection, where it replaces a selected block. Otherwise it
     * must be an empty spot in the same world or ship, within 64 blocks of the player (4096 is 64
     * squared), and inside the world border.
     */
    private static void checkAnchor(ServerPlayer player, RegionExportSelection s,
                                    BlockPos anchor) throws IOException {
        ServerLevel level = player.serverLevel();
        var min = s.min();
        var max = s.max();
        var inside = anchor.getX() >= min.getX() && anchor.getX() <= max.getX()
                && anchor.getY() >= min.getY() && anchor.getY() <= max.getY()
                && anchor.getZ() >= min.getZ() && anchor.getZ() <= max.getZ();
        // && binds tighter than ||, so the air and no-block-entity requirement applies only to
        // anchors outside the selection.
        if (!WorldObjSpace.loaded(level, anchor) || level.isOutsideBuildHeight(anchor)
                || !Objects.equals(WorldObjSpace.id(level, anchor), WorldObjSpace.id(level, s.first()))
                || !inside && (!level.getBlockState(anchor).isAir() || level.getBlockEntity(anchor) != null)
                || !level.mayInteract(player, anchor)
                || !level.mayInteract(player, BlockPos.containing(WorldObjSpace.worldCenter(level,
                    anchor)))
                || !level.getWorldBorder().isWithinBounds(BlockPos.containing(
                    WorldObjSpace.worldCenter(level, anchor)))
                || player.position().distanceToSqr(WorldObjSpace.worldCenter(level, anchor)) > 4096.0)
            throw new IOException("Choose an empty anchor beside a block in the same world/ship," +
                " or a block inside the selection");
        try {
            // Only the check is wanted here: initialTransform rejecting the offset from the anchor
            // to the selection's minimum corner is reported as the anchor being too far from the
            // model origin.
            WorldObjCreationPolicy.initialTransform(1, 1, 1, min.getX() - anchor.getX(),
                    min.getY() - anchor.getY(), min.getZ() - anchor.getZ());
        } catch (IllegalArgumentException e) {
            throw new IOException("Anchor must be within 256 blocks of the model origin", e);
        }
        // An outside anchor will be overwritten by the OBJ block, so protection mods are asked
        // about breaking it. Anchors inside the selection skip this post here.
        if (!inside && NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, anchor,
                level.getBlockState(anchor), player)).isCanceled())
            throw new IOException("Block protection denied the anchor location");
    }

    /**
     * The edge checks allow a difference of at most 63 between corners, that is at most 64 blocks
     * per edge: min x 0 and max x 63 passes, max x 64 fails. The long casts keep the subtraction
     * from overflowing int. Both corners must be within 64 blocks of the player, measured at their
     * world-space centers.
     */
    private static void checkSelection(ServerPlayer player, RegionExportSelection s)
            throws IOException {
        var min = s.min();
        var max = s.max();
        if (!s.isIn(player.serverLevel()) || !holdingTool(player) || !player.mayBuild()
                || s.volume() > WorldObjAsset.MAX_BLOCKS
                || (long) max.getX() - min.getX() >= 64 || (long) max.getY() - min.getY() >= 64
                || (long) max.getZ() - min.getZ() >= 64
                || player.position().distanceToSqr(WorldObjSpace.worldCenter(player.serverLevel(),
                    min)) > 4096 || player.position().distanceToSqr(
                WorldObjSpace.worldCenter(player.serverLevel(), max)) > 4096)
            throw new IOException("Select at most 4096 nearby blocks, with each edge at most 64" +
                " blocks");
    }

    /**
     * Returns one state per position in positions() order, air included, because convert and the
     * fingerprint rely on matching indices.
     */
    private static List<BlockState> snapshot(ServerPlayer player, RegionExportSelection s)
            throws IOException {
        ServerLevel level = player.serverLevel();
        List<BlockState> values = new ArrayList<>();
        boolean nonAir = false;
        var space = WorldObjSpace.id(level, s.first());
        for (BlockPos p : positions(s.min(), s.max())) {
            var center = BlockPos.containing(WorldObjSpace.worldCenter(level, p));
            // Each position is checked both at its own coordinates and at its world-space center,
            // since on a ship these differ.
            if (level.isOutsideBuildHeight(p) || !level.getWorldBorder().isWithinBounds(center)
                    || !WorldObjSpace.loaded(level, p) || !level.mayInteract(player, p)
                    || !level.mayInteract(player, center)
                    || !Objects.equals(space, WorldObjSpace.id(level, p)))
                throw new IOException("Selection must contain accessible, loaded blocks in one" +
                    " world or one Sable ship");
            BlockState state = level.getBlockState(p);
            if (!state.isAir()) {
                nonAir = true;
                // Block entities, non-MODEL render shapes and negative destroy speed (unbreakable
                // blocks) are refused.
                if (state.hasBlockEntity() || state.getRenderShape() != RenderShape.MODEL
                        || state.getDestroySpeed(level, p) < 0)
                    throw new IOException("Containers, machines, fluids and non-model blocks" +
                        " cannot be converted");
                if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, p, state, player))
                        .isCanceled()) throw new IOException("Block protection denied this" +
                    " selection");
            }
            values.add(state);
        }
        // A selection made only of air is rejected even though every position passed the checks.
        if (!nonAir) throw new IOException("The selection is empty");
        return values;
    }

    /**
     * The bundle is stored first, then the anchor is placed and the selected blocks are cleared.
     * Until committed is set, the finally block rolls everything back: it restores every snapshot
     * state, restores an outside anchor and deletes the stored bundle. This rollback covers any
     * exception, not just IOException.
     */
    private static void convert(ServerPlayer player, Pending p, byte[] bundle) throws IOException {
        ServerLevel level = p.level;
        BlockPos anchor = p.anchor;
        var min = p.selection.min();
        var max = p.selection.max();
        List<BlockPos> old = positions(min, max);
        UUID id = UUID.randomUUID();
        // Sizes come from inclusive corners: min x 3 and max x 5 give w = 3.
        int w = max.getX() - min.getX() + 1;
        int h = max.getY() - min.getY() + 1;
        int d = max.getZ() - min.getZ() + 1;
        var data = WorldObjSavedData.get(level);
        data.put(id, new WorldObjSavedData.Entry(bundle));
        boolean committed = false;
        try {
            // These flags skip neighbor shape updates. Neighbors are notified in one pass after
            // all blocks have changed, so they react only to the final layout.
            if (!level.setBlock(anchor, vsieBlocks.WORLD_OBJ_BLOCK.getDefaultState(),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)
                    || !(level.getBlockEntity(anchor) instanceof WorldObjBlockEntity object))
                throw new IOException("Could not place OBJ anchor");
            object.initialize(id, w, h, d, min.subtract(anchor));
            // The anchor is skipped because it now holds the OBJ block. Air entries are skipped
            // since there is nothing to remove.
            for (int i = 0; i < old.size(); i++)
                if (!old.get(i).equals(anchor) && !p.states.get(i).isAir()
                        && !level.setBlock(old.get(i), Blocks.AIR.defaultBlockState(),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE))
                    throw new IOException("Could not remove selected block");
            for (BlockPos c : old)
                level.updateNeighborsAt(c, level.getBlockState(c).getBlock());
            level.updateNeighborsAt(anchor, level.getBlockState(anchor).getBlock());
            // Neighbor updates can run other block code, so this confirms the anchor, its asset id
            // and the stored bundle all survived.
            if (level.getBlockEntity(anchor) != object || !id.equals(object.assetId())
                    || data.entry(id) == null)
                throw new IOException("OBJ anchor was removed during conversion");
            // Explicit block update packets go to the converting player for every cleared position
            // and the anchor, followed by the block entity data.
            for (int i = 0; i < old.size(); i++)
                if (!old.get(i).equals(anchor) && !p.states.get(i).isAir())
                    player.connection.send(new ClientboundBlockUpdatePacket(level, old.get(i)));
            player.connection.send(new ClientboundBlockUpdatePacket(level, anchor));
            player.connection.send(object.getUpdatePacket());
            committed = true;
        } finally {
            if (!committed) {
                // old includes the anchor when it is inside the selection, so this loop restores
                // it as well.
                for (int i = 0; i < old.size(); i++)
                    level.setBlock(old.get(i), p.states.get(i), Block.UPDATE_CLIENTS
                            | Block.UPDATE_KNOWN_SHAPE);
                if (!old.contains(anchor)) level.setBlock(anchor, p.anchorState,
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                data.remove(id);
            }
        }
        // This runs only after the commit. openMenu true in sendAsset is the only difference from
        // the resends done by request.
        RegionExportSelection.clear(player.getMainHandItem());
        RegionExportSelection.clear(player.getOffhandItem());
        sendAsset(player, id, anchor, bundle, true);
        player.displayClientMessage(Component.translatable(
            "message.vsie.world_obj.created"), true);
    }

    /**
     * Ignored silently unless the position is loaded, within 2048 blocks (the comparison is
     * squared), holds an OBJ block entity, and some bone of that object references the asset. A
     * missing saved entry sends nothing.
     */
    public static void request(ServerPlayer player, BlockPos pos, UUID asset) {
        ServerLevel level = player.serverLevel();
        if (!WorldObjSpace.loaded(level, pos) || player.position().distanceToSqr(
                WorldObjSpace.worldCenter(level, pos)) > 2048.0 * 2048.0
                || !(level.getBlockEntity(pos) instanceof WorldObjBlockEntity object)
                || object.bones().stream().noneMatch(bone -> bone.asset().equals(asset)))
            return;
        long now = System.currentTimeMillis();
        REQUESTS.entrySet().removeIf(entry -> now - entry.getValue() > 30_000L);
        String key = player.getUUID() + ":" + asset;
        // A key never seen defaults to time 0, so the first request always passes.
        if (now - REQUESTS.getOrDefault(key, 0L) < 5_000L) return;
        REQUESTS.put(key, now);
        var entry = WorldObjSavedData.get(level).entry(asset);
        if (entry != null) sendAsset(player, asset, pos, entry.bundle(), false);
    }

    /**
     * Each packet carries its offset and the full length so the client can reassemble the bytes.
     * For example, a bundle of 2.5 × CHUNK_BYTES is sent as three packets, the last one half-size.
     * An empty bundle sends no packets.
     */
    private static void sendAsset(ServerPlayer player, UUID id, BlockPos pos,
                                  byte[] bundle, boolean openMenu) {
        for (int offset = 0; offset < bundle.length; offset += WorldObjAsset.CHUNK_BYTES) {
            byte[] chunk = Arrays.copyOfRange(bundle, offset, Math.min(bundle.length,
                    offset + WorldObjAsset.CHUNK_BYTES));
            ModNetworking.sendToPlayer(new WorldObjPackets.Asset(id, pos, offset, bundle.length,
                    chunk, openMenu), player);
        }
    }

    /**
     * Permission and identity failures return silently. Protection denial and transform errors are
     * reported to the player.
     */
    public static void edit(ServerPlayer player, WorldObjPackets.Edit packet) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = packet.anchor();
        if (!holdingTool(player) || !player.mayBuild() || !WorldObjSpace.loaded(level, pos)
                || !level.mayInteract(player, pos) || !level.mayInteract(player,
                BlockPos.containing(WorldObjSpace.worldCenter(level, pos)))
                || player.position().distanceToSqr(WorldObjSpace.worldCenter(level, pos)) > 4096.0
                || !(level.getBlockEntity(pos) instanceof WorldObjBlockEntity object)
                || !packet.id().equals(object.assetId())) return;
        try {
            if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, object
                    .getBlockState(), player)).isCanceled())
                throw new IOException("Block protection denied editing");
            if (packet.delete()) {
                var removed = object.bones().stream()
                        .filter(bone -> bone.id().equals(packet.bone()))
                        .findFirst().orElse(null);
                // Deleting an unknown bone id does nothing.
                if (removed == null) return;
                object.removeBone(packet.bone());
                // The container's own asset is never purged here. Any other asset is purged only
                // once no remaining bone uses it.
                if (!removed.asset().equals(object.assetId()) && object.bones().stream().noneMatch(bone -> bone.asset().equals(removed.asset())))
                    purge(level, List.of(removed.asset()));
            } else object.setBoneTransform(packet.bone(), WorldObjTransform.from(
                    packet.transform().values()), false);
        } catch (IOException | IllegalArgumentException e) {
            error(player, e.getMessage());
        }
    }

    /**
     * Loops run y outermost, then z, then x, giving w × h × d positions. snapshot, the fingerprint
     * and convert's index pairing all depend on this order.
     */
    private static List<BlockPos> positions(BlockPos min, BlockPos max) {
        List<BlockPos> values = new ArrayList<>();
        for (int y = min.getY(); y <= max.getY(); y++)
            for (int z = min.getZ(); z <= max.getZ(); z++)
                for (int x = min.getX(); x <= max.getX(); x++) values.add(new BlockPos(x, y, z));
        return values;
    }

    /**
     * Receives an extra mesh in chunks and adds it to an existing object as a new bone whose id is
     * also its asset id. Silent returns cover permission and identity failures. Any reported error
     * drops the player's transfer.
     */
    public static void part(ServerPlayer player, WorldObjPackets.Part packet) {
        try {
            ServerLevel level = player.serverLevel();
            BlockPos pos = packet.anchor();
            if (!holdingTool(player) || !player.mayBuild() || !WorldObjSpace.loaded(level, pos)
                    || player.position().distanceToSqr(WorldObjSpace.worldCenter(level, pos)) > 4096.0
                    || !level.mayInteract(player, pos) || !level.mayInteract(player,
                    BlockPos.containing(WorldObjSpace.worldCenter(level, pos)))
                    || !(level.getBlockEntity(pos) instanceof WorldObjBlockEntity object)
                    || !packet.container().equals(object.assetId())) return;
            if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, object
                    .getBlockState(), player)).isCanceled())
                throw new IOException("Protection denied importing a part");
            PARTS.entrySet().removeIf(entry -> entry.getValue().expires < System.currentTimeMillis());
            // Offset 0 starts or restarts the transfer. Later chunks must match its upload id,
            // container, anchor, name and level.
            if (packet.offset() == 0) PARTS.put(player.getUUID(), new PartTransfer(packet.upload(),
                    packet.container(), pos, packet.name(), level,
                    System.currentTimeMillis() + 60_000L, new WorldObjTransfer(packet.total())));
            PartTransfer pending = PARTS.get(player.getUUID());
            if (pending == null || pending.level != level || !pending.anchor.equals(pos)
                    || !pending.container.equals(packet.container())
                    || !pending.upload.equals(packet.upload())
                    || !pending.name.equals(packet.name()))
                throw new IOException("Invalid part transfer");
            pending.transfer.append(packet.offset(), packet.total(), packet.chunk());
            if (!pending.transfer.complete()) return;
            PARTS.remove(player.getUUID());
            // The bone limit is checked only after the whole part has arrived.
            if (object.bones().size() >= 32)
                throw new IOException("At most 32 flat mesh bones are allowed");
            byte[] bundle = pending.transfer.bytes();
            // Decoded here for the mesh bounds that the new bone needs.
            var asset = WorldObjAsset.decode(bundle);
            UUID id = UUID.randomUUID();
            WorldObjSavedData.get(level).put(id, new WorldObjSavedData.Entry(bundle));
            object.addBone(new WorldObjBone(id, id, pending.name, WorldObjTransform.identity(),
                    asset.bounds()));
            sendAsset(player, id, pos, bundle, false);
        } catch (IOException | IllegalArgumentException e) {
            PARTS.remove(player.getUUID());
            error(player, e.getMessage());
        }
    }

    /**
     * Collects the container asset and every bone asset; the set removes duplicates. Part uploads
     * aimed at this container are dropped before purging.
     */
    public static void destroy(ServerLevel level, WorldObjBlockEntity object) {
        Set<UUID> ids = new HashSet<>();
        if (object.assetId() != null) ids.add(object.assetId());
        object.bones().forEach(bone -> ids.add(bone.asset()));
        PARTS.entrySet().removeIf(entry -> entry.getValue().container.equals(object.assetId()));
        purge(level, List.copyOf(ids));
    }

    private static void purge(ServerLevel level, List<UUID> ids) {
        var data = WorldObjSavedData.get(level);
        ids.forEach(data::remove);
        // Throttle keys end with ":" plus the asset UUID, so entries for removed assets are
        // dropped.
        REQUESTS.keySet().removeIf(key -> ids.stream()
                .anyMatch(id -> key.endsWith(":" + id)));
        var packet = new WorldObjPackets.Removed(ids);
        // Sent to every player on the server, not only those in this level.
        for (ServerPlayer online : level.getServer().getPlayerList().getPlayers())
            ModNetworking.sendToPlayer(packet, online);
    }

    private static boolean holdingTool(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof WorldObjToolItem
                || player.getOffhandItem().getItem() instanceof WorldObjToolItem;
    }

    /**
     * Passing false shows the message in chat rather than the action bar. The reason text is
     * passed as an argument to the translation.
     */
    private static void error(ServerPlayer player, String message) {
        player.displayClientMessage(Component.translatable(
                "message.vsie.world_obj.failed", message), false);
    }
    private WorldObjService() {
    }
}
