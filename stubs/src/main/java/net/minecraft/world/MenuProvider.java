// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What a player opens: the menu it builds on the server and the title its screen shows. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
