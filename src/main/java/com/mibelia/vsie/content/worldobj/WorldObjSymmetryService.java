/*
 * Copies a world-object anchor and all its assets to every position implied by the enabled
 * symmetry wands in the player's hotbar. copy first builds one Plan per target with prepare,
 * checking each target with validate and capping the total bundle size. Only then does it disable
 * the hotbar wands and place every anchor, and it sends neighbour updates and client packets in a
 * second pass. If any step throws, the finally block restores the block snapshots in reverse
 * order, removes every planned asset from the saved data, and puts each wand's enable flag back as
 * it was.
 */
package com.mibelia.vsie.content.worldobj;

import com.mibelia.vsie.registries.vsieBlocks;
import com.mibelia.vsie.registries.vsieItems;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.symmetryWand.SymmetryWandItem;
import com.simibubi.create.content.equipment.symmetryWand.mirror.SymmetryMirror;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

import org.joml.Vector3f;

/** Creates complete, anchor-relative duplicates using the symmetries configured by Create's symmetry wand. */
public final class WorldObjSymmetryService {
    /**
     * One planned copy: the anchor position, the fresh id of its main asset, its mirrored bones,
     * the region array from WorldObjSymmetry.region, and the new asset entries keyed by their
     * fresh ids.
     */
    private record Plan(BlockPos pos, UUID primary, List<WorldObjBone> bones, float[] region,
                        Map<UUID, WorldObjSavedData.Entry> assets) {
    }

    private WorldObjSymmetryService() {
    }

