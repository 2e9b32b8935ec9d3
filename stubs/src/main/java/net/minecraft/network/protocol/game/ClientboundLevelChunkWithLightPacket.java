// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** A whole chunk: its non-air blocks and its block entities' update tags. */
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final ChunkPos pos;
    private final List<Map.Entry<BlockPos, BlockState>> blocks = new ArrayList<>();
    private final Map<BlockPos, CompoundTag> blockEntities = new LinkedHashMap<>();

    /**
     * Takes only the chunk and carries no light data, while the game's constructor also takes the
     * light engine and the sky and block light masks.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk) {
        this.pos = chunk.getPos();
        int minY = chunk.getLevel().getMinBuildHeight();
        for (int section = 0; section < chunk.getSections().length; section++) {
            if (chunk.getSection(section).hasOnlyAir()) continue;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = chunk.getSection(section).getBlockState(x, y, z);
                if (!state.isAir()) blocks.add(Map.entry(new BlockPos(pos.getMinBlockX() + x, minY + section * 16 + y, pos.getMinBlockZ() + z), state));
            }
        }
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            blockEntities.put(blockEntity.getBlockPos(), blockEntity.getUpdateTag(RegistryAccess.BUILT_IN));
        }
    }

    public ChunkPos getPos() {
        return pos;
    }

    public List<Map.Entry<BlockPos, BlockState>> getBlocks() {
        return blocks;
    }

    public Map<BlockPos, CompoundTag> getBlockEntities() {
        return blockEntities;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLevelChunkWithLight(this);
    }
}
