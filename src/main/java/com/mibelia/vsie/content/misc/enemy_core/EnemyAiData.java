/*
 * Converts EnemyAiSettings to and from a CompoundTag. write stores the three top-level numbers and
 * a "Skills" compound holding one entry per EnemySkill, keyed by the skill's id. read rebuilds a
 * settings record from that layout and substitutes defaults for absent keys. Values read back
 * still pass through the EnemyAiSettings and Skill constructors, which clamp them.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import java.util.EnumMap;

import net.minecraft.nbt.CompoundTag;

/** NBT serialization of enemy AI settings. */
public final class EnemyAiData {
    private EnemyAiData() {}

    public static CompoundTag write(EnemyAiSettings settings) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("EnergyCapacity", settings.energyCapacity());
        tag.putDouble("EnergyPerTick", settings.energyPerTick());
        tag.putDouble("AggressionPercent", settings.aggressionPercent());
        CompoundTag skills = new CompoundTag();
        // Every skill is written, including untouched ones; settings.skill never returns null here
        // because the settings constructor fills an entry for every enum value.
        for (EnemySkill skill : EnemySkill.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putDouble("FrequencyPercent", settings.skill(skill).frequencyPercent());
            entry.putDouble("EnergyCost", settings.skill(skill).energyCost());
            entry.putBoolean("Enabled", settings.skill(skill).enabled());
            skills.put(skill.id(), entry);
        }
        tag.put("Skills", skills);
        return tag;
    }

    public static EnemyAiSettings read(CompoundTag tag) {
        if (tag == null) return EnemyAiSettings.DEFAULT;
        EnumMap<EnemySkill, EnemyAiSettings.Skill> entries = new EnumMap<>(EnemySkill.class);
        CompoundTag skills = tag.getCompound("Skills");
        for (EnemySkill skill : EnemySkill.values()) {
            // A missing entry reads as an empty compound, so frequency comes back as 0, the cost
            // as the skill's default, and enabled as false because the fallback tests frequency >
            // 0.
            CompoundTag entry = skills.getCompound(skill.id());
            entries.put(skill, new EnemyAiSettings.Skill(
                entry.getDouble("FrequencyPercent"),
                entry.contains("EnergyCost") ? entry.getDouble("EnergyCost") : skill.defaultCost(),
                entry.contains("Enabled") ? entry.getBoolean("Enabled") : entry.getDouble("FrequencyPercent") > 0.0));
        }
        // Missing top-level keys fall back to capacity 100, regen 0.1 per tick and aggression 50,
        // the same values DEFAULT ends up with.
        return new EnemyAiSettings(
            tag.contains("EnergyCapacity") ? tag.getDouble("EnergyCapacity") : 100.0,
            tag.contains("EnergyPerTick") ? tag.getDouble("EnergyPerTick") : 0.1,
            entries,
            tag.contains("AggressionPercent") ? tag.getDouble("AggressionPercent") : 50.0);
    }
}
