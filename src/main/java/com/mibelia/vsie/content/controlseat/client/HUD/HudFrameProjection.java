/*
 * Caches the main camera's model-view matrix, projection matrix and position at each level render
 * stage. Between captures it uses them to project world points and directions to GUI pixels. The
 * level is held by weak reference, and both queries return null when the current client level
 * differs from it, so a new world does not reuse old matrices.
 */
package com.mibelia.vsie.content.controlseat.client.HUD;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Matrices captured from the main camera's level render stage for the active world. */
public final class HudFrameProjection {
    private static final Matrix4f VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static WeakReference<ClientLevel> world = new WeakReference<>(null);
    private static Vec3 camera = Vec3.ZERO;

    private HudFrameProjection() {}

    public static void capture(RenderLevelStageEvent event) {
        Minecraft client = Minecraft.getInstance();
        // Stages rendered for other cameras are ignored, so the cache describes the player's view.
        if (event.getCamera() != client.gameRenderer.getMainCamera() || client.level == null) return;
        // The weak reference lets an unloaded level be collected.
        if (world.get() != client.level) world = new WeakReference<>(client.level);
        VIEW.set(event.getModelViewMatrix());
        PROJECTION.set(event.getProjectionMatrix());
        camera = event.getCamera().getPosition();
    }

    public static HudProjection.Point point(Vec3 position, int width, int height) {
        // Subtracting the camera position makes the point camera-relative before the cached
        // model-view matrix is applied.
        if (world.get() != Minecraft.getInstance().level) return null;
        return HudProjection.point(new Vector3d(
                position.x - camera.x, position.y - camera.y, position.z - camera.z),
                VIEW, PROJECTION, width, height);
    }

    public static HudProjection.Point direction(Vector3dc direction, int width, int height) {
        if (world.get() != Minecraft.getInstance().level) return null;
        return HudProjection.direction(direction, VIEW, PROJECTION, width, height);
    }
}
