/*
 * Declares an item type with no behavior beyond the base Item.
 */
package com.mibelia.vsie.content.item.HUD;

import net.minecraft.world.item.Item;

public class targetframe_ally extends Item {
    public targetframe_ally(Properties properties) {
        super(properties);
    }
}