    public static void copy(ServerPlayer player, WorldObjBlockEntity source) {
        ServerLevel level = player.serverLevel();
        List<Plan> plans = new ArrayList<>();
        List<BlockSnapshot> placed = new ArrayList<>();
        // Keyed by the stack object itself, so each hotbar stack gets back its own earlier value.
        // A null value records that the component was absent.
        Map<ItemStack, Boolean> enabled = new IdentityHashMap<>();
        WorldObjSavedData data = WorldObjSavedData.get(level);
        boolean succeeded = false;
        try {
            // 4096 is 64 squared, so the player must be within 64 blocks of the anchor's world
            // position.
            if (!player.mayBuild() || source.getLevel() != level || source.isRemoved()
                    || !WorldObjSpace.loaded(level, source.getBlockPos())
                    || player.position().distanceToSqr(WorldObjSpace.worldCenter(level, source.getBlockPos())) > 4096D) {
                throw new IOException("Cannot mirror this structure");
            }
            UUID space = WorldObjSpace.id(level, source.getBlockPos());
            Set<BlockPos> occupied = new HashSet<>();
            int range = AllConfigs.server().equipment.maxSymmetryWandRange.get();
            long totalBytes = 0;
            // Only hotbar slots are searched. Several wands may contribute, and occupied stops two
            // of them from planning the same position.
            for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
                ItemStack wand = player.getInventory().getItem(slot);
                if (!AllItems.WAND_OF_SYMMETRY.isIn(wand) || !SymmetryWandItem.isEnabled(wand)) continue;
                SymmetryMirror mirror = SymmetryWandItem.getMirror(wand);
                if (!mirror.enable
                        || mirror.getPosition().distanceTo(Vec3.atLowerCornerOf(source.getBlockPos())) > range
                        || !Objects.equals(space, WorldObjSpace.id(level, BlockPos.containing(mirror.getPosition())))) continue;
                BlockPos center = BlockPos.containing(mirror.getPosition());
                BlockPos relative = source.getBlockPos().subtract(center);
                // Restricts targets to the positions Create's mirror itself produces for the
                // source block, which keeps the rounded matrix result consistent with the wand.
                Set<BlockPos> allowed = mirror.process(source.getBlockPos(), source.getBlockState()).keySet();
                for (WorldObjSymmetry.Operation operation : WorldObjSymmetry.operations(mirror.typeName(), mirror.getOrientationIndex())) {
                    // Works in whole-block offsets from the mirror's block. Example: the source 3
                    // east of the centre under X lands 3 west. The y offset is never changed.
                    Vector3f rotatedOffset = operation.vector(new Vector3f(relative.getX(), relative.getY(), relative.getZ()));
                    BlockPos pos = center.offset(Math.round(rotatedOffset.x), Math.round(rotatedOffset.y), Math.round(rotatedOffset.z));
                    // Skips the source's own position, for example a source lying on the mirror
                    // plane. add returning false also drops duplicate targets.
                    if (pos.equals(source.getBlockPos()) || !allowed.contains(pos) || !occupied.add(pos)) continue;
                    validate(player, source, pos);
                    Plan plan = prepare(source, pos, operation, data);
                    for (var entry : plan.assets.values()) totalBytes += entry.bundle().length;
                    // 134217728 bytes is 128 MiB, summed over the plans so far. Plans are checked
                    // before any block is placed, so exceeding the limit changes nothing in the
                    // world.
                    if (totalBytes > 134217728L) {
                        throw new IOException("Mirror copies exceed the 128 MiB transaction budget");
                    }
                    plans.add(plan);
                }
            }
            if (plans.isEmpty()) {
                throw new IOException("No enabled hotbar symmetry wand in range, or all mirror anchors coincide with the source");
            }
            // Every wand in the hotbar is turned off, not just the ones used, so none is enabled
            // while the anchors are set and the place events below fire.
            for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
                ItemStack wand = player.getInventory().getItem(slot);
                if (AllItems.WAND_OF_SYMMETRY.isIn(wand)) {
                    enabled.put(wand, wand.get(AllDataComponents.SYMMETRY_WAND_ENABLE));
                    wand.set(AllDataComponents.SYMMETRY_WAND_ENABLE, false);
                }
            }
            for (Plan plan : plans) {
                // Checked again because earlier placements and their events in this loop can
                // change the world after the first check.
                validate(player, source, plan.pos);
                // The snapshot is taken before setBlock so that the finally block can put the
                // earlier state back.
                placed.add(BlockSnapshot.create(level.dimension(), level, plan.pos));
                // Assets are stored before the block entity is initialised with plan.primary. On
                // failure they are removed by id in the finally block.
                plan.assets.forEach(data::put);
                // Neighbour updates are deferred until every anchor is placed.
                if (!level.setBlock(plan.pos, vsieBlocks.WORLD_OBJ_BLOCK.getDefaultState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)
                        || !(level.getBlockEntity(plan.pos) instanceof WorldObjBlockEntity copy)) {
                    throw new IOException("Could not place mirrored anchor");
                }
                float[] region = plan.region;
                copy.initializeMirror(plan.primary, (int) region[3], (int) region[4], (int) region[5],
                        new BlockPos((int) region[0], (int) region[1], (int) region[2]), plan.bones);
                // A cancelled place event aborts the whole operation, which also rolls back the
                // anchors placed before it.
                if (EventHooks.onBlockPlace(player, placed.getLast(), Direction.UP)) {
                    throw new IOException("Block protection denied the mirrored anchor");
                }
            }
            // A neighbour update, or its reaction, can remove an anchor or replace its asset. The
            // anchor is checked again after its update, before packets go only to this player.
            for (Plan plan : plans) {
                level.updateNeighborsAt(plan.pos, level.getBlockState(plan.pos).getBlock());
                if (!(level.getBlockEntity(plan.pos) instanceof WorldObjBlockEntity copy)
                        || !plan.primary.equals(copy.assetId())) throw new IOException("Mirrored anchor was removed during placement");
                player.connection.send(new ClientboundBlockUpdatePacket(level, plan.pos));
                player.connection.send(copy.getUpdatePacket());
            }
            succeeded = true;
            player.getCooldowns().addCooldown(vsieItems.WORLD_OBJ_TOOL.get(), 10);
            player.displayClientMessage(Component.translatable("message.vsie.world_obj.mirrored", plans.size()), true);
        } catch (IOException | RuntimeException exception) {
            player.displayClientMessage(Component.translatable("message.vsie.world_obj.failed", exception.getMessage()), false);
        } finally {
            // Runs on any exception, including one thrown before any placement. Snapshots are
            // restored newest first, and every planned asset id is removed whether or not it was
            // stored.
            if (!succeeded) {
                for (int i = placed.size() - 1; i >= 0; i--) placed.get(i).restore(Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                for (Plan plan : plans) plan.assets.keySet().forEach(data::remove);
            }
            enabled.forEach((wand, value) -> {
                if (value == null) wand.remove(AllDataComponents.SYMMETRY_WAND_ENABLE);
                else wand.set(AllDataComponents.SYMMETRY_WAND_ENABLE, value);
            });
        }
    }

    /**
     * Checks both the anchor position and the block at its world centre (physical): permission,
     * world border, and whether the target is loaded air with no block entity in the same space as
     * the source.
     */
    private static void validate(ServerPlayer player, WorldObjBlockEntity source, BlockPos pos) throws IOException {
        ServerLevel level = player.serverLevel();
        BlockPos physical = BlockPos.containing(WorldObjSpace.worldCenter(level, pos));
        if (!WorldObjSpace.loaded(level, pos) || level.isOutsideBuildHeight(pos)
                || !Objects.equals(WorldObjSpace.id(level, source.getBlockPos()), WorldObjSpace.id(level, pos))
                || !level.getBlockState(pos).isAir()
                || level.getBlockEntity(pos) != null
                || !level.mayInteract(player, pos)
                || !level.mayInteract(player, physical)
                || !level.getWorldBorder().isWithinBounds(physical)) {
            throw new IOException("Mirrored anchor must be accessible, loaded air in the same world/ship");
        }
    }

    /**
     * Gives each distinct source asset a new random id and a mirrored bundle that has been
     * re-encoded and decoded again. Any missing or undecodable asset throws before a block is
     * placed. Bones are rebuilt against the new ids.
     */
    private static Plan prepare(WorldObjBlockEntity source, BlockPos pos,
                                WorldObjSymmetry.Operation operation, WorldObjSavedData data) throws IOException {
        Map<UUID, UUID> identities = new HashMap<>();
        Map<UUID, WorldObjAsset> decoded = new HashMap<>();
        Map<UUID, WorldObjSavedData.Entry> assets = new HashMap<>();
        // A set, so an asset shared by the anchor and several bones is copied once, and every
        // reference to it maps to the same new id.
        Set<UUID> ids = new HashSet<>();
        ids.add(source.assetId());
        source.bones().forEach(bone -> ids.add(bone.asset()));
        for (UUID original : ids) {
            WorldObjSavedData.Entry entry = data.entry(original);
            if (entry == null) throw new IOException("Source structure asset is missing");
            UUID copy = UUID.randomUUID();
            identities.put(original, copy);
            WorldObjAsset mirrored = WorldObjSymmetry.asset(WorldObjAsset.decode(entry.bundle()), operation);
            byte[] bundle = mirrored.encode();
            WorldObjAsset.decode(bundle); // validate the encoded bundle before placing anything
            decoded.put(original, mirrored);
            assets.put(copy, new WorldObjSavedData.Entry(bundle));
        }
        List<WorldObjBone> bones = new ArrayList<>();
        for (WorldObjBone bone : source.bones()) {
            // Each bone gets a new id but keeps its name. Its bounds come from the mirrored mesh,
            // not from the source bone.
            bones.add(new WorldObjBone(UUID.randomUUID(), identities.get(bone.asset()),
                    bone.name(), WorldObjSymmetry.transform(bone.transform(), operation),
                    decoded.get(bone.asset()).bounds()));
        }
        BlockPos offset = source.sourceOffset();
        return new Plan(pos, identities.get(source.assetId()), bones,
                WorldObjSymmetry.region(offset.getX(), offset.getY(), offset.getZ(), source.width(),
                        source.height(), source.depth(), operation), assets);
    }
}
