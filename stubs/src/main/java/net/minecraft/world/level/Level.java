// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Blocks in chunks that load on first use, block entities that tick, and entities. Server and
 * client levels share this; each side keeps its own copy of the world.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final Map<Long, LevelChunk> unloadedChunks = new ConcurrentHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Set<BlockEntity> tickingBlockEntities = new LinkedHashSet<>();
    private final Map<BlockPos, Long> fluidTicks = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /**
     * The chunk at these chunk coordinates, loading it when it is not loaded: as it was unloaded,
     * with its block entities back, or new and empty.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> {
            LevelChunk chunk = unloadedChunks.remove(key);
            if (chunk == null) chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            else for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) chunk.setBlockEntity(blockEntity);
            chunkLoaded(chunk);
            return chunk;
        });
    }

    protected void chunkLoaded(LevelChunk chunk) {
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Unloads a chunk: its block entities are removed and its blocks kept (as if saved) until it loads again. */
    public void unloadChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.remove(ChunkPos.asLong(chunkX, chunkZ));
        if (chunk == null) return;
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) blockEntity.setRemoved();
        unloadedChunks.put(chunk.getPos().toLong(), chunk);
    }

    public Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Minecraft returns void air here rather than plain air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getChunkAt(pos).setBlockState(pos, state, false);
        if (old == null) return false;
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored; Minecraft adds the moved-by-piston flag for it.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** Whether the player may change the block: on a single-player world, anywhere inside the border. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return worldBorder.isWithinBounds(pos);
    }

    /** Tells the neighbours of pos that it changed; no stand-in block reacts to its neighbours. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /** Tells the clients watching the position about the change; nothing to do on a client. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // An unloaded chunk gives null here, where Minecraft loads the chunk first, as
        // getBlockState here does.
        if (!isLoaded(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    /** NeoForge: what the block at the position offers for the capability, or null. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (isLoaded(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    /** A chunk took in a block entity: it ticks from now on if its block has a ticker. */
    public void blockEntityAdded(BlockEntity blockEntity) {
        tickingBlockEntities.add(blockEntity);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        tickingBlockEntities.removeIf(BlockEntity::isRemoved);
        for (BlockEntity blockEntity : List.copyOf(tickingBlockEntities)) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = blockEntity.getBlockState();
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    /** The fluid at the position ticks after the delay (once, however often it is asked). */
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        // The fluid argument is ignored: one tick per position whatever the fluid, and tickFluids
        // ticks whatever fluid is there then; Minecraft keys ticks by position and fluid and skips
        // one whose fluid has gone.
        fluidTicks.putIfAbsent(pos.immutable(), gameTime + delay);
    }

    protected void tickFluids() {
        List<BlockPos> due = new ArrayList<>();
        fluidTicks.entrySet().removeIf(entry -> entry.getValue() <= gameTime && due.add(entry.getKey()));
        for (BlockPos pos : due) getFluidState(pos).tick(this, pos);
    }

    /** Adds an entity unless a join listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        // An entity whose id or UUID is already here replaces the old map entry; Minecraft refuses
        // a duplicate UUID and returns false.
        entities.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        entity.setAddedToLevel(true);
        return true;
    }

    /** Called by the entity when it is removed. */
    public void entityRemoved(Entity entity) {
        if (entities.get(entity.getId()) != entity) return;
        entities.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID(), entity);
        entity.setAddedToLevel(false);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Entity getEntity(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public abstract List<? extends Player> players();

    /** Ticks every entity that is always ticking or stands in a loaded chunk. */
    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) continue;
            if (entity.isAlwaysTicking() || isLoaded(entity.blockPosition())) entity.tick();
        }
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        // Only Start is posted; Minecraft also posts ExplosionEvent.Detonate once the affected
        // blocks and entities are found.
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) return explosion;
        explosion.explode();
        // No game rule is consulted; in Minecraft game rules decide what BLOCK and TNT explosions
        // do to blocks.
        if (interaction != ExplosionInteraction.NONE) explosion.finalizeExplosion();
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, TNT
    }
}
