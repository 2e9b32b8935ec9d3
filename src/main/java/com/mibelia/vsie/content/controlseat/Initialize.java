/*
 * On the server only, fills a control seat block entity's data from its block state. It links the
 * data to the sublevel containing the block and to the level, zeroes the torque, and derives
 * forward, up and right axes from the FACING property. Nothing happens if the block entity is not
 * a control seat or the block is not inside a ServerSubLevel.
 */
package com.mibelia.vsie.content.controlseat;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlockEntity;
import com.mibelia.vsie.content.controlseat.server.ControlSeatServerData;
import com.mibelia.vsie.foundation.ServerShipUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.joml.Vector3d;

public class Initialize {

    public static void initialize(Level level, BlockPos pos, BlockState state) {
        if (level==null || level.isClientSide()) {
            return;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof ControlSeatBlockEntity controlSeatBlockEntity)) return;
        SubLevel subLevel = ServerShipUtils.getSubLevelAtBlockPos( level,pos);
        if (!(subLevel instanceof ServerSubLevel serverSubLevel)) return;
        DirectionProperty FACING = BlockStateProperties.FACING;
        // Blocks with no FACING property are treated as facing north.
        Direction facing = state.hasProperty(FACING) ? state.getValue(FACING) : Direction.NORTH;
        ControlSeatServerData data = controlSeatBlockEntity.getControlSeatData();
        data.serverShip = serverSubLevel;
        data.level = level;
        data.setTorque(new Vector3d(0,0,0));
        data.setDirectionForward(facing.getNormal());
        // Up is always world +Y, whatever the facing.
        data.setDirectionUp(new Vec3i(0,1,0));
        data.setDirectionRight(getRightVector(facing));
    }
    /**
     * For horizontal facings the result equals forward × up, for example NORTH (0,0,-1) × (0,1,0)
     * = (1,0,0). UP and DOWN fall back to (1,0,0).
     */
    private static Vec3i getRightVector(Direction facing) {
        return switch (facing) {
            case NORTH -> new Vec3i(1, 0, 0);
            case SOUTH -> new Vec3i(-1, 0, 0);
            case WEST  -> new Vec3i(0, 0, -1);
            case EAST  -> new Vec3i(0, 0, 1);
            default    -> new Vec3i(1, 0, 0);
        };
    }
}
