/*
 * Lets a seat drive a wheel mount in place of its kinetic network. Linking a seat stores its
 * position as an offset from the mount. While a seat is linked, getSpeed returns the commanded RPM
 * and the steering signal returns the commanded steering. vsie$drive must be called again within
 * three game ticks, or the tick hook resets the drive to zero. The seat link is saved with the
 * block, but RPM and steering travel only in client packets.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.controlseat.vehicle.VehicleWheelControl;
import com.mibelia.vsie.foundation.RelativeBlockPosNbt;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity", remap = false)
public abstract class VehicleWheelMountMixin extends KineticBlockEntity implements VehicleWheelControl {
    /**
     * Seat position relative to this mount; null means no seat is linked and the mount keeps its
     * normal behaviour.
     */
    @Unique private BlockPos vsie$seatOffset;
    /**
     * RPM and steering are volatile so a write on one thread is visible to any other thread that
     * reads getSpeed or the steering signal.
     */
    @Unique private volatile float vsie$rpm;
    @Unique private volatile int vsie$steering;
    /**
     * Game time of the last drive command. Long.MIN_VALUE means no command has arrived, and the
     * tick hook treats that as expired.
     */
    @Unique private long vsie$lastCommand = Long.MIN_VALUE;

    protected VehicleWheelMountMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override public BlockPos vsie$getVehicleSeat() { return vsie$seatOffset == null ? null : getBlockPos().offset(vsie$seatOffset); }

    @Override
    public void vsie$setVehicleSeat(BlockPos seat) {
        // For example, a mount at (10, 64, 10) and a seat at (12, 65, 10) store the offset (2, 1,
        // 0). Linking or unlinking also drops any current command.
        vsie$seatOffset = seat == null ? null : seat.subtract(getBlockPos());
        vsie$rpm = 0f;
        vsie$steering = 0;
        setChanged();
        sendData();
    }

    @Override
    public void vsie$drive(float rpm, int steering) {
        // NaN or infinite RPM becomes 0, and other values are clamped to [-256, 256], so 300
        // becomes 256; steering is clamped to [-15, 15].
        float safeRpm = Float.isFinite(rpm) ? Math.max(-256f, Math.min(256f, rpm)) : 0f;
        int safeSteering = Math.max(-15, Math.min(15, steering));
        // The timestamp is refreshed even when the values do not change, which keeps the drive
        // alive. The early return only skips a redundant sync.
        vsie$lastCommand = level == null ? Long.MIN_VALUE : level.getGameTime();
        if (vsie$rpm == safeRpm && vsie$steering == safeSteering) return;
        vsie$rpm = safeRpm;
        vsie$steering = safeSteering;
        sendData();
    }

    @Override
    public float getSpeed() {
        // While a seat is linked, the kinetic network's speed is ignored.
        return vsie$seatOffset == null ? super.getSpeed() : vsie$rpm;
    }

    @Inject(method = "getSteeringSignal", at = @At("HEAD"), cancellable = true)
    private void vsie$steeringInput(CallbackInfoReturnable<Integer> cir) {
        if (vsie$seatOffset != null) {
            cir.setReturnValue(vsie$steering);
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void vsie$expireCommand(CallbackInfo ci) {
        if (level == null || level.isClientSide || vsie$seatOffset == null) return;
        long now = level.getGameTime();
        // The drive expires when there is no command, when game time has gone backwards, or when
        // more than 3 ticks have passed. A command at tick 100 holds through tick 103 and is
        // zeroed at tick 104.
        if (vsie$lastCommand == Long.MIN_VALUE || now < vsie$lastCommand || now - vsie$lastCommand > 3) {
            vsie$drive(0f, 0);
        }
    }

    @Inject(method = "write", at = @At("TAIL"))
    private void vsie$writeDrive(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket, CallbackInfo ci) {
        // The seat is written relative to the mount on every save and sync. Drive values are added
        // only for client packets.
        RelativeBlockPosNbt.write(tag, "AeroIEVehicleSeat", getBlockPos(), vsie$getVehicleSeat());
        if (clientPacket) {
            tag.putFloat("AeroIEWheelRPM", vsie$rpm);
            tag.putInt("AeroIEWheelSteering", vsie$steering);
        }
    }

    @Inject(method = "read", at = @At("TAIL"))
    private void vsie$readDrive(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket, CallbackInfo ci) {
        BlockPos decoded = RelativeBlockPosNbt.read(tag, "AeroIEVehicleSeat", getBlockPos(), true);
        vsie$seatOffset = decoded == null ? null : decoded.subtract(getBlockPos());
        // When the tag is not a client packet, the mount starts stopped until a new command
        // arrives.
        vsie$rpm = clientPacket ? tag.getFloat("AeroIEWheelRPM") : 0f;
        vsie$steering = clientPacket ? tag.getInt("AeroIEWheelSteering") : 0;
    }
}
