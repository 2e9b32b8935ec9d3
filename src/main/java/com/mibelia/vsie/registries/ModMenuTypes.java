package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.item.IFF.IFFContainerMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's menu types. */
public final class ModMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "vsie");

    /** The client's copy is bound to the stack in the main hand. Nothing in this tree opens it. */
    public static final Supplier<MenuType<IFFContainerMenu>> IFF_MENU = MENUS.register("iff_menu",
            () -> new MenuType<>((id, inventory) -> new IFFContainerMenu(id, inventory, inventory.player.getMainHandItem()), FeatureFlags.VANILLA_SET));

    private ModMenuTypes() {
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
