// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * Holds none of Minecraft's context fields.
     */
    class Context {
    }
}
