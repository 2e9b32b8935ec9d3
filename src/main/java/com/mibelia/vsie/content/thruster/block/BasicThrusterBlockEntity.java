/*
 * Configures the basic thruster as a block entity with one 200-unit fluid tank and fixed tuning
 * values for thrust, flame width and reach, fuel use per throttle, particle offset and colour.
 * Every getter returns a constant, so no basic thruster's tuning depends on its state. The same
 * values are larger in the large thruster.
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

public class BasicThrusterBlockEntity extends AbstractThrusterBlockEntity {

    private boolean hasInitialized = false;
    public SmartFluidTankBehaviour tank;

    public BasicThrusterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The tank is kept in a field for other code to reach the fluid, and it is added to
        // behaviours so the block entity manages it.
        this.tank = SmartFluidTankBehaviour.single(this, 200);
        behaviours.add(this.tank);
    }

    @Override
    public float getMaxThrust() {
        // The large thruster returns 1_000_000, which is 50 times this value.
        return 20_000f;
    } // Static force

    @Override
    public float getflamewidth(){return 0.5f;}

    /**
     * Fuel use per throttle is 1 here and 60 for the large thruster, which has 50 times the
     * thrust.
     */
    @Override
    public int fuelconsumptionperthrottle(){return 1;}


    @Override
    public float getZAxisOffset() {
        return -0.125f;
    } // Particle spawn offset
    @Override
    public float getMaxFlameDistance(){return 10f;}

    @Override
    protected boolean isWorking() {
        // Always true, so this class never reports the thruster as idle by itself.
        return true;
    }

    @Override
    public String getthrustertype(){return "basic";}

    public Vector4f getStartColor() {
        // The start colour equals the end colour, so any blend between the two gives this same
        // colour.
        return new Vector4f(32f, 128f, 128f, 1f);
    }

    public Vector4f getEndColor() {
        return new Vector4f(32f, 128f, 128f, 1f);
    }

}
