// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item form of a block; its name is the block's. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
