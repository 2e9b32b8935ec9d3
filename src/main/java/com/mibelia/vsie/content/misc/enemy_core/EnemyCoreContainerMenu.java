/*
 * Holds the enemy core's drop slots and the player's inventory, plus a read-only snapshot of the
 * core's settings taken when the menu opens. The server builds it straight from the block entity,
 * and `write` serialises the same snapshot for the client constructor to read back in the same
 * order. Both paths end in the private constructor, which stores the values and lays out the
 * slots. The settings packets call `openCore` to confirm the sender still has this menu open on
 * that core, and `stillValid` measures reach to the core's world position even while its ship
 * moves.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import com.mibelia.vsie.content.misc.enemy_cannon.EnemyWeaponBallistics;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.registries.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The enemy core's menu: its eight drop slots and the player's inventory, with a snapshot, taken when it opened, of
 * the core's AI settings, drop chances and the speed and lifetime of its linked big cannons and autocannons.
 */
public class EnemyCoreContainerMenu extends AbstractContainerMenu {
    /**
     * The screen also uses `DROP_X` and `DROP_Y` to place each chance box 20 px right of its drop
     * slot, on the same row.
     */
    public static final int DROP_X = 286;
    public static final int DROP_Y = 30;
    public static final int INVENTORY_Y = 262;
    private final BlockPos position;
    private final EnemyAiSettings settings;
    /**
     * Holds one chance per drop row, indexed like the drop slots.
     */
    private final double[] chances;
    private final double cannonSpeed;
    private final int cannonLifetime;
    private final double autocannonSpeed;

    /** The server's menu, over the core's own drop slots. */
    public EnemyCoreContainerMenu(int containerId, Inventory inventory, EnemyCoreBlockEntity core) {
        // The big-cannon tag is looked up twice, once for speed and once for lifetime, and both
        // lookups read the same first linked cannon.
        this(containerId, inventory, core.getBlockPos(), core.drops().inventory(), core.settings(), core.drops().chances(),
                EnemyWeaponBallistics.readSpeed(weaponData(core, true)), EnemyWeaponBallistics.readLifetime(weaponData(core, true)),
                EnemyWeaponBallistics.readSpeed(weaponData(core, false)));
    }

    /** The client's menu, from what {@link #write} sent. */
    public EnemyCoreContainerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        // The reads must mirror `write` exactly: position, settings NBT, `ROWS` doubles, cannon
        // speed, varint lifetime, then autocannon speed. The client's handler starts empty, and
        // the drop items arrive through normal menu slot syncing.
        this(containerId, inventory, data.readBlockPos(), new ItemStackHandler(EnemyCoreDrops.ROWS), EnemyAiData.read(data.readNbt()),
                readChances(data), data.readDouble(), data.readVarInt(), data.readDouble());
    }

    private EnemyCoreContainerMenu(int containerId, Inventory inventory, BlockPos position, ItemStackHandler drops, EnemyAiSettings settings,
                                   double[] chances, double cannonSpeed, int cannonLifetime, double autocannonSpeed) {
        super(ModMenuTypes.ENEMY_CORE_MENU.get(), containerId);
        this.position = position;
        this.settings = settings;
        this.chances = chances;
        this.cannonSpeed = cannonSpeed;
        this.cannonLifetime = cannonLifetime;
        this.autocannonSpeed = autocannonSpeed;
        // The drop slots take menu indices 0 to `ROWS`-1, so player slots come after them.
        // Inventory slot 9 lands at (8, `INVENTORY_Y`) and slot 35 at (152, `INVENTORY_Y`+36), and
        // the hotbar sits 58 px below the top row.
        for (int row = 0; row < EnemyCoreDrops.ROWS; row++) addSlot(new SlotItemHandler(drops, row, DROP_X, DROP_Y + row * 18));
        for (int slot = 9; slot < 36; slot++) addSlot(new Slot(inventory, slot, 8 + slot % 9 * 18, INVENTORY_Y + (slot / 9 - 1) * 18));
        for (int slot = 0; slot < 9; slot++) addSlot(new Slot(inventory, slot, 8 + slot * 18, INVENTORY_Y + 58));
    }

    /** What the client's menu reads, in its order. */
    public static void write(RegistryFriendlyByteBuf data, EnemyCoreBlockEntity core) {
        data.writeBlockPos(core.getBlockPos());
        data.writeNbt(EnemyAiData.write(core.settings()));
        // Every chance in the array is written, but the client reads exactly `ROWS` values, so the
        // core's chance array must have `ROWS` entries or every later field is misread.
        for (double chance : core.drops().chances()) data.writeDouble(chance);
        data.writeDouble(EnemyWeaponBallistics.readSpeed(weaponData(core, true)));
        data.writeVarInt(EnemyWeaponBallistics.readLifetime(weaponData(core, true)));
        data.writeDouble(EnemyWeaponBallistics.readSpeed(weaponData(core, false)));
    }

    private static double[] readChances(RegistryFriendlyByteBuf data) {
        double[] chances = new double[EnemyCoreDrops.ROWS];
        for (int row = 0; row < chances.length; row++) chances[row] = data.readDouble();
        return chances;
    }

    /** The settings of the first linked cannon of the kind; none reads as the defaults. */
    private static CompoundTag weaponData(EnemyCoreBlockEntity core, boolean big) {
        // The first cannon in the iteration order of `linkedCannons` decides the values shown for
        // all cannons of that kind.
        return core.linkedCannons(big).stream().findFirst().map(cannon -> cannon.getPersistentData()).orElseGet(CompoundTag::new);
    }

    /** The core at the position, if the player has its menu open and is within reach: what the settings packets check first. */
    public static @Nullable EnemyCoreBlockEntity openCore(Player player, BlockPos position) {
        // The checks run in order and short-circuit: an open menu of this type, the same position,
        // still in reach, and a core block entity still there; otherwise the result is null.
        return player.containerMenu instanceof EnemyCoreContainerMenu menu && menu.position.equals(position) && menu.stillValid(player)
                && player.level().getBlockEntity(position) instanceof EnemyCoreBlockEntity core ? core : null;
    }

    public BlockPos getBlockPosition() {
        return position;
    }

    public EnemyAiSettings settings() {
        return settings;
    }

    public double[] chances() {
        return chances;
    }

    public double cannonSpeed() {
        return cannonSpeed;
    }

    public int cannonLifetime() {
        return cannonLifetime;
    }

    public double autocannonSpeed() {
        return autocannonSpeed;
    }

    /** Valid while the core is there and the player within 8 blocks of it, wherever its ship has taken it. */
    @Override
    public boolean stillValid(Player player) {
        // The limit 64.0 is 8 squared, compared with the squared distance to the block centre in
        // world space. A player 7 blocks away gives 49 and passes, while one 9 blocks away gives
        // 81 and fails.
        return player.level().getBlockEntity(position) instanceof EnemyCoreBlockEntity
                && player.position().distanceToSqr(ServerShipUtils.getBlockCenterWorld(
                ServerShipUtils.getSubLevelAtBlockPos(player.level(), position), position)) <= 64.0;
    }

    /**
     * Returning EMPTY means shift-clicking moves nothing between the drops and the inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
