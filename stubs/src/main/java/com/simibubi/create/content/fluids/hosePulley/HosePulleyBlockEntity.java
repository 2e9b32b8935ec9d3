// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.fluids.hosePulley;

import com.simibubi.create.content.fluids.transfer.FluidDrainingBehaviour;
import com.simibubi.create.content.fluids.transfer.FluidFillingBehaviour;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The hose pulley; its fluid handler is offered to pipes on every side. */
public class HosePulleyBlockEntity extends KineticBlockEntity {
    private FluidDrainingBehaviour drainer;
    private FluidFillingBehaviour filler;
    public HosePulleyFluidHandler handler;

    public HosePulleyBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        drainer = new FluidDrainingBehaviour(this);
        filler = new FluidFillingBehaviour(this);
        handler = new HosePulleyFluidHandler(filler, drainer, this::getRootPos);
        behaviours.add(drainer);
        behaviours.add(filler);
    }

    /** Where the hose ends: in the first fluid below the pulley, or in the air just above the first block. */
    private BlockPos getRootPos() {
        // The hose reaches its end at once, whatever the speed; in Create the hose's length grows
        // and shrinks as the pulley turns.
        BlockPos pos = worldPosition.below();
        while (pos.getY() > level.getMinBuildHeight() && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isAir()) pos = pos.below();
        return level.getBlockState(pos).isAir() && !level.getFluidState(pos.below()).isEmpty() ? pos.below() : pos;
    }
}
