// Stand-in for Sable Schematic API, written from how vsie calls it; not the real code.
package dev.rew1nd.sableschematicapi.api.blueprint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;

/** The mapper of each block whose block entities need one. */
public final class SableBlueprintMapperRegistry {
    private static final Map<Block, SableBlueprintBlockMapper> MAPPERS = new ConcurrentHashMap<>();

    private SableBlueprintMapperRegistry() {
    }

    public static void register(Block block, SableBlueprintBlockMapper mapper) {
        MAPPERS.put(block, mapper);
    }

    /** The block's mapper, or null. */
    public static SableBlueprintBlockMapper get(Block block) {
        return MAPPERS.get(block);
    }
}
