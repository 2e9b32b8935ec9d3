// Stand-in for Sable Schematic API, written from how vsie calls it; not the real code.
package dev.rew1nd.sableschematicapi.api.blueprint;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

/**
 * A ship saved as a blueprint tag (Sable's stored ship form plus the session's global extra data
 * under {@code global_extra_data}) and pasted again as a new ship. Block entities of a block with a
 * registered mapper pass through it both ways.
 */
public final class SableBlueprint {
    private SableBlueprint() {
    }

    /** One save or paste; its global extra data is shared by every block entity in it. */
    public record Session(CompoundTag globalExtraData) {
    }

    public record Context(ServerLevel level, BlockEntity blockEntity, Session session) {
    }

    public static CompoundTag save(ServerSubLevel ship) {
        ServerLevel level = ship.getLevel();
        Session session = new Session(new CompoundTag());
        CompoundTag tag = SubLevelSerializer.toTag(ship);
        BlockPos origin = ship.getPlot().getOrigin();
        ListTag blockEntities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag saved = blockEntities.getCompound(i);
            BlockEntity blockEntity = level.getBlockEntity(origin.offset(offset(saved)));
            SableBlueprintBlockMapper mapper = SableBlueprintMapperRegistry.get(blockEntity.getBlockState().getBlock());
            if (mapper != null) blockEntities.set(i, mapper.save(new Context(level, blockEntity, session), saved));
        }
        tag.put("global_extra_data", session.globalExtraData());
        return tag;
    }

    /** Pastes the blueprint as a new ship whose rotation point stands at the position. */
    public static ServerSubLevel place(ServerLevel level, CompoundTag blueprint, Vec3 position) {
        CompoundTag tag = blueprint.copy();
        tag.putUUID("uuid", UUID.randomUUID());
        Session session = new Session(tag.getCompound("global_extra_data"));
        ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
        int[] blocks = tag.getIntArray("blocks");
        Map<BlockPos, Block> stored = new HashMap<>();
        for (int i = 0; i + 3 < blocks.length; i += 4)
            stored.put(new BlockPos(blocks[i], blocks[i + 1], blocks[i + 2]), SubLevelSerializer.readBlockState(palette.getCompound(blocks[i + 3])).getBlock());
        ListTag blockEntities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (Tag raw : blockEntities) {
            SableBlueprintBlockMapper mapper = SableBlueprintMapperRegistry.get(stored.get(offset((CompoundTag) raw)));
            if (mapper != null) mapper.beforeLoadBlockEntity(new Context(level, null, session), (CompoundTag) raw);
        }
        ServerSubLevel ship = SubLevelContainer.getContainer(level).load(tag, null);
        ship.logicalPose().setPosition(new Vector3d(position.x, position.y, position.z));
        for (Tag raw : blockEntities) {
            BlockEntity blockEntity = level.getBlockEntity(ship.getPlot().getOrigin().offset(offset((CompoundTag) raw)));
            SableBlueprintBlockMapper mapper = SableBlueprintMapperRegistry.get(blockEntity.getBlockState().getBlock());
            if (mapper != null) mapper.afterLoadBlockEntity(new Context(level, blockEntity, session), blockEntity);
        }
        return ship;
    }

    private static BlockPos offset(CompoundTag saved) {
        return new BlockPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
    }
}
