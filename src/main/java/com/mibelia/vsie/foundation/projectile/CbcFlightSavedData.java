/*
 * Saves CBC flight entities for each server level in a SavedData, using each entity's own NBT.
 * Join and leave events keep a UUID-to-entity map of the flights in the level. save writes each
 * entity still present, plus any tags not yet restored. After loading, the tags wait in pending
 * until the first server pre-tick. There each tag is rebuilt with EntityType.loadEntityRecursive
 * and added back with its saved tick count. Every 20 ticks the map drops entries whose entity is
 * gone.
 */
package com.mibelia.vsie.foundation.projectile;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Restores CBC's private flight entities through their ordinary Entity NBT.
 */
@EventBusSubscriber(modid = "vsie")
public final class CbcFlightSavedData extends SavedData {
    private static final SavedData.Factory<CbcFlightSavedData> FACTORY =
        new SavedData.Factory<>(CbcFlightSavedData::new, CbcFlightSavedData::load, null);

    /**
     * Flights currently tracked, keyed by UUID; insertion order sets the order in which save
     * writes them.
     */
    private final Map<UUID, Entity> active = new LinkedHashMap<>();
    /**
     * Saved tags not yet rebuilt as entities; tags that do not load as a CbcCachedEntity stay here
     * and are saved again.
     */
    private final ArrayList<CompoundTag> pending = new ArrayList<>();
    /**
     * Set once restoration has run, so pending is processed only once per loaded instance.
     */
    private boolean restored;

    private static CbcFlightSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "aeroie_cbc_flights");
    }

    private static CbcFlightSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CbcFlightSavedData data = new CbcFlightSavedData();
        // Each entry is copied so that pending does not share tags with the loaded tree.
        for (Tag entry : tag.getList("Entities", Tag.TAG_COMPOUND)) data.pending.add(((CompoundTag)entry).copy());
        return data;
    }

    /**
     * Running at LOWEST priority lets other listeners cancel first; a cancelled join is not
     * tracked.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (event.isCanceled() || !(entity instanceof CbcCachedEntity) || !(event.getLevel() instanceof ServerLevel level)) return;
        CbcFlightSavedData data = get(level);
        // If a different entity that is not removed already holds this UUID, it keeps the slot and
        // the newcomer's join is cancelled.
        Entity previous = data.active.get(entity.getUUID());
        if (previous != null && previous != entity && !previous.isRemoved()) {
            event.setCanceled(true);
            return;
        }
        data.active.put(entity.getUUID(), entity);
        data.setDirty();
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof CbcCachedEntity) || !(event.getLevel() instanceof ServerLevel level)) return;
        CbcFlightSavedData data = get(level);
        // The two-argument remove drops the entry only when it still maps to this exact entity, so
        // a refused duplicate leaving does not untrack the original.
        if (data.active.remove(entity.getUUID(), entity)) data.setDirty();
    }

    @SubscribeEvent
    public static void beforeTick(ServerTickEvent.Pre event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            CbcFlightSavedData data = get(level);
            if (!data.restored) {
                data.restored = true;
                ArrayList<CompoundTag> retained = new ArrayList<>();
                for (CompoundTag tag : data.pending) {
                    // Skips tags whose UUID is already tracked, since that entity has already
                    // joined the level.
                    if (tag.hasUUID("UUID") && data.active.containsKey(tag.getUUID("UUID"))) continue;
                    Entity entity = EntityType.loadEntityRecursive(tag, level, value -> value);
                    if (entity instanceof CbcCachedEntity) {
                        // tickCount comes from the extra key written by save and is set before the
                        // entity is added.
                        entity.tickCount = tag.getInt("AeroIECbcTickCount");
                        // A successful add fires the join event, which tracks the entity.
                        if (level.addFreshEntity(entity)) continue;
                        // If the add fails, the entity is untracked and its tag is discarded
                        // rather than retained.
                        data.active.remove(entity.getUUID(), entity);
                        LogUtils.getLogger().warn("Unable to restore cached CBC flight {}", entity.getUUID());
                    } else retained.add(tag);
                }
                // pending now holds only the tags that did not load as a CbcCachedEntity,
                // including ones that failed to load.
                data.pending.clear();
                data.pending.addAll(retained);
                data.setDirty();
            }
            // Periodically drop entries whose entity was removed or is no longer in the level.
            if (event.getServer().getTickCount() % 20 == 0 && !data.active.isEmpty()) {
                // Drops entities that were removed or are no longer added to the level.
                data.active.values().removeIf(entity -> entity.isRemoved() || !entity.isAddedToLevel());
                data.setDirty();
            }
        }
    }

    /**
     * Writes the pending tags first, then one tag per live tracked entity.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entities = new ListTag();
        for (CompoundTag unloaded : pending) entities.add(unloaded.copy());
        for (Entity entity : active.values()) {
            if (entity.isRemoved() || !entity.isAddedToLevel()) continue;
            CompoundTag nbt = entity.saveWithoutId(new CompoundTag());
            // saveWithoutId leaves out the type id that loadEntityRecursive needs, so the id is
            // added from the registry.
            nbt.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            // Read back into tickCount by beforeTick.
            nbt.putInt("AeroIECbcTickCount", entity.tickCount);
            entities.add(nbt);
        }
        tag.put("Entities", entities);
        return tag;
    }
}
