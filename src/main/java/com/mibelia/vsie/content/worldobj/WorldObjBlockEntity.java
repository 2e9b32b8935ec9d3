/*
 * Stores a placed world object in a block: an asset id, a size in blocks, an offset to the source
 * origin, a root transform and up to 32 bones. Each bone has its own transform and local bounds.
 * Every lasting change goes through changed(), which marks the entity dirty and, on the server,
 * sends an update carrying the full saved tag. loadAdditional clamps or drops bad values rather
 * than failing. On the client, onLoad and setRemoved register and unregister the entity with
 * WorldObjClient.
 */
package com.mibelia.vsie.content.worldobj;

import com.mibelia.vsie.content.aeroie_custom.client.WorldObjClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

public final class WorldObjBlockEntity extends BlockEntity {
    /**
     * Null until initialize runs or a load finds an Asset key; while it is null, load rebuilds no
     * default bone.
     */
    private UUID assetId;
    private WorldObjTransform transform = WorldObjTransform.identity();
    private int width = 1, height = 1, depth = 1;
    private BlockPos sourceOffset = BlockPos.ZERO;
    public BlockPos sourceOffset() { return sourceOffset; }
    public BlockPos sourceOrigin() { return worldPosition.offset(sourceOffset); }
    @Override public void onLoad() {
        super.onLoad();
        if (level != null && level.isClientSide) ClientAccess.track(this);
    }
    @Override public void setRemoved() {
        if (level != null && level.isClientSide) ClientAccess.untrack(this);
        super.setRemoved();
    }
    // Keeps client-only classes out of the server's class loading
    @OnlyIn(Dist.CLIENT) private static final class ClientAccess {
        static void track(WorldObjBlockEntity block) { WorldObjClient.track(block); }
        static void untrack(WorldObjBlockEntity block) { WorldObjClient.untrack(block); }
    }
    private final List<WorldObjBone> bones = new ArrayList<>();
    /**
     * Returns a copy so callers cannot change the list, but the bone records in it are the same
     * objects.
     */
    public List<WorldObjBone> bones() { return List.copyOf(bones); }

    public WorldObjBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public UUID assetId() { return assetId; }
    public WorldObjTransform transform() { return transform; }
    public int width() { return width; }
    public int height() { return height; }
    public int depth() { return depth; }

    public void initialize(UUID id, int w, int h, int d) {
        initialize(id, w, h, d, BlockPos.ZERO);
    }

    /**
     * Resets to a single "structure" bone whose id and asset both equal id and whose bounds run
     * from 0 to (w, h, d). For example, a 2×4×6 object gets its pivot at (1, 2, 3).
     */
    public void initialize(UUID id, int w, int h, int d, BlockPos offset) {
        assetId = id; width = w; height = h; depth = d; sourceOffset = offset.immutable();
        transform = WorldObjCreationPolicy.initialTransform(w, h, d, offset.getX(), offset.getY(), offset.getZ());
        bones.clear();
        bones.add(new WorldObjBone(id, id, "structure", transform, new float[]{0, 0, 0, w, h, d}));
        changed();
    }

    public void setTransform(WorldObjTransform value) {
        transform = WorldObjTransform.from(value.values());
        changed();
    }

