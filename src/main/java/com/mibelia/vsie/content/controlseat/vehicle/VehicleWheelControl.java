/*
 * Lets a wheel block entity be bound to a seat position and driven with an rpm and a steering
 * value.
 */
package com.mibelia.vsie.content.controlseat.vehicle;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

public interface VehicleWheelControl {
    @Nullable
    BlockPos vsie$getVehicleSeat();

    void vsie$setVehicleSeat(@Nullable BlockPos seat);

    void vsie$drive(float rpm, int directionSign);
}
