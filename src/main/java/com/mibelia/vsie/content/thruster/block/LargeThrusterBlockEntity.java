/*
 * Configures the large thruster as a block entity with a single 200-unit fluid tank and fixed
 * tuning values. It has 50 times the basic thruster's thrust, a flame width of 2.2 against 0.5 and
 * a reach of 50 against 10. Every getter returns a constant, so its tuning never changes with
 * state.
 */
package com.mibelia.vsie.content.thruster.block;

import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector4f;

public class LargeThrusterBlockEntity extends AbstractThrusterBlockEntity {

    private boolean hasInitialized = false;
    public SmartFluidTankBehaviour tank;

    public LargeThrusterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // This is the same 200-unit capacity as the basic thruster, although fuel use per throttle
        // is 60 times higher, so the tank holds far fewer units of throttle.
        this.tank = SmartFluidTankBehaviour.single(this, 200);
        behaviours.add(this.tank);
    }

    @Override
    public float getMaxThrust() {
        // This is 50 times the basic thruster's 20_000.
        return 1_000_000f;
    } // Static force

    @Override
    public float getflamewidth(){return 2.2f;}

    @Override
    public int fuelconsumptionperthrottle(){return 60;}
    @Override
    public float getZAxisOffset() {
        // The particle spawn offset is 20 times the basic thruster's -0.125, in the same direction
        // along Z.
        return -2.5f;
    } // Particle spawn offset

    @Override
    public float getMaxFlameDistance(){return 50f;}
    @Override
    protected boolean isWorking() {
        // Like the basic thruster, this always reports working.
        return true;
    }

    @Override
    public String getthrustertype(){return "large";}

    public Vector4f getStartColor() {
        // Start and end colours are equal, and they match the basic thruster's colours, so both
        // flames get the same single colour.
        return new Vector4f(32f, 128f, 128f, 1f);
    }

    public Vector4f getEndColor() {
        return new Vector4f(32f, 128f, 128f, 1f);
    }


}
