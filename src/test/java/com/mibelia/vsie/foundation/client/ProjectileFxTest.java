/*
 * Tests how managed rounds and their Photon effects appear on the client. fx writes an effect file
 * into a test asset root and registers it, runtime finds the live runtime playing an effect, and
 * model finds a round's rendered client entity by UUID. The first test follows a round's model and
 * trail, continues the model without server updates, and checks that logging out clears both. The
 * second shows that this mod's own effects are never culled, even 300 blocks away, while a foreign
 * effect just as far is hidden. It also shows that own effects are batched after others, and that
 * a straight own trail has one sample from its first tick and no added points.
 */
package com.mibelia.vsie.foundation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;
import com.lowdragmc.photon.client.fx.FXRuntime;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;
import com.lowdragmc.photon.client.gameobject.particle.TrailParticle;
import com.mibelia.vsie.foundation.projectile.ProjectileFxSpec;
import com.mibelia.vsie.foundation.projectile.TestRounds;
import com.mibelia.vsie.network.fx.FxPositionS2CPacket;
import com.mibelia.vsie.registries.ModNetworking;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;

public class ProjectileFxTest extends HostedWorld {
    /** Writes an effect made of these objects where Photon looks for FX, in the test mod's namespace. */
    public static ResourceLocation fx(Host host, String name, IFXObject... objects) {
        // The effect is built from the given objects only; the NBT is written compressed under the
        // game directory.
        FX fx = new FX();
        fx.getFxData().objects().addAll(List.of(objects));
        Path root = host.gameDir().resolve("test-assets");
        try {
            // The directories are created on every call, and a second call with the same name
            // overwrites the earlier file.
            Files.createDirectories(root.resolve("vsie_test/fx"));
            NbtIo.writeCompressed(fx.serializeNBT(null), root.resolve("vsie_test/fx/" + name + ".fx"));
        } catch (IOException exception) {
            // Wrapped unchecked so callers need no throws clause.
            throw new UncheckedIOException(exception);
        }
        // The root is added after the file is written, so the effect is there when Photon resolves
        // the returned id.
        FXHelper.addAssetRoot(root);
        return ResourceLocation.fromNamespaceAndPath("vsie_test", name);
    }

    public static FXRuntime runtime(ResourceLocation id) {
        // Returns the first live runtime whose effect location equals the id, or null once none is
        // live, which the logout check relies on.
        return FXRuntime.live().stream().filter(runtime -> id.equals(runtime.fx.getFxLocation())).findFirst().orElse(null);
    }

    private static Entity model(Host host, Entity round) {
        // Compared by UUID, since the client's model is a separate entity from the server's round.
        return host.client().getEntityRenderDispatcher().drainRendered().stream()
                .filter(model -> model.getUUID().equals(round.getUUID())).findFirst().orElse(null);
    }

    @Test
    void aManagedRoundsModelAndEffectsFollowItOnTheClientUntilLogout() {
        ResourceLocation trail = fx(host, "trail", new TrailEmitter());
        // Speed 1 block a tick, lifetime 200, no penetration, with one trail effect.
        Entity round = TestRounds.fire(host.overworld(), new Vec3(0.5, 120.5, 20.5), new Vec3(1, 0, 0), 200, 0, List.of(new ProjectileFxSpec(trail)));
        host.tick(6);
        // Six ticks on, the round is at x 6.5: its model is drawn there and its trail runs there.
        assertEquals(6.5, model(host, round).getX(), 1e-9);
        assertEquals(6.5, runtime(trail).root.transform().worldPosition().x, 1e-5);
        // With no word from the server, the model goes on along its motion for 4 ticks, then waits.
        host.tickClient(6);
        // 6.5 plus 4 ticks of motion gives 10.5; the remaining 2 client ticks add nothing.
        assertEquals(10.5, model(host, round).getX(), 1e-9);
        // Logging out clears the model and its effects.
        host.rejoin();
        // A frame is rendered after the rejoin so the client has cleared what it draws before the
        // checks.
        host.renderFrame(1.0F);
        assertNull(model(host, round));
        assertNull(runtime(trail));
    }

    @Test
    void ownEffectsAreNeverCulledAndAreDrawnApartAndTheirTrailsStartAtOnceWithoutExtraPoints() {
        ResourceLocation trail = fx(host, "trail", new TrailEmitter());
        ResourceLocation spark = fx(host, "spark", new Emitter());
        // The round flies 300 blocks from the camera, past Photon's view distance.
        TestRounds.fire(host.overworld(), new Vec3(300.5, 120.5, 0.5), new Vec3(1, 0, 0), 200, 0, List.of(new ProjectileFxSpec(trail)));
        // An effect not of this mod, beside it and near the camera.
        for (Vec3 at : List.of(new Vec3(300.5, 120.5, 4.5), new Vec3(3.5, 2.5, 4.5))) {
            // Two copies of the foreign spark: the first beside the far round, the second near the
            // camera, so the first spark found is the far one.
            ModNetworking.sendToPlayer(new FxPositionS2CPacket(spark, at, new Quaternionf(), Vec3.ZERO, new Vector3f(1)), host.player());
        }
        // Waits up to 5 ticks for the trail's runtime to start on the client.
        for (int i = 0; i < 5 && runtime(trail) == null; i++) host.tick(1);
        // The trail effect holds a single emitter, and its first particle is the trail being
        // followed.
        Emitter emitter = (Emitter) runtime(trail).getObjects().getFirst();
        TrailParticle particle = (TrailParticle) emitter.getParticles().getFirst();
        // The trail has a sample at its head from its first tick.
        assertEquals(1, particle.getRawTails().size());
        host.tick(4);
        // A straight trail is drawn through its samples alone.
        assertTrue(particle.getRawTails().size() >= 4);
        assertEquals(particle.getRawTails().size(), particle.getTails().size());

        // An infinite box means the own emitter is never culled by distance.
        assertEquals(AABB.INFINITE, emitter.getRenderBoundingBox(1.0F));
        List<Emitter> sparks = FXRuntime.live().stream().filter(runtime -> spark.equals(runtime.fx.getFxLocation()))
                .map(runtime -> (Emitter) runtime.getObjects().getFirst()).toList();
        // Each entry of the result is one batch's particle count.
        List<Integer> batches = FXRuntime.renderAll(host.client().gameRenderer.getMainCamera(), 1.0F).getBatches();
        assertTrue(emitter.isVisible());
        // The far foreign spark is hidden by distance while the own trail at the same distance
        // stays visible.
        assertFalse(sparks.get(0).isVisible());
        assertTrue(sparks.get(1).isVisible());
        // The near spark's particles are drawn first, then the trail on its own.
        assertEquals(List.of(sparks.get(1).getParticles().size(), 1), batches);
    }
}
