/*
 * Declares an item type that adds nothing beyond the base Item class.
 */
package com.mibelia.vsie.content.item.particlecontainer;

import net.minecraft.world.item.Item;

public class ParticleContainerItem extends Item{
    public ParticleContainerItem(Properties properties) {
        super(properties);
    }
}
