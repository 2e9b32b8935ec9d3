// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** The viewpoint: placed at the focused entity's eyes and turned to its rotation each frame. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;

    /**
     * The arguments other than focused are ignored here, so the camera always sits at the current
     * eyes. The game interpolates the position by the partial tick, turns when mirrored and pulls
     * back when detached.
     */
    public void setup(BlockGetter level, Entity focused, boolean detached, boolean mirrored, float partialTick) {
        if (focused == null) return;
        setRotation(focused.getYRot(), focused.getXRot());
        setPosition(focused.getEyePosition());
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Yaw and pitch in degrees, turned into the camera's orientation as the game does. */
    public void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
