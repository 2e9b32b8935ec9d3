// Stand-in for Sable's ship assembly and tick (the host's Sable side), written from how vsie calls it; not the real code.
package standin;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.Plot;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Builds Sable ships in the stand-in game and drives the Sable side of the host's tick.
 *
 * <p>Pose convention (see {@code Pose3d}): a plot point p appears at
 * {@code position + orientation * (scale * (p - rotationPoint))}. An assembled ship's rotation
 * point is its centre of mass in plot coordinates (the region's centre if it has no mass), and its
 * position that point's old place in the world, so at the identity orientation every block appears
 * exactly where it stood.
 */
public final class Ships {
    /** Per ship id: plot position minus (plot cell origin + world position before assembly). */
    private static final Map<UUID, BlockPos> CELL_OFFSETS = new ConcurrentHashMap<>();

    private Ships() {
    }

    /**
     * Moves the blocks of the region (inclusive corners; states and block-entity NBT) into a new
     * plot, clears the region, and returns the new ship.
     */
    public static ServerSubLevel assemble(ServerLevel level, BlockPos min, BlockPos max, String name) {
        BoundingBox3i region = new BoundingBox3i(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()),
                Math.min(min.getZ(), max.getZ()), Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()),
                Math.max(min.getZ(), max.getZ()));
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        CompoundTag blocks = SubLevelSerializer.captureBlocks(level, region, new BlockPos(region.minX, region.minY, region.minZ));
        ServerSubLevel ship = container.allocate(UUID.randomUUID());
        ship.setName(name);
        Plot plot = ship.getPlot();
        BlockPos center = plot.getCenter();
        BlockPos plotMin = new BlockPos(center.getX() - (region.maxX - region.minX + 1) / 2, region.minY,
                center.getZ() - (region.maxZ - region.minZ + 1) / 2);
        SubLevelSerializer.placeBlocks(level, blocks, plotMin);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = region.minY; y <= region.maxY; y++) {
            for (int z = region.minZ; z <= region.maxZ; z++) {
                for (int x = region.minX; x <= region.maxX; x++) {
                    pos.set(x, y, z);
                    if (!level.getBlockState(pos).isAir()) level.setBlock(pos.immutable(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        BlockPos offset = plotMin.subtract(new BlockPos(region.minX, region.minY, region.minZ));
        CELL_OFFSETS.put(ship.getUniqueId(), offset.subtract(plot.getOrigin()));
        ship.updateMassProperties();
        Vector3d pivot = ship.getCenterOfMass() != null ? new Vector3d(ship.getCenterOfMass())
                : new Vector3d((region.minX + region.maxX + 1) / 2.0 + offset.getX(), (region.minY + region.maxY + 1) / 2.0 + offset.getY(),
                        (region.minZ + region.maxZ + 1) / 2.0 + offset.getZ());
        ship.logicalPose().setRotationPoint(pivot);
        ship.logicalPose().setPosition(new Vector3d(pivot).sub(offset.getX(), offset.getY(), offset.getZ()));
        return ship;
    }

    /** Where the block that stood at this world position before assembly is now, in the ship's plot. */
    public static BlockPos plotPos(ServerSubLevel ship, BlockPos worldPosBeforeAssembly) {
        BlockPos offset = CELL_OFFSETS.get(ship.getUniqueId());
        if (offset == null) throw new IllegalArgumentException("Ship " + ship.getUniqueId() + " was not assembled by Ships");
        return worldPosBeforeAssembly.offset(offset).offset(ship.getPlot().getOrigin());
    }

    /** The world point a plot point appears at now. */
    public static Vec3 worldPoint(ServerSubLevel ship, Vec3 plotPoint) {
        return ship.logicalPose().transformPosition(plotPoint);
    }

    /** Places the ship's rotation point at the world position with the given orientation. */
    public static void setPose(ServerSubLevel ship, Vec3 position, Quaterniondc orientation) {
        ship.logicalPose().setPosition(new Vector3d(position.x, position.y, position.z));
        ship.logicalPose().setOrientation(new Quaterniond(orientation));
    }

    public static void setVelocity(ServerSubLevel ship, Vector3dc linear, Vector3dc angular) {
        ship.setLinearVelocity(linear);
        ship.setAngularVelocity(angular);
    }

    /** The Sable part of one server tick: every level's container; call it after the levels ticked. */
    public static void tickServer(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) SubLevelContainer.getContainer(level).tick();
    }

    /** The Sable part of one client tick: mirrors the server level's ships the player is given into the client level. */
    public static void syncClient(ClientLevel clientLevel, ServerLevel serverLevel, UUID player) {
        ((ClientSubLevelContainer) SubLevelContainer.getContainer(clientLevel)).sync(SubLevelContainer.getContainer(serverLevel), player);
    }
}
