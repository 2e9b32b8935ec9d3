// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final LongSet forcedChunks = new LongOpenHashSet();
    /** Chunks around a player's that its client is sent (the host loads and sends these at the join). */
    private static final int VIEW_DISTANCE = 2;
    /** The entities each player's client has been sent. */
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public ServerPlayer getPlayerByUUID(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        if (entity instanceof ServerPlayer player && !players.contains(player)) players.add(player);
        return true;
    }

    @Override
    public void entityRemoved(Entity entity) {
        super.entityRemoved(entity);
        if (entity instanceof ServerPlayer player) {
            players.remove(player);
            tracked.remove(player);
        }
    }

    /** Every player here gets the new state, and the block entity's update packet if it has one. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Sent at once to every player in the level, whatever their distance, where the game marks
        // the change in the chunk and sends it later to players watching that chunk.
        BlockEntity blockEntity = getBlockEntity(pos);
        for (ServerPlayer player : players) {
            if (player.connection == null) continue;
            player.connection.send(new ClientboundBlockUpdatePacket(pos, newState));
            if (blockEntity != null) player.connection.send(blockEntity.getUpdatePacket());
        }
    }

    public LongSet getForcedChunks() {
        return forcedChunks;
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (forced) {
            getChunk(chunkX, chunkZ);
            return forcedChunks.add(key);
        }
        return forcedChunks.remove(key);
    }

    public void tick(BooleanSupplier haveTime) {
        // Runs only game time, fluids, entities, block entities and tracking; the game's tick also
        // runs weather, day time and random and scheduled block ticks.
        gameTime++;
        tickFluids();
        tickEntities();
        tickBlockEntities();
        trackEntities();
    }

    /**
     * As the chunk map's trackers do: an entity that comes into a player's view is sent to its
     * client (then StartTracking is posted), its moves follow each tick, and it is removed there
     * once it is gone or out of view. Players are left out: the host's one client has its own.
     */
    private void trackEntities() {
        for (ServerPlayer player : players) {
            if (player.connection == null) continue;
            Set<Entity> seen = tracked.computeIfAbsent(player, key -> new LinkedHashSet<>());
            seen.removeIf(entity -> {
                if (!entity.isRemoved() && entity.level() == this && inView(player, entity)) {
                    // Sent every tick whether or not the entity moved, where the game sends
                    // movement only on change or at its update interval.
                    player.connection.send(new ClientboundTeleportEntityPacket(entity));
                    return false;
                }
                player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
                return true;
            });
            for (Entity entity : getAllEntities()) {
                if (entity instanceof ServerPlayer || seen.contains(entity) || !inView(player, entity)) continue;
                seen.add(entity);
                player.connection.send(new ClientboundAddEntityPacket(entity));
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
            }
        }
    }

    private static boolean inView(ServerPlayer player, Entity entity) {
        ChunkPos eye = new ChunkPos(player.blockPosition());
        ChunkPos at = new ChunkPos(entity.blockPosition());
        // The same square of chunks for every entity; the game uses each entity type's tracking
        // range, capped by the view distance.
        return Math.max(Math.abs(eye.x - at.x), Math.abs(eye.z - at.z)) <= VIEW_DISTANCE;
    }
}
