/*
 * A test-only mod that registers a small round entity and fires it for the flight tests. Round
 * implements CachedFlightProjectile: on being added to a level it is handed to the managed flight,
 * with its lifetime, radius, effects and saved data. It then receives the manager's callbacks,
 * which record into static concurrent maps keyed by round UUID that the tests read. Those maps are
 * never cleared here, so tests tell rounds apart by UUID. The fields must be set before the round
 * is added, since the flight snapshot is taken from them.
 */
package com.mibelia.vsie.foundation.projectile;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** A test-only mod: the round the tests fire, an adapter that chooses the managed lifecycle. */
@Mod("vsie_test")
public final class TestRounds {
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "vsie_test");
    public static final DeferredHolder<EntityType<?>, EntityType<Round>> ROUND = TYPES.register("round",
            () -> EntityType.Builder.<Round>of(Round::new, MobCategory.MISC).sized(0.25F, 0.25F).build("round"));
    /** The hit each round reported, by round. */
    public static final Map<UUID, HitResult> HITS = new ConcurrentHashMap<>();
    /**
     * Rounds whose lifetime ran out without a hit.
     */
    public static final Set<UUID> EXPIRED = ConcurrentHashMap.newKeySet();
    /** How many movement steps the manager told each round of. */
    public static final Map<UUID, Integer> MOVES = new ConcurrentHashMap<>();

    public TestRounds(IEventBus modBus) {
        TYPES.register(modBus);
    }

    /** A round at this point and motion that flies for lifetime ticks; one with a penetration radius bores on. */
    public static Round fire(Level level, Vec3 position, Vec3 velocity, int lifetime, double penetration) {
        // Fires with no effects.
        return fire(level, position, velocity, lifetime, penetration, List.of());
    }

    /** A round whose visual shows these Photon effects all its life. */
    public static Round fire(Level level, Vec3 position, Vec3 velocity, int lifetime, double penetration, List<ProjectileFxSpec> effects) {
        Round round = ROUND.get().create(level);
        round.effects = effects;
        round.setPos(position);
        round.setDeltaMovement(velocity);
        round.lifetime = lifetime;
        round.penetration = penetration;
        // Added last, since adding turns the round into flight data built from the fields set
        // above.
        level.addFreshEntity(round);
        return round;
    }

    public static final class Round extends Entity implements CachedFlightProjectile {
        private int lifetime;
        private double penetration;
        private List<ProjectileFxSpec> effects = List.of();

        Round(EntityType<Round> type, Level level) {
            super(type, level);
        }

        @Override
        public ManagedProjectile managedFlight() {
            ManagedProjectile flight = new ManagedProjectile(getUUID(), (ServerLevel) level(), getType(), ManagedProjectile.Kind.BULLET,
                    position(), getDeltaMovement(), 0, lifetime, managedData());
            // The radius widens collision: a player box edge at 0.2 is met at -0.1.
            flight.radius = 0.3;
            flight.effects = photonEffects();
            // The effects last the round's whole lifetime.
            flight.fxEnd = lifetime;
            return flight;
        }

        @Override
        public void restoreManaged(CompoundTag data, int elapsedGameTicks) {
            // Only penetration is read back; the elapsed ticks are not used.
            readAdditionalSaveData(data);
        }

        /** A penetrating round bores on for 10 ticks of its motion past a block it hits. */
        @Override
        public void managedHit(HitResult result) {
            HITS.put(getUUID(), result);
            if (penetration > 0 && result instanceof BlockHitResult block) {
                // Bores from the hit point along the round's motion for 10 ticks of it, with
                // penetration as the radius; only block hits bore.
                PenetrationBlockDamage.destroy((ServerLevel) level(), result.getLocation(), getDeltaMovement(), 10, penetration, block.getBlockPos());
            }
            // Discarded after recording, so each round reports at most one hit.
            discard();
        }

        @Override
        public void managedAfterMove(HitResult result) {
            // Counts each step, starting at 1 for the first.
            MOVES.merge(getUUID(), 1, Integer::sum);
        }

        @Override
        public void managedExpire() {
            EXPIRED.add(getUUID());
            discard();
        }

        @Override
        public List<ProjectileFxSpec> photonEffects() {
            return effects;
        }

        @Override
        public CompoundTag managedData() {
            CompoundTag tag = new CompoundTag();
            addAdditionalSaveData(tag);
            return tag;
        }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            // A tag with no Penetration key reads 0, which means the round does not bore.
            penetration = tag.getDouble("Penetration");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            tag.putDouble("Penetration", penetration);
        }
    }
}
