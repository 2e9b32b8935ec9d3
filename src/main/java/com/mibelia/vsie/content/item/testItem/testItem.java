/*
 * Declares an item type that adds no behaviour beyond what the base Item class already provides.
 */
package com.mibelia.vsie.content.item.testItem;

import net.minecraft.world.item.Item;

public class testItem extends Item {

    public testItem(Properties properties) {
        super(properties);
    }

}
