/*
 * Declares an item type with no behavior beyond the base Item.
 */
package com.mibelia.vsie.content.item.HUD;

import net.minecraft.world.item.Item;

public class targetframe extends Item{
    public targetframe(Item.Properties properties) {
        super(properties);
    }
}
