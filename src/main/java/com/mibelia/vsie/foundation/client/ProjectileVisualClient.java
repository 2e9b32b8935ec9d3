package com.mibelia.vsie.foundation.client;

import com.mibelia.vsie.content.missile.AbstractMissileEntity;
import com.mibelia.vsie.foundation.projectile.CachedFlightProjectile;
import com.mibelia.vsie.foundation.projectile.ProjectileFxSpec;
import com.mibelia.vsie.foundation.projectile.ProjectileVisualState;
import com.mibelia.vsie.network.fx.ProjectileSpawnS2CPacket;
import com.mibelia.vsie.network.fx.ProjectileVisualS2CPacket;
import com.mibelia.vsie.utility.vsieFxHelper;
import com.lowdragmc.photon.client.fx.EntityEffectExecutor;
import com.lowdragmc.photon.client.fx.FX;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(value = Dist.CLIENT, modid = "vsie")
public final class ProjectileVisualClient {

    /**
     * Per-projectile client state; anchor sits at the eye position reported by packets, while
     * model, when present, sits eyeHeight below it.
     */
    private static final class Visual {
        final Marker      anchor;
        final ProjectileVisualState motion = new ProjectileVisualState();
        /**
         * Effect locations already admitted through claim for this projectile; startEffects skips
         * any spec whose id is already in this set.
         */
        final Set<ResourceLocation> effects = new HashSet<>();
        float  yaw;
        float  pitch;
        Entity model;
        double eyeHeight;
        /**
         * Server-reported age and the clock value when it arrived; age plus (clock - ageClock)
         * extrapolates the current age, e.g. age 10 received at clock 50 reads as 13 at clock 53.
         */
        int    age;
        int    ageClock;
        /**
         * MAX_VALUE keeps startEffects from firing until a spawn packet supplies the real effect
         * window.
         */
        int    fxStart = Integer.MAX_VALUE;
        int    fxEnd;
        List<ProjectileFxSpec> specifications = List.of();

        Visual(ClientLevel level, UUID id, Vec3 position) {
            anchor = new Marker(EntityType.MARKER, level);
            // Anchor and model ids share the anchorId counter, counting up from Integer.MIN_VALUE.
            anchor.setId(anchorId++);
            anchor.setUUID(id);
            // Registered so clear can tear down effects cached on this anchor even after its
            // Visual has been removed.
            OWNED_ANCHORS.add(anchor);
            anchor.setPos(position);
            // Old positions equal the current one, so the first interpolated frame does not sweep
            // in from the origin.
            anchor.xo = anchor.xOld = position.x;
            anchor.yo = anchor.yOld = position.y;
            anchor.zo = anchor.zOld = position.z;
            // Seeds the motion with the start position and zero velocity, under a tick number just
            // above Long.MIN_VALUE.
            motion.update(Long.MIN_VALUE + 1, clock, pose(position), pose(Vec3.ZERO));
        }
    }
    private static final Map<UUID, Visual> VISUALS = new HashMap<>();
    /**
     * UUIDs of stopped projectiles mapped to the clock value until which their late packets and
     * new effects are refused.
     */
    private static final Map<UUID, Integer> STOPPED = new HashMap<>();
    private static final Set<Marker> OWNED_ANCHORS = new HashSet<>();
    /**
     * Anchors of stopped projectiles, each waiting to be discarded at its stored clock value.
     */
    private static final Map<Marker, Integer> RETIRING_ANCHORS = new HashMap<>();
    private static ClientLevel currentLevel;
    /**
     * Counts unpaused client ticks since the last clear; all motion, expiry and age math uses this
     * timebase.
     */
    private static int clock;
    private static int anchorId = Integer.MIN_VALUE;

    private ProjectileVisualClient() { }

    private static ProjectileVisualState.Pose pose(Vec3 v) { return new ProjectileVisualState.Pose(v.x, v.y, v.z); }

