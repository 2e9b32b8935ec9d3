/*
 * Declares an item type with no behavior beyond the base Item.
 */
package com.mibelia.vsie.content.item.HUD;

import net.minecraft.world.item.Item;

public class screen_bg extends Item  {
    public screen_bg(Item.Properties properties) {
        super(properties);
    }
}
