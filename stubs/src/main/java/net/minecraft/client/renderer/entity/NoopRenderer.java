// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** The renderer of an entity that is never drawn. */
public class NoopRenderer<T extends Entity> extends EntityRenderer<T> {
    public NoopRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
