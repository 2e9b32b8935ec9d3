/*
 * Carries the whole enemy core screen save to the server: energy settings, aggression, three
 * values per skill and the drop chances. It is sent as a flat sequence of doubles and booleans
 * whose layout both ends derive from EnemySkill.values() and EnemyCoreDrops.ROWS. On the server
 * the handler finds the core through the open core menu and checks every number with valid(). Only
 * then does it turn the arrays into an EnemyAiSettings with settings() and hand that and the
 * chances to the core.
 */
package com.mibelia.vsie.network.misc;

import com.mibelia.vsie.content.misc.enemy_core.EnemyAiSettings;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreBlockEntity;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreContainerMenu;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreDrops;
import com.mibelia.vsie.content.misc.enemy_core.EnemySkill;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The core screen's save: energy capacity and regeneration, aggression, per skill (in {@link EnemySkill#values()} order)
 * its frequency, cost and enabled flag, and the eight drop chances. The screen and the server both refuse it unless
 * {@link #valid()}.
 */
public record EnemyCoreSettingsC2SPacket(BlockPos pos, double energyCapacity, double energyPerTick, double aggressionPercent,
                                         double[] frequencies, double[] costs, boolean[] enabled, double[] chances)
        implements CustomPacketPayload {
    public static final Type<EnemyCoreSettingsC2SPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vsie", "enemy_core_settings"));
    /**
     * encode and decode below must walk the fields in the same order, or every value after the
     * first difference is read into the wrong field.
     */
    public static final StreamCodec<FriendlyByteBuf, EnemyCoreSettingsC2SPacket> STREAM_CODEC =
            CustomPacketPayload.codec(EnemyCoreSettingsC2SPacket::encode, EnemyCoreSettingsC2SPacket::decode);

    /**
     * Expects the per-skill arrays to hold at least one entry per EnemySkill, and chances to hold
     * exactly EnemyCoreDrops.ROWS entries. Otherwise the encoder throws, or the decoder reads too
     * few or too many values.
     */
    private static void encode(EnemyCoreSettingsC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBlockPos(packet.pos);
        buffer.writeDouble(packet.energyCapacity);
        buffer.writeDouble(packet.energyPerTick);
        buffer.writeDouble(packet.aggressionPercent);
        // Skills are written interleaved, as frequency, cost and flag for skill 0, then for skill
        // 1, and so on, not array by array.
        for (int skill = 0; skill < EnemySkill.values().length; skill++) {
            buffer.writeDouble(packet.frequencies[skill]);
            buffer.writeDouble(packet.costs[skill]);
            buffer.writeBoolean(packet.enabled[skill]);
        }
        // Writes however many chances the array holds. The decoder always reads ROWS of them, so
        // the two counts must agree.
        for (double chance : packet.chances) buffer.writeDouble(chance);
    }

    private static EnemyCoreSettingsC2SPacket decode(FriendlyByteBuf buffer) {
        BlockPos pos = buffer.readBlockPos();
        double capacity = buffer.readDouble();
        double regen = buffer.readDouble();
        double aggression = buffer.readDouble();
        // The array lengths come from this side's own enum and constant, not from the buffer, so
        // both sides must share the same skill list and row count.
        int skills = EnemySkill.values().length;
        double[] frequencies = new double[skills];
        double[] costs = new double[skills];
        boolean[] enabled = new boolean[skills];
        for (int skill = 0; skill < skills; skill++) {
            frequencies[skill] = buffer.readDouble();
            costs[skill] = buffer.readDouble();
            enabled[skill] = buffer.readBoolean();
        }
        double[] chances = new double[EnemyCoreDrops.ROWS];
        for (int row = 0; row < chances.length; row++) chances[row] = buffer.readDouble();
        return new EnemyCoreSettingsC2SPacket(pos, capacity, regen, aggression, frequencies, costs, enabled, chances);
    }

    /** Every value finite and in its range: energy within the settings' limits, percentages 0 to 100, costs at least the minimum. */
    public boolean valid() {
        // Unbounded NaN or infinite inputs fail through within, because every limit passed here is
        // finite.
        boolean valid = within(energyCapacity, 0.0, EnemyAiSettings.MAX_ENERGY) && within(energyPerTick, 0.0, EnemyAiSettings.MAX_REGEN)
                && within(aggressionPercent, 0.0, 100.0);
        for (int skill = 0; skill < frequencies.length; skill++) {
            // Uses &= so every skill is still checked after a failure. The result is the same as
            // stopping early. For example, a cost below MIN_SKILL_COST makes the packet invalid
            // even if all else is in range.
            valid &= within(frequencies[skill], 0.0, 100.0) && within(costs[skill], EnemyAiSettings.MIN_SKILL_COST, EnemyAiSettings.MAX_ENERGY);
        }
        // Every drop chance is a percentage. A value of 100.5 rejects the whole save.
        for (double chance : chances) valid &= within(chance, 0.0, 100.0);
        return valid;
    }

    /** False for NaN and, as the limits are finite, for infinities. */
    private static boolean within(double value, double min, double max) {
        // Both bounds are inclusive, so 0 and 100 themselves pass.
        return value >= min && value <= max;
    }

    public EnemyAiSettings settings() {
        Map<EnemySkill, EnemyAiSettings.Skill> skills = new EnumMap<>(EnemySkill.class);
        for (EnemySkill skill : EnemySkill.values()) {
            // Each skill's ordinal indexes all three arrays, the same order used by encode and
            // decode.
            skills.put(skill, new EnemyAiSettings.Skill(frequencies[skill.ordinal()], costs[skill.ordinal()], enabled[skill.ordinal()]));
        }
        return new EnemyAiSettings(energyCapacity, energyPerTick, skills, aggressionPercent);
    }

    public static void handle(EnemyCoreSettingsC2SPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            EnemyCoreBlockEntity core = EnemyCoreContainerMenu.openCore(context.player(), packet.pos);
            // An invalid packet is dropped silently. Nothing is applied in part, and no reply is
            // sent.
            if (core != null && packet.valid()) core.applySettings(packet.settings(), packet.chances);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
