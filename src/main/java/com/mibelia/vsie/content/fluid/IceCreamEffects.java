/*
 * Keeps a persistent world-wide table that maps each ice cream ingredient id to a fixed list of
 * mob effects, and applies that list to whoever eats the flavor. apply finds the table in the
 * overworld's data storage and grants each listed effect; the first time an ingredient is seen, it
 * rolls a profile and stores it. roll derives the profile from a seed computed from the ingredient
 * id. load and save convert the table to and from a flavors compound, so a profile never changes
 * once it is stored.
 */
package com.mibelia.vsie.content.fluid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.saveddata.SavedData;

public final class IceCreamEffects extends SavedData {
    private static final SavedData.Factory<IceCreamEffects> FACTORY =
            new SavedData.Factory<>(IceCreamEffects::new, IceCreamEffects::load);
    /**
     * Holds immutable effect lists; an ingredient missing here has not been eaten yet in this
     * world.
     */
    private final Map<ResourceLocation, List<Effect>> profiles = new HashMap<>();

    private record Effect(ResourceLocation id, int duration, int amplifier) {
    }

    public static void apply(ResourceLocation ingredient, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // Using the overworld's storage every time gives a single table shared by all dimensions.
        IceCreamEffects data = level.getServer().overworld().getDataStorage()
                .computeIfAbsent(FACTORY, "aeroie_ice_cream_effects");
        List<Effect> effects = data.profiles.get(ingredient);
        if (effects == null) {
            effects = roll(ingredient);
            data.profiles.put(ingredient, effects);
            // Marking the data dirty makes the newly rolled profile part of the next save.
            data.setDirty();
        }

        for (Effect info : effects) {
            // Effect ids that are no longer registered are skipped without error.
            BuiltInRegistries.MOB_EFFECT.getHolder(info.id()).ifPresent(effect -> {
                // Instant effects are applied once directly, with the eater as source, indirect
                // source and target and a multiplier of 1.0; all other effects get a timed
                // instance.
                if (effect.value().isInstantenous()) {
                    effect.value().applyInstantenousEffect(entity, entity, entity, info.amplifier(), 1.0D);
                } else {
                    entity.addEffect(new MobEffectInstance(effect, info.duration(), info.amplifier()));
                }
            });
        }
    }

    // Picks a deterministic set of effects seeded by an FNV-1a hash of the ingredient id
    private static List<Effect> roll(ResourceLocation ingredient) {
        // An item whose default stack is food with non-negative nutrition and saturation counts as
        // servable and can only roll non-harmful effects; an unregistered id or non-food item
        // draws from every registered effect.
        Item item = BuiltInRegistries.ITEM.getOptional(ingredient).orElse(null);
        FoodProperties food = item == null ? null : item.getDefaultInstance().getFoodProperties(null);
        boolean servable = food != null && food.nutrition() >= 0 && food.saturation() >= 0;

        // Sorting by id string fixes the pool order, so the same seed picks the same effects
        // whatever order the registry iterates in.
        List<ResourceLocation> pool = new ArrayList<>(BuiltInRegistries.MOB_EFFECT.keySet().stream()
                .filter(id -> !servable || BuiltInRegistries.MOB_EFFECT.get(id).getCategory() != MobEffectCategory.HARMFUL)
                .sorted(Comparator.comparing(ResourceLocation::toString)).toList());

        long seed = 0xcbf29ce484222325L;
        for (byte value : ingredient.toString().getBytes(StandardCharsets.UTF_8)) {
            seed ^= value & 255L; seed *= 1099511628211L;
        }
        Random random = new Random(seed);
        // The count runs from 1 to min(6, pool size): with 40 effects nextInt(6) returns 0 to 5,
        // giving 1 to 6 effects; an empty pool gives none.
        int count = pool.isEmpty() ? 0 : 1 + random.nextInt(Math.min(6, pool.size()));
        List<Effect> effects = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            effects.add(new Effect(pool.remove(random.nextInt(pool.size())), (10 + random.nextInt(291)) * 20, random.nextInt(5)));
        }
        return List.copyOf(effects);
    }

    private static IceCreamEffects load(CompoundTag nbt, HolderLookup.Provider registries) {
        IceCreamEffects data = new IceCreamEffects();
        // Keys that do not parse as ids, and effect entries whose id does not parse, are dropped
        // instead of failing the load.
        CompoundTag profiles = nbt.getCompound("flavors");
        for (String key : profiles.getAllKeys()) {
            ResourceLocation ingredient = ResourceLocation.tryParse(key);
            if (ingredient == null) continue;
            ListTag list = profiles.getList(key, Tag.TAG_COMPOUND);
            List<Effect> effects = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.getCompound(i);
                ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
                if (id != null) effects.add(new Effect(id, tag.getInt("duration"), tag.getInt("amplifier")));
            }
            data.profiles.put(ingredient, List.copyOf(effects));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        CompoundTag profiles = new CompoundTag();
        this.profiles.forEach((ingredient, effects) -> {
            ListTag list = new ListTag();
            for (Effect effect : effects) {
                CompoundTag tag = new CompoundTag();
                tag.putString("id", effect.id().toString());
                tag.putInt("duration", effect.duration());
                tag.putInt("amplifier", effect.amplifier());
                list.add(tag);
            }
            profiles.put(ingredient.toString(), list);
        });
        nbt.put("flavors", profiles);
        return nbt;
    }
}
