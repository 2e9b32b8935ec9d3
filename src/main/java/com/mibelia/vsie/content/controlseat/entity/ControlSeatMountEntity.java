/*
 * Gives a seated pilot something to ride that follows a control seat, whether the seat stands in
 * the world or on a moving ship. On the server, each tick checks that the seat's block entity and
 * a living passenger are still there. If either is gone, it releases the seat, dismounts the pilot
 * and removes itself; otherwise it snaps itself and the pilot to the seat block's centre in world
 * coordinates. seatOf lets other code find a player's seat through this mount. The seat position
 * is its only saved state.
 */
package com.mibelia.vsie.content.controlseat.entity;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.registries.vsieEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The invisible entity a pilot rides while seated. It keeps itself and its pilot on the seat as
 * the ship moves, and lets the seat go once the pilot gets off or the seat is gone.
 */
public class ControlSeatMountEntity extends Entity {
    /**
     * BlockPos.ZERO until the seat constructor or a load sets it.
     */
    private BlockPos seatPos = BlockPos.ZERO;

    public ControlSeatMountEntity(EntityType<? extends ControlSeatMountEntity> type, Level level) {
        super(type, level);
    }

    public ControlSeatMountEntity(Level level, BlockPos seatPos) {
        this(vsieEntityTypes.CONTROL_SEAT_MOUNT.get(), level);
        this.seatPos = seatPos.immutable();
        // Starting at the seat's world centre avoids a jump on the first tick.
        setPos(ServerShipUtils.getBlockCenterWorld(ServerShipUtils.getSubLevelAtBlockPos(level, seatPos), seatPos));
    }

    /** The seat the player flies, or null when they ride no control seat. */
    @Nullable
    public static ControlSeatBlockEntity seatOf(Player player) {
        // All three must hold: the player rides a mount, the block at the mount's seat is a
        // control seat, and that seat's recorded pilot is this very player.
        return player.getVehicle() instanceof ControlSeatMountEntity mount
                && player.level().getBlockEntity(mount.seatPos) instanceof ControlSeatBlockEntity seat
                && seat.getControlSeatData().getPlayer() == player ? seat : null;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server moves the mount or ends the ride; client copies just run the base tick.
        if (level().isClientSide) return;
        ControlSeatBlockEntity seat = level().getBlockEntity(seatPos) instanceof ControlSeatBlockEntity found ? found : null;
        Entity pilot = getFirstPassenger();
        // Any missing piece ends the ride: the seat is released if it still exists, the pilot is
        // dismounted if present, and the mount is removed.
        if (seat == null || pilot == null || pilot.isRemoved()) {
            if (seat != null) seat.release();
            if (pilot != null) pilot.stopRiding();
            discard();
            return;
        }
        // Recomputed every tick from the ship's current pose, so the seat is followed as the ship
        // moves.
        Vec3 position = ServerShipUtils.getBlockCenterWorld(ServerShipUtils.getSubLevelAtBlockPos(level(), seatPos), seatPos);
        setPos(position);
        // The pilot is moved directly as well, so it does not lag a tick behind the mount.
        pilot.setPos(position);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A tag without these keys gives 0 for each, which puts the seat at the origin.
        seatPos = new BlockPos(tag.getInt("SeatX"), tag.getInt("SeatY"), tag.getInt("SeatZ"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("SeatX", seatPos.getX());
        tag.putInt("SeatY", seatPos.getY());
        tag.putInt("SeatZ", seatPos.getZ());
    }
}