    private static void level(ClientLevel level) {
        // The same level means the state is still valid; any switch drops every visual and effect
        // before adopting the new level.
        if (currentLevel == level) return;
        clear();
        currentLevel = level;
    }

    /**
     * Gives a client-side CachedFlightProjectile its anchor as the effect host, creating the
     * Visual from the entity's eye position and rotation if absent; any other entity, or a
     * non-client level, gets the source back unchanged.
     */
    public static Entity anchor(Level level, Entity source) {
        if (!(source instanceof CachedFlightProjectile) || !(level instanceof ClientLevel client)) return source;
        level(client);
        Visual visual = VISUALS.computeIfAbsent(source.getUUID(), id -> {
            Visual v = new Visual(client, id, source.getEyePosition());
            v.yaw = source.getYRot();
            v.pitch = source.getXRot();
            v.anchor.setYRot(v.yaw);
            v.anchor.setXRot(v.pitch);
            return v;
        });
        // A stopped projectile still gets its anchor, but an already discarded one.
        if (STOPPED.containsKey(source.getUUID())) visual.anchor.discard();
        return visual.anchor;
    }

    /**
     * True for any entity that is not a tracked anchor; for a tracked anchor, true only while the
     * projectile is not stopped and this effect location is new, so a second copy of the same
     * effect returns false.
     */
    public static boolean claim(Entity anchor, FX fx) {
        Visual visual = VISUALS.get(anchor.getUUID());
        return visual == null
                || visual.anchor != anchor
                || !STOPPED.containsKey(anchor.getUUID())
                        && visual.effects.add(fx.getFxLocation());
    }

    public static void accept(ProjectileVisualS2CPacket packet) {
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || !client.dimension().location().equals(packet.dimension())) return;
        level(client);
        // On stop, further packets are refused for 100 ticks, the anchor is pinned at the final
        // pose, and it stays alive for 2 more ticks before RETIRING_ANCHORS discards it.
        if (packet.stopped()) {
            STOPPED.put(packet.projectile(), clock + 100);
            Visual visual = VISUALS.remove(packet.projectile());
            if (visual != null) {
                visual.anchor.setPos(packet.position());
                visual.motion.stop();
                // Old positions match the new one, so the final frame jumps straight to the end
                // pose instead of interpolating a sweep.
                visual.anchor.xo = visual.anchor.xOld = packet.position().x;
                visual.anchor.yo = visual.anchor.yOld = packet.position().y;
                visual.anchor.zo = visual.anchor.zOld = packet.position().z;
                visual.anchor.setYRot(packet.yaw());
                visual.anchor.setXRot(packet.pitch());
                RETIRING_ANCHORS.put(visual.anchor, clock + 2);
                if (visual.model != null) visual.model.discard();
            }
            return;
        }
        // Packets arriving after a stop are ignored until the STOPPED entry expires.
        if (STOPPED.containsKey(packet.projectile())) return;

