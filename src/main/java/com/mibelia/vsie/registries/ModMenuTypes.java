/*
 * Registers the mod's four menu types under the vsie namespace and builds each client-side menu
 * from what the server sent when opening it. The IFF menu reads no buffer and binds to the held
 * item. The other three use NeoForge's extended factory, which reads opening data such as a block
 * position. register must be called with the mod event bus so the deferred entries are created.
 */
package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.item.IFF.IFFContainerMenu;
import com.mibelia.vsie.content.misc.enemy_core.EnemyCoreContainerMenu;
import com.mibelia.vsie.content.misc.enemy_thruster.EnemyThrusterContainerMenu;
import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mibelia.vsie.content.thruster.ThrusterContainerMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's menu types. */
public final class ModMenuTypes {
    /**
     * Entries register only once this DeferredRegister is attached to the mod bus by register.
     */
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "vsie");

    /** The client's copy is bound to the stack in the main hand. */
    public static final Supplier<MenuType<IFFContainerMenu>> IFF_MENU = MENUS.register("iff_menu",
            () -> new MenuType<>((id, inventory) -> new IFFContainerMenu(id, inventory, inventory.player.getMainHandItem()), FeatureFlags.VANILLA_SET));
    /** The client's copy carries the client's block entity at the position the server wrote. */
    public static final Supplier<MenuType<ThrusterContainerMenu>> THRUSTER_MENU = MENUS.register("thruster_menu",
            () -> IMenuTypeExtension.create((id, inventory, data) -> new ThrusterContainerMenu(id, inventory,
                    inventory.player.level().getBlockEntity(data.readBlockPos()) instanceof AbstractThrusterBlockEntity thruster ? thruster : null)));
    /**
     * Reads a block position and then a double, so the server must write exactly those two values
     * in that order when opening this menu.
     */
    public static final Supplier<MenuType<EnemyThrusterContainerMenu>> ENEMY_THRUSTER_MENU = MENUS.register("enemy_thruster_menu",
            () -> IMenuTypeExtension.create((id, inventory, data) -> new EnemyThrusterContainerMenu(id, inventory, data.readBlockPos(), data.readDouble())));
    /**
     * Uses the menu's own (id, inventory, data) constructor, so what that constructor reads from
     * the buffer fixes what the server must write.
     */
    public static final Supplier<MenuType<EnemyCoreContainerMenu>> ENEMY_CORE_MENU = MENUS.register("enemy_core_menu",
            () -> IMenuTypeExtension.create(EnemyCoreContainerMenu::new));

    private ModMenuTypes() {
    }

    /**
     * Also needed on the client, since the client-side menus above are built from these registered
     * types.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
