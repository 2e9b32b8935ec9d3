/*
 * Checks that a tracer shell fired by an enemy ship gets a trail effect on the client, that the
 * trail's point lifetime follows the shell's current speed, and that the trail ends where the
 * shell hits. fire() spawns high-explosive shells flying along +x. When it is given a ship, it
 * ties the shell to that ship through EnemyProjectileLaunchGuard. tracers() picks the live FX
 * runtimes whose location is EnemyCannonTracerEffects.TRAIL. The test fires three shells and steps
 * the host one tick at a time, checking the emitter against EnemyCannonTrailPolicy. It stops when
 * the shell is removed at a stone wall, then checks that the trail dies out.
 */
package com.mibelia.vsie.content.misc.enemy_cannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.lowdragmc.photon.client.fx.FXRuntime;
import com.lowdragmc.photon.client.gameobject.emitter.aratrail.AraTrailEmitter;
import com.lowdragmc.photon.client.gameobject.particle.aratrail.AraTrailParticle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;
import standin.Ships;

class EnemyCannonTracerTest extends HostedWorld {
    /** A big-cannon shell fired along +x from z, launched from the ship as the enemy core launches its shells when one is given. */
    private static HEShellProjectile fire(ServerLevel level, double z, boolean tracer, ServerSubLevel enemy) {
        HEShellProjectile shell = CBCEntityTypes.HE_SHELL.create(level);
        // The shell starts at x -28.5, so at 8 blocks a tick it needs 68.5 / 8 ≈ 8.6 ticks to
        // reach the wall at x 40. It reaches the wall on its ninth tick of flight.
        shell.setPos(new Vec3(-28.5, 60.5, z));
        shell.setDeltaMovement(new Vec3(8, 0, 0));
        shell.setTracer(tracer);
        // Zero explosion power keeps the burst at the wall from changing the world the test
        // measures.
        shell.setExplosionPower(0);
        // Only a shell attached here is tied to an enemy ship. The test's other two shells each
        // lack either this call or the tracer flag.
        if (enemy != null) EnemyProjectileLaunchGuard.attach(shell, enemy, new BlockPos(-30, 60, 30), shell.getDeltaMovement(), Vec3.ZERO);
        level.addFreshEntity(shell);
        return shell;
    }

    private static List<FXRuntime> tracers() {
        // Compares each runtime's FX location with the trail effect, so any other effects that are
        // alive are not counted.
        return FXRuntime.live().stream().filter(runtime -> EnemyCannonTracerEffects.TRAIL.equals(runtime.fx.getFxLocation())).toList();
    }

    @Test
    void anEnemyTracerShellTrailsByItsSpeedAndStopsAtImpact() {
        // A single stone block is the whole enemy ship. The launch position passed to attach()
        // points at this block.
        level.setBlockAndUpdate(new BlockPos(-30, 60, 30), Blocks.STONE.defaultBlockState());
        ServerSubLevel enemy = Ships.assemble(level, new BlockPos(-30, 60, 30), new BlockPos(-30, 60, 30), "Enemy");
        // The wall is twenty blocks tall at x 40, z 0, spanning y 50 to 69. It stands across the
        // first shell's path at z 0.5, y 60.5. The other two shells, at z 10.5 and 20.5, pass
        // beside it.
        for (int y = 50; y < 70; y++) level.setBlockAndUpdate(new BlockPos(40, y, 0), Blocks.STONE.defaultBlockState());
        HEShellProjectile shell = fire(level, 0.5, true, enemy);
        // Neither a shell no enemy fired nor one without a tracer gets a trail.
        fire(level, 10.5, true, null);
        fire(level, 20.5, false, enemy);
        // Two ticks give the spawned shells time to reach the client, where the trail effect is
        // made.
        host.tick(2);
        assertEquals(1, tracers().size());
        // The runtime's first object is cast to the trail emitter, and its first particle to the
        // trail. This casting relies on how the effect is built.
        AraTrailEmitter emitter = (AraTrailEmitter) tracers().getFirst().getObjects().getFirst();
        AraTrailParticle trail = (AraTrailParticle) emitter.getParticles().getFirst();
        while (!shell.isRemoved()) {
            // Points live as long as the shell takes to fly 24 blocks at its speed now, so the
            // trail is never longer.
            Entity seen = host.client().level.getEntity(shell.getId());
            assertEquals(EnemyCannonTrailPolicy.lifetimeSeconds(seen.getDeltaMovement().length()), emitter.config.time, 1e-6);
            List<AraTrailParticle.Point> points = trail.getPoints();
            // Measures the trail's length along x, from its oldest point to its newest. The shell
            // flies only along x.
            assertTrue(points.getLast().position.x - points.getFirst().position.x <= EnemyCannonTrailPolicy.TARGET_LENGTH);
            host.tick(1);
        }
        // The shell burst on the wall at x 40: the trail takes no point past it and is gone once
        // its points have lived out.
        host.tick(1);
        // One tick after removal, the newest point still lies short of the wall's face at x 40.
        assertTrue(trail.getPoints().getLast().position.x < 40);
        // At about 8 blocks a tick, 24 blocks is roughly three ticks of flight. Three ticks after
        // the shell is removed, every point has therefore expired and the runtime is gone.
        host.tick(2);
        assertTrue(tracers().isEmpty());
    }
}