        Visual visual = VISUALS.computeIfAbsent(packet.projectile(), id ->
                new Visual(client, id, packet.position()));
        // When update returns false, the packet leaves rotation, age, model and effects untouched.
        if (!visual.motion.update(packet.tick(), clock, pose(packet.position()), pose(packet.velocity())))
            return;
        visual.yaw = packet.yaw();
        visual.pitch = packet.pitch();
        visual.age = packet.age();
        visual.ageClock = clock;
        visual.anchor.setYRot(visual.yaw);
        visual.anchor.setXRot(visual.pitch);
        if (visual.model != null) {
            visual.model.setDeltaMovement(packet.velocity());
            visual.model.setYRot(visual.yaw);
            visual.model.setXRot(visual.pitch);
        }
        // The packet velocity serves as the direction for Y-aligned effects.
        startEffects(visual, packet.velocity());
    }

    /**
     * Creates the rendered model once per projectile from the registry type and restores its
     * configuration and age. It then records the effect window and specs and applies the pose
     * through accept.
     */
    public static void spawn(ProjectileSpawnS2CPacket packet) {
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || !client.dimension().location().equals(packet.pose().dimension())) return;
        level(client);
        if (STOPPED.containsKey(packet.pose().projectile())) return;

        Visual visual = VISUALS.computeIfAbsent(packet.pose().projectile(), id ->
                new Visual(client, id, packet.pose().position()));
        if (visual.model == null) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(packet.entityType());
            Entity model = type.create(client);
            // A type that is not a CachedFlightProjectile aborts here, so no specs are stored and
            // the pose is not applied, yet the Visual created just above remains.
            if (!(model instanceof CachedFlightProjectile source)) return;
            source.restoreManaged(packet.configuration(), packet.pose().age());
            model.setUUID(packet.pose().projectile());
            model.setId(anchorId++);
            // The packet position is the eye position, so the model's feet go eyeHeight lower.
            model.setPos(packet.pose().position().add(0, -packet.eyeHeight(), 0));
            model.xo = model.xOld = model.getX();
            model.yo = model.yOld = model.getY();
            model.zo = model.zOld = model.getZ();
            visual.model = model;
        }
        visual.eyeHeight = packet.eyeHeight();
        visual.fxStart = packet.fxStart();
        visual.fxEnd = packet.fxEnd();
        visual.specifications = packet.effects();
        accept(packet.pose());
    }

    private static void startEffects(Visual visual, Vec3 velocity) {
        int age = visual.age + clock - visual.ageClock;
        // With fxStart above 1, effects need age >= fxStart; otherwise they may start one tick
        // early, e.g. fxStart 1 passes at age 0. Any age past fxEnd blocks new starts.
        if ((visual.fxStart > 1 ? age < visual.fxStart : age + 1 < visual.fxStart) || age > visual.fxEnd) return;
        for (ProjectileFxSpec spec : visual.specifications) {
            if (visual.effects.contains(spec.id())) continue;
            FX fx = vsieFxHelper.resolveFx(spec.id());
            if (fx == null) continue;
            ProjectileEffectExecutor effect = new ProjectileEffectExecutor(
                    fx, currentLevel, visual.anchor,
                    spec.alignY() ? EntityEffectExecutor.AutoRotate.NONE : EntityEffectExecutor.AutoRotate.XROT);
            effect.setScale(new Vector3f(spec.scale()));
            // Rotations apply X, then Y, then Z, each given in degrees.
            effect.setRotation(new Quaternionf()
                    .rotateX((float) Math.toRadians(spec.rotX()))
                    .rotateY((float) Math.toRadians(spec.rotY()))
                    .rotateZ((float) Math.toRadians(spec.rotZ())));
            // Y-aligned specs replace that rotation with one turning +Y onto the travel direction;
            // below a speed of 0.001 (1e-6 squared) the spec rotation is kept.
            if (spec.alignY() && velocity.lengthSqr() > 0.000001) {
                Vec3 direction = velocity.normalize();
                effect.setRotation(new Quaternionf().rotationTo(
                        0, 1, 0,
                        (float) direction.x, (float) direction.y, (float) direction.z));
            }
            effect.setForcedDeath(false);
            effect.start();
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Catches level changes even when no packet arrives, so a switch clears state before
        // anything else runs.
        if (minecraft.level != currentLevel) level(minecraft.level);
        // The clock stands still while paused, which freezes motion, ages and expiries.
        if (minecraft.level == null || minecraft.isPaused()) return;
        clock++;
        // Anchors whose retirement tick has arrived are discarded and dropped from the map.
        RETIRING_ANCHORS.entrySet().removeIf(entry -> {
            if (clock < entry.getValue()) return false;
            entry.getKey().discard();
            return true;
        });
        // An entry survives through its expiry tick and is removed on the next one.
        STOPPED.values().removeIf(expiry -> expiry < clock);
        // Owned anchors are forgotten only once they are removed and no effect list remains cached
        // for them.
        OWNED_ANCHORS.removeIf(anchor -> anchor.isRemoved()
                && !EntityEffectExecutor.CACHE.containsKey(anchor));
        Iterator<Map.Entry<UUID, Visual>> iterator = VISUALS.entrySet().iterator();
        while (iterator.hasNext()) {
            Visual visual = iterator.next().getValue();
            // A Visual whose motion has expired is discarded together with its model.
            if (visual.motion.expired(clock)) {
                visual.anchor.discard();
                if (visual.model != null) visual.model.discard();
                iterator.remove();
                continue;
            }
            ProjectileVisualState.Pose p = visual.motion.position(clock);
            Marker anchor = visual.anchor;
            // The current pose becomes the old pose before moving, so render and effect
            // interpolation span exactly one tick.
            anchor.xo = anchor.xOld = anchor.getX();
            anchor.yo = anchor.yOld = anchor.getY();
            anchor.zo = anchor.zOld = anchor.getZ();
            anchor.yRotO = anchor.getYRot();
            anchor.xRotO = anchor.getXRot();
            anchor.setPos(p.x(), p.y(), p.z());
            anchor.setYRot(visual.yaw);
            anchor.setXRot(visual.pitch);
            anchor.tickCount++;
            if (visual.model != null) {
                Entity model = visual.model;
                // The model copies the anchor's old position shifted down by eyeHeight, keeping
                // both interpolations in step.
                model.xo = model.xOld = anchor.xo;
                model.yo = model.yOld = anchor.yo - visual.eyeHeight;
                model.zo = model.zOld = anchor.zo;
                model.yRotO = model.getYRot();
                model.xRotO = model.getXRot();
                model.setPos(p.x(), p.y() - visual.eyeHeight, p.z());
                model.setYRot(visual.yaw);
                model.setXRot(visual.pitch);
                // tickCount follows the extrapolated server age rather than counting up locally.
                model.tickCount = visual.age + clock - visual.ageClock;
                if (model instanceof AbstractMissileEntity missile) missile.managedClientSound();
            }
            // Travel over the last tick stands in for velocity when orienting Y-aligned effects.
            ProjectileVisualState.Pose previous = visual.motion.position(clock - 1);
            startEffects(visual, new Vec3(
                    p.x() - previous.x(),
                    p.y() - previous.y(),
                    p.z() - previous.z()));
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Models are drawn once per frame after entities, relative to the camera, lerped between
        // the old and current positions set in tick.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (Visual visual : VISUALS.values()) {
            Entity model = visual.model;
            // Removed models are skipped; stopped projectiles have already left VISUALS.
            if (model == null || model.isRemoved()) continue;
            double x = Mth.lerp(partial, model.xOld, model.getX()) - camera.x;
            double y = Mth.lerp(partial, model.yOld, model.getY()) - camera.y;
            double z = Mth.lerp(partial, model.zOld, model.getZ()) - camera.z;
            minecraft.getEntityRenderDispatcher().render(model, x, y, z,
                    model.getYRot(), partial, event.getPoseStack(), buffers,
                    minecraft.getEntityRenderDispatcher().getPackedLightCoords(model, partial));
        }
    }

    private static void clear() {
        VISUALS.values().forEach(v -> {
            v.anchor.discard();
            if (v.model != null) v.model.discard();
        });
        // Destroys the runtimes of effects still cached on any owned anchor, including anchors of
        // visuals removed earlier.
        for (Marker anchor : OWNED_ANCHORS) {
            List<EntityEffectExecutor> effects = EntityEffectExecutor.CACHE.remove(anchor);
            if (effects != null) effects.forEach(effect -> {
                if (effect.getRuntime() != null) effect.getRuntime().destroy(true);
            });
        }
        OWNED_ANCHORS.clear();
        RETIRING_ANCHORS.clear();
        VISUALS.clear();
        STOPPED.clear();
        // Resetting the clock is consistent because every map holding clock values was emptied
        // above.
        clock = 0;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        // Nulling the level makes the next tick or packet adopt whatever level follows.
        currentLevel = null;
    }
}
