// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Where a sub-level's plot sits in the world. A plot point p maps to the world point
 * {@code position + orientation * (scale * (p - rotationPoint))}: the plot's rotation point lands on
 * {@code position}, and the plot turns and scales about it.
 *
 * <p>The accessors return the pose's own vectors, which are changed in place, so a caller that keeps
 * {@code position()} keeps the same object for the life of the pose.
 */
public final class Pose3d {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d scale = new Vector3d(1.0);
    private final Vector3d rotationPoint = new Vector3d();

    public Pose3d() {
    }

    public Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc scale, Vector3dc rotationPoint) {
        this.position.set(position);
        this.orientation.set(orientation);
        this.scale.set(scale);
        this.rotationPoint.set(rotationPoint);
    }

    public Pose3d(Pose3d other) {
        set(other);
    }

    /** World position of the rotation point. */
    public Vector3dc position() {
        return position;
    }

    public Quaterniondc orientation() {
        return orientation;
    }

    public Vector3dc scale() {
        return scale;
    }

    /** The plot point the pose turns about, in plot coordinates. */
    public Vector3dc rotationPoint() {
        return rotationPoint;
    }

    /** Copies the other pose's values into this one's own vectors. */
    public Pose3d set(Pose3d other) {
        position.set(other.position);
        orientation.set(other.orientation);
        scale.set(other.scale);
        rotationPoint.set(other.rotationPoint);
        return this;
    }

    public Pose3d setPosition(Vector3dc value) {
        position.set(value);
        return this;
    }

    public Pose3d setOrientation(Quaterniondc value) {
        orientation.set(value).normalize();
        return this;
    }

    public Pose3d setRotationPoint(Vector3dc value) {
        rotationPoint.set(value);
        return this;
    }

    /** Plot point to world point. */
    public Vector3d transformPosition(Vector3dc plot, Vector3d dest) {
        dest.set(plot).sub(rotationPoint).mul(scale);
        orientation.transform(dest);
        return dest.add(position);
    }

    public Vec3 transformPosition(Vec3 plot) {
        Vector3d world = transformPosition(new Vector3d(plot.x, plot.y, plot.z), new Vector3d());
        return new Vec3(world.x, world.y, world.z);
    }

    /** World point to plot point. */
    public Vector3d transformPositionInverse(Vector3dc world, Vector3d dest) {
        dest.set(world).sub(position);
        orientation.transformInverse(dest);
        return dest.div(scale).add(rotationPoint);
    }

    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d plot = transformPositionInverse(new Vector3d(world.x, world.y, world.z), new Vector3d());
        return new Vec3(plot.x, plot.y, plot.z);
    }

    /** Turns a plot direction into a world direction, in place. Only the orientation applies; scale does not. */
    public Vector3d transformNormal(Vector3d normal) {
        return orientation.transform(normal);
    }

    public Vector3d transformNormal(Vector3dc normal, Vector3d dest) {
        return orientation.transform(dest.set(normal));
    }

    @Override
    public String toString() {
        return "Pose3d{position=" + position + ", orientation=" + orientation + ", scale=" + scale
                + ", rotationPoint=" + rotationPoint + "}";
    }
}
