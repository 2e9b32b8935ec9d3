// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer is built with; vsie's renderers take it and ignore it. */
    class Context {
        /**
         * Empty, unlike Minecraft's context of models and dispatchers.
         */
        public Context() {
        }
    }
}
