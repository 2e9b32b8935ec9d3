package com.mibelia.vsie.content.misc.enemy_core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The core of an enemy ship. Here it holds only what its linked thrusters ask of it: whether the
 * ship was destroyed, and which peripherals it drives (type 9: enemy thrusters).
 */
public class EnemyCoreBlockEntity extends BlockEntity {
    protected final Set<LinkedPeripheral> linkedPeripherals = new HashSet<>();
    protected boolean spawnerDestroyed;

    public EnemyCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isSpawnerDestroyed() {
        return spawnerDestroyed;
    }

    public boolean hasLinkedPeripheral(Vec3 position, int type) {
        return linkedPeripherals.contains(new LinkedPeripheral(BlockPos.containing(position), type));
    }

    protected record LinkedPeripheral(BlockPos pos, int type) {
    }
}
