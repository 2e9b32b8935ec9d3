/*
 * Base block entity for control seats. It keeps a table of linked peripherals, each keyed by
 * peripheral type and position and counting how many checks in a row have missed it. A subclass
 * says which types it accepts through supportsLinkedPeripheralType. Callers link peripherals,
 * visit them by type, and confirm or report them missing on each check. After MISSING_CHECKS
 * misses in a row the link is dropped.
 */
package com.mibelia.vsie.content.controlseat;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A seat that controls its ship: a sub-level holding one counts as having a controller. It keeps
 * the peripherals linked to it (wheels, weapons, ...) by position and peripheral type.
 */
public abstract class AbstractControlSeatBlockEntity extends SmartBlockEntity {
    /** Checks in a row a link may go unconfirmed (removeLinkedPeripheral) before it is dropped. */
    private static final int MISSING_CHECKS = 20;

    /** Per link (type, position): how many checks in a row found it missing. */
    private final Map<Link, Integer> linkedPeripherals = new LinkedHashMap<>();

    /**
     * Record equality makes a lookup need the same type and an equal position.
     */
    private record Link(int type, Vec3 position) {
    }

    protected AbstractControlSeatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Seats add no Create behaviours of their own.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /**
     * Accepts no type here, so linkPeripheral is refused until a subclass overrides this.
     */
    public boolean supportsLinkedPeripheralType(int type) {
        return false;
    }

    /** Links a peripheral of a type this seat supports; false for any other type. */
    public boolean linkPeripheral(Vec3 position, int type) {
        if (!supportsLinkedPeripheralType(type)) return false;
        // Linking an existing link again resets its missing count to 0.
        linkedPeripherals.put(new Link(type, position), 0);
        return true;
    }

    public boolean hasLinkedPeripheral(Vec3 position, int type) {
        return linkedPeripherals.containsKey(new Link(type, position));
    }

    /** Visits a copy of the links of the type, so the action may remove them. */
    public void forEachLinkedPeripheral(Consumer<Vec3> action, int type) {
        for (Link link : List.copyOf(linkedPeripherals.keySet())) {
            if (link.type() == type) action.accept(link.position());
        }
    }

    /** The peripheral was found where it was linked: its missing count starts again. */
    public void confirmLinkedPeripheralPresent(Vec3 position, int type) {
        // replace does nothing for an unknown link, so confirming never creates one.
        linkedPeripherals.replace(new Link(type, position), 0);
    }

    /** The peripheral was not found: the link goes once that has happened MISSING_CHECKS times in a row. */
    public void removeLinkedPeripheral(Vec3 position, int type) {
        Link link = new Link(type, position);
        Integer missing = linkedPeripherals.get(link);
        // Reports for peripherals that were never linked are ignored.
        if (missing == null) return;
        // The count reaches 19 after 19 misses; the 20th miss in a row drops the link.
        if (missing + 1 >= MISSING_CHECKS) removeLinkedPeripheralImmediately(position, type);
        else linkedPeripherals.put(link, missing + 1);
    }

    /**
     * Drops the link at once, whatever its count; unknown links are ignored.
     */
    public void removeLinkedPeripheralImmediately(Vec3 position, int type) {
        linkedPeripherals.remove(new Link(type, position));
    }
}