    public void initializeMirror(UUID id, int w, int h, int d, BlockPos offset, List<WorldObjBone> copies) {
        assetId = id; width = w; height = h; depth = d; sourceOffset = offset.immutable();
        // The root transform is taken from the first copied bone, so an empty copies list makes
        // getFirst throw NoSuchElementException.
        bones.clear(); bones.addAll(copies); transform = bones.getFirst().transform(); changed();
    }
    /**
     * Assigns the value without rebuilding it or calling changed(), so it is neither marked for
     * saving nor sent to clients.
     */
    public void previewTransform(WorldObjTransform value) { transform = value; }
    public void setBoneTransform(UUID id, WorldObjTransform value, boolean preview) {
        // Replaces only the first bone with a matching id. An unknown id changes nothing, and
        // preview skips changed().
        for (int i = 0; i < bones.size(); i++) if (bones.get(i).id().equals(id)) {
            bones.set(i, bones.get(i).transformed(WorldObjTransform.from(value.values())));
            if (!preview) changed(); return;
        }
    }
    public void addBone(WorldObjBone bone) {
        // A 33rd bone and a duplicate id are both refused with the same message.
        if (bones.size() >= 32 || bones.stream().anyMatch(b -> b.id().equals(bone.id()))) throw new IllegalArgumentException("Bone limit reached");
        bones.add(bone); changed();
    }
    public void removeBone(UUID id) {
        // The count is checked before removal, so the last bone cannot go. An unknown id removes
        // nothing but still calls changed().
        if (bones.size() <= 1) throw new IllegalArgumentException("Keep at least one mesh bone");
        bones.removeIf(b -> b.id().equals(id)); changed();
    }
    private void changed() {
        setChanged();
        // Only the server sends updates. UPDATE_ALL updates neighbours and sends the change to
        // clients.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (assetId != null) tag.putUUID("Asset", assetId);
        tag.putInt("Width", width); tag.putInt("Height", height); tag.putInt("Depth", depth);
        tag.putLong("SourceOffset", sourceOffset.asLong());
        float[] values = transform.values();
        for (int i = 0; i < values.length; i++) tag.putFloat("Transform" + i, values[i]);
        ListTag list = new ListTag();
        bones.forEach(b -> list.add(b.save()));
        tag.put("Bones", list);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        assetId = tag.hasUUID("Asset") ? tag.getUUID("Asset") : null;
        // Missing keys read as 0 and are clamped up to 1, so each size ends in 1..64.
        width = Math.clamp(tag.getInt("Width"), 1, 64); height = Math.clamp(tag.getInt("Height"), 1, 64); depth = Math.clamp(tag.getInt("Depth"), 1, 64);
        sourceOffset = BlockPos.of(tag.getLong("SourceOffset"));
        float[] values = new float[12];
        for (int i = 0; i < values.length; i++) values[i] = tag.getFloat("Transform" + i);
        // A transform that WorldObjTransform.from rejects falls back to identity.
        try { transform = WorldObjTransform.from(values); } catch (IllegalArgumentException ignored) { transform = WorldObjTransform.identity(); }
        bones.clear();
        // Only compound tags are read, so other entries are skipped. Bad bones are dropped one by
        // one, and those past 32 are ignored.
        for (Tag value : tag.getList("Bones", Tag.TAG_COMPOUND)) {
            if (bones.size() >= 32) break;
            try { bones.add(WorldObjBone.load((CompoundTag) value)); } catch (IllegalArgumentException ignored) {}
        }
        // If every stored bone was dropped, a default bone is rebuilt from the loaded transform
        // and the clamped sizes, as initialize would.
        if (bones.isEmpty() && assetId != null) bones.add(new WorldObjBone(assetId, assetId, "structure", transform, new float[]{0, 0, 0, width, height, depth}));
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    public AABB renderBounds() {
        var min = new Vector3f(Float.POSITIVE_INFINITY); var max = new Vector3f(Float.NEGATIVE_INFINITY);
        // Bits 0, 1 and 2 of i pick min or max on x, y and z, covering all 8 corners of each
        // bone's box; i = 5 takes (b[3], b[1], b[5]).
        for (var bone : bones) for (int i = 0; i < 8; i++) {
            var matrix = bone.transform().matrix(); var b = bone.bounds();
            var c = matrix.transformPosition(new Vector3f((i & 1) == 0 ? b[0] : b[3], (i & 2) == 0 ? b[1] : b[4], (i & 4) == 0 ? b[2] : b[5]));
            min.min(c); max.max(c);
        }
        // With no bones, min and max stay infinite, so a one-block box is returned instead.
        if (bones.isEmpty()) return new AABB(worldPosition);
        // The local box is shifted to the block's world position and grown by one block on each
        // side.
        return new AABB(min.x + worldPosition.getX(), min.y + worldPosition.getY(), min.z + worldPosition.getZ(),
            max.x + worldPosition.getX(), max.y + worldPosition.getY(), max.z + worldPosition.getZ()).inflate(1);
    }
}
