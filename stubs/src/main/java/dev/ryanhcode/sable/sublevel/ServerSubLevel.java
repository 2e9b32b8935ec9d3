// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.plot.Plot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * A ship on the server, with a plain rigid body. Its mass, centre of mass and inertia come from its
 * blocks ({@link PhysicsBlockPropertyHelper#getMass} per block, each block a solid cube of that
 * mass). Forces and torques applied during a tick are summed and integrated once at the end of the
 * tick by {@link #physicsTick(double)}: v += F/m dt, w += I^-1 T dt, then the pose moves the centre
 * of mass by v dt and turns about it by w dt. Velocities are in blocks (radians) per second, all
 * vectors in world axes. There is no gravity and no collision.
 */
public class ServerSubLevel extends SubLevel {
    /** Linear velocity after the latest physics step, blocks per second. */
    public final Vector3d latestLinearVelocity = new Vector3d();
    private final ServerLevel level;
    private CompoundTag userDataTag;
    private GlobalSavedSubLevelPointer lastSerializationPointer;
    private double mass;
    private final Vector3d centerOfMass = new Vector3d();
    /** Inertia about the centre of mass in plot axes, with the pose's scale applied. */
    private final Matrix3d inertia = new Matrix3d().zero();
    private final Vector3d linearVelocity = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();
    private final Vector3d force = new Vector3d();
    private final Vector3d torque = new Vector3d();

    public ServerSubLevel(ServerLevel level, UUID uniqueId, Plot plot) {
        super(uniqueId, plot);
        this.level = level;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    /** Free data other mods keep with the ship; saved with it. May be null. */
    public CompoundTag getUserDataTag() {
        return userDataTag;
    }

    public void setUserDataTag(CompoundTag tag) {
        this.userDataTag = tag;
    }

    /** Where the ship was last written to holding storage, or null if never. */
    public GlobalSavedSubLevelPointer getLastSerializationPointer() {
        return lastSerializationPointer;
    }

    public void setLastSerializationPointer(GlobalSavedSubLevelPointer pointer) {
        this.lastSerializationPointer = pointer;
    }

    public double getMass() {
        return mass;
    }

    /** Centre of mass in plot coordinates, or null while the ship has no mass. */
    public Vector3dc getCenterOfMass() {
        return mass > 0.0 ? centerOfMass : null;
    }

    /** Centre of mass in world coordinates; the pose's rotation point while the ship has no mass. */
    public Vector3d getCenterOfMassWorld(Vector3d dest) {
        return logicalPose().transformPosition(mass > 0.0 ? centerOfMass : logicalPose().rotationPoint(), dest);
    }

    public Vector3dc getLinearVelocity() {
        return linearVelocity;
    }

    public Vector3dc getAngularVelocity() {
        return angularVelocity;
    }

    public void setLinearVelocity(Vector3dc velocity) {
        linearVelocity.set(velocity);
        latestLinearVelocity.set(velocity);
    }

    public void setAngularVelocity(Vector3dc velocity) {
        angularVelocity.set(velocity);
    }

    /** A world-space force through the centre of mass, for this tick. */
    public void applyForce(Vector3dc worldForce) {
        force.add(worldForce);
    }

    /** A world-space force at a world point, for this tick; off the centre of mass it also turns the ship. */
    public void applyForceAtPoint(Vector3dc worldForce, Vector3dc worldPoint) {
        force.add(worldForce);
        Vector3d arm = new Vector3d(worldPoint).sub(getCenterOfMassWorld(new Vector3d()));
        torque.add(arm.cross(worldForce));
    }

    /** A world-space torque, for this tick. */
    public void applyTorque(Vector3dc worldTorque) {
        torque.add(worldTorque);
    }

    /**
     * Reads the plot's blocks again: bounding box, mass, centre of mass and inertia. Positions are
     * summed relative to the plot's origin so the far-out plot coordinates lose no precision.
     */
    public void updateMassProperties() {
        Plot plot = getPlot();
        BlockPos origin = plot.getOrigin();
        Vector3dc scale = logicalPose().scale();
        double cubeXX = (scale.y() * scale.y() + scale.z() * scale.z()) / 12.0;
        double cubeYY = (scale.x() * scale.x() + scale.z() * scale.z()) / 12.0;
        double cubeZZ = (scale.x() * scale.x() + scale.y() * scale.y()) / 12.0;
        double total = 0.0;
        Vector3d moment = new Vector3d();
        Matrix3d second = new Matrix3d().zero();
        BoundingBox3i box = null;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (PlotChunkHolder holder : plot.getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) continue;
            LevelChunkSection[] sections = chunk.getSections();
            int chunkX = chunk.getPos().getMinBlockX();
            int chunkZ = chunk.getPos().getMinBlockZ();
            for (int i = 0; i < sections.length; i++) {
                LevelChunkSection section = sections[i];
                if (section.hasOnlyAir()) continue;
                int baseY = level.getMinBuildHeight() + i * 16;
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            BlockState state = section.getBlockState(x, y, z);
                            if (state.isAir()) continue;
                            pos.set(chunkX + x, baseY + y, chunkZ + z);
                            box = BoundingBox3i.include(box, pos);
                            double m = PhysicsBlockPropertyHelper.getMass(level, pos, state);
                            if (!(m > 0.0)) continue;
                            double rx = (pos.getX() + 0.5 - origin.getX()) * scale.x();
                            double ry = (pos.getY() + 0.5 - origin.getY()) * scale.y();
                            double rz = (pos.getZ() + 0.5 - origin.getZ()) * scale.z();
                            total += m;
                            moment.add(m * rx, m * ry, m * rz);
                            addPointInertia(second, m, rx, ry, rz);
                            second.m00 += m * cubeXX;
                            second.m11 += m * cubeYY;
                            second.m22 += m * cubeZZ;
                        }
                    }
                }
            }
        }
        plot.setBoundingBox(box);
        mass = total;
        if (total > 0.0) {
            Vector3d center = moment.div(total);
            // Parallel axis: move the inertia from the plot origin to the centre of mass.
            addPointInertia(second, -total, center.x, center.y, center.z);
            inertia.set(second);
            centerOfMass.set(center.x / scale.x() + origin.getX(), center.y / scale.y() + origin.getY(),
                    center.z / scale.z() + origin.getZ());
        } else {
            inertia.zero();
            centerOfMass.zero();
        }
    }

    private static void addPointInertia(Matrix3d inertia, double m, double x, double y, double z) {
        inertia.m00 += m * (y * y + z * z);
        inertia.m11 += m * (x * x + z * z);
        inertia.m22 += m * (x * x + y * y);
        inertia.m01 -= m * x * y;
        inertia.m10 -= m * x * y;
        inertia.m02 -= m * x * z;
        inertia.m20 -= m * x * z;
        inertia.m12 -= m * y * z;
        inertia.m21 -= m * y * z;
    }

    /** Inertia about the centre of mass in world axes, at the current orientation. */
    public Matrix3d getWorldInertia(Matrix3d dest) {
        Matrix3d rotation = new Matrix3d().rotation(logicalPose().orientation());
        return dest.set(rotation).mul(inertia).mul(rotation.transpose());
    }

    /** Integrates this tick's force and torque, then moves the pose, over dt seconds. */
    public void physicsTick(double dt) {
        Pose3d pose = logicalPose();
        if (mass > 0.0) {
            linearVelocity.fma(dt / mass, force);
            angularVelocity.add(getWorldInertia(new Matrix3d()).invert().transform(new Vector3d(torque)).mul(dt));
        }
        force.zero();
        torque.zero();
        if (linearVelocity.lengthSquared() > 0.0 || angularVelocity.lengthSquared() > 0.0) {
            Vector3dc pivot = mass > 0.0 ? centerOfMass : pose.rotationPoint();
            Vector3d arm = new Vector3d(pivot).sub(pose.rotationPoint()).mul(pose.scale());
            Vector3d center = pose.orientation().transform(new Vector3d(arm)).add(pose.position());
            center.fma(dt, linearVelocity);
            Quaterniond orientation = new Quaterniond(pose.orientation());
            double speed = angularVelocity.length();
            if (speed > 0.0) {
                orientation = new Quaterniond().fromAxisAngleRad(angularVelocity.x / speed, angularVelocity.y / speed,
                        angularVelocity.z / speed, speed * dt).mul(orientation).normalize();
            }
            pose.setOrientation(orientation);
            pose.setPosition(center.sub(orientation.transform(arm)));
        }
        latestLinearVelocity.set(linearVelocity);
    }
}
