// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * The stored form of a ship. Tag layout: {@code uuid}, {@code display_name}, {@code pose}
 * (position, orientation, scale and a rotation point relative to the plot cell's origin),
 * {@code bounds} (world-space box), {@code plot_bounds}, {@code palette} (block states as Name and
 * Properties), {@code blocks} (int quadruples x, y, z, palette index, relative to the cell origin),
 * {@code block_entities} (their saved NBT with relative x, y, z), {@code user_data},
 * {@code linear_velocity}, {@code angular_velocity}.
 */
public final class SubLevelSerializer {
    private SubLevelSerializer() {
    }

    public static CompoundTag toTag(ServerSubLevel ship) {
        BlockPos origin = ship.getPlot().getOrigin();
        CompoundTag tag = new CompoundTag();
        tag.putUUID("uuid", ship.getUniqueId());
        tag.putString("display_name", ship.getName() == null ? "" : ship.getName());
        Pose3d pose = ship.logicalPose();
        Pose3d relative = new Pose3d(pose).setRotationPoint(new Vector3d(pose.rotationPoint()).sub(origin.getX(), 0, origin.getZ()));
        tag.put("pose", writePose(relative));
        BoundingBox3ic box = ship.getPlot().getBoundingBox();
        tag.put("bounds", writeBounds(worldBounds(pose, box)));
        if (box != null) {
            CompoundTag plotBounds = new CompoundTag();
            plotBounds.putIntArray("box", new int[] {box.minX() - origin.getX(), box.minY(), box.minZ() - origin.getZ(),
                    box.maxX() - origin.getX(), box.maxY(), box.maxZ() - origin.getZ()});
            tag.put("plot_bounds", plotBounds);
            tag.merge(captureBlocks(ship.getLevel(), box, origin));
        }
        if (ship.getUserDataTag() != null) tag.put("user_data", ship.getUserDataTag().copy());
        tag.put("linear_velocity", writeVector(new Vector3d(ship.getLinearVelocity())));
        tag.put("angular_velocity", writeVector(new Vector3d(ship.getAngularVelocity())));
        return tag;
    }

    public static SubLevelData fromData(CompoundTag tag) {
        CompoundTag bounds = tag.getCompound("bounds");
        return new SubLevelData(
                new BoundingBox3d(bounds.getDouble("minX"), bounds.getDouble("minY"), bounds.getDouble("minZ"),
                        bounds.getDouble("maxX"), bounds.getDouble("maxY"), bounds.getDouble("maxZ")),
                readPose(tag.getCompound("pose")),
                tag.getUUID("uuid"),
                tag);
    }

    /** The world-space box around the plot box's eight corners; a point at the pose position when empty. */
    public static BoundingBox3d worldBounds(Pose3d pose, BoundingBox3ic box) {
        if (box == null) {
            Vector3d at = new Vector3d(pose.position());
            return new BoundingBox3d(at.x, at.y, at.z, at.x, at.y, at.z);
        }
        BoundingBox3d result = null;
        Vector3d corner = new Vector3d();
        for (int i = 0; i < 8; i++) {
            corner.set((i & 1) == 0 ? box.minX() : box.maxX() + 1, (i & 2) == 0 ? box.minY() : box.maxY() + 1,
                    (i & 4) == 0 ? box.minZ() : box.maxZ() + 1);
            pose.transformPosition(corner, corner);
            if (result == null) result = new BoundingBox3d(corner.x, corner.y, corner.z, corner.x, corner.y, corner.z);
            else {
                result.minX = Math.min(result.minX, corner.x);
                result.minY = Math.min(result.minY, corner.y);
                result.minZ = Math.min(result.minZ, corner.z);
                result.maxX = Math.max(result.maxX, corner.x);
                result.maxY = Math.max(result.maxY, corner.y);
                result.maxZ = Math.max(result.maxZ, corner.z);
            }
        }
        return result;
    }

    /**
     * The non-air blocks of the box and their block entities, with positions relative to
     * {@code relativeTo}: keys {@code palette}, {@code blocks} and {@code block_entities}.
     */
    public static CompoundTag captureBlocks(Level level, BoundingBox3ic box, BlockPos relativeTo) {
        Map<BlockState, Integer> palette = new HashMap<>();
        ListTag paletteTag = new ListTag();
        List<Integer> blocks = new ArrayList<>();
        ListTag blockEntities = new ListTag();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int x = box.minX(); x <= box.maxX(); x++) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    Integer index = palette.get(state);
                    if (index == null) {
                        index = palette.size();
                        palette.put(state, index);
                        paletteTag.add(writeBlockState(state));
                    }
                    blocks.add(x - relativeTo.getX());
                    blocks.add(y - relativeTo.getY());
                    blocks.add(z - relativeTo.getZ());
                    blocks.add(index);
                    BlockEntity blockEntity = level.getBlockEntity(pos);
                    if (blockEntity != null) {
                        CompoundTag saved = blockEntity.saveWithoutMetadata(level.registryAccess());
                        saved.putInt("x", x - relativeTo.getX());
                        saved.putInt("y", y - relativeTo.getY());
                        saved.putInt("z", z - relativeTo.getZ());
                        blockEntities.add(saved);
                    }
                }
            }
        }
        CompoundTag tag = new CompoundTag();
        tag.put("palette", paletteTag);
        tag.putIntArray("blocks", blocks.stream().mapToInt(Integer::intValue).toArray());
        tag.put("block_entities", blockEntities);
        return tag;
    }

    /**
     * Writes captured blocks at {@code relativeTo} plus their stored offsets with Level.setBlock, so
     * the blocks' own placement and block-entity creation run; then loads each block entity's NBT
     * and sends it to the clients. Returns the box the blocks fill, or null when there were none.
     */
    public static BoundingBox3i placeBlocks(Level level, CompoundTag tag, BlockPos relativeTo) {
        ListTag paletteTag = tag.getList("palette", Tag.TAG_COMPOUND);
        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < palette.length; i++) palette[i] = readBlockState(paletteTag.getCompound(i));
        int[] blocks = tag.getIntArray("blocks");
        BoundingBox3i box = null;
        for (int i = 0; i + 3 < blocks.length; i += 4) {
            BlockPos pos = relativeTo.offset(blocks[i], blocks[i + 1], blocks[i + 2]);
            level.setBlock(pos, palette[blocks[i + 3]], Block.UPDATE_CLIENTS);
            box = BoundingBox3i.include(box, pos);
        }
        for (Tag raw : tag.getList("block_entities", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) raw;
            BlockPos pos = relativeTo.offset(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity == null) continue;
            blockEntity.loadWithComponents(saved, level.registryAccess());
            blockEntity.setChanged();
            BlockState state = level.getBlockState(pos);
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
        return box;
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
                properties.putString(entry.getKey().getName(), valueName(entry.getKey(), entry.getValue()));
            }
            tag.put("Properties", properties);
        }
        return tag;
    }

    public static BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            if (properties.contains(property.getName())) state = withValue(state, property, properties.getString(property.getName()));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues()) {
            if (property.getName(value).equals(name)) return state.setValue(property, value);
        }
        return state;
    }

    public static CompoundTag writePose(Pose3d pose) {
        CompoundTag tag = new CompoundTag();
        tag.put("position", writeVector(new Vector3d(pose.position())));
        CompoundTag orientation = new CompoundTag();
        orientation.putDouble("x", pose.orientation().x());
        orientation.putDouble("y", pose.orientation().y());
        orientation.putDouble("z", pose.orientation().z());
        orientation.putDouble("w", pose.orientation().w());
        tag.put("orientation", orientation);
        tag.put("scale", writeVector(new Vector3d(pose.scale())));
        tag.put("rotation_point", writeVector(new Vector3d(pose.rotationPoint())));
        return tag;
    }

    public static Pose3d readPose(CompoundTag tag) {
        CompoundTag orientation = tag.getCompound("orientation");
        Vector3d scale = tag.contains("scale") ? readVector(tag.getCompound("scale")) : new Vector3d(1.0);
        return new Pose3d(readVector(tag.getCompound("position")),
                new Quaterniond(orientation.getDouble("x"), orientation.getDouble("y"), orientation.getDouble("z"),
                        orientation.contains("w") ? orientation.getDouble("w") : 1.0).normalize(),
                scale, readVector(tag.getCompound("rotation_point")));
    }

    public static CompoundTag writeVector(Vector3d vector) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("x", vector.x);
        tag.putDouble("y", vector.y);
        tag.putDouble("z", vector.z);
        return tag;
    }

    public static Vector3d readVector(CompoundTag tag) {
        return new Vector3d(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
    }

    private static CompoundTag writeBounds(BoundingBox3d box) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("minX", box.minX);
        tag.putDouble("minY", box.minY);
        tag.putDouble("minZ", box.minZ);
        tag.putDouble("maxX", box.maxX);
        tag.putDouble("maxY", box.maxY);
        tag.putDouble("maxZ", box.maxZ);
        return tag;
    }

    /** The id stored in a tag, or null. */
    public static UUID uuidOf(CompoundTag tag) {
        return tag.hasUUID("uuid") ? tag.getUUID("uuid") : null;
    }
}
