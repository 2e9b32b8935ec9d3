/*
 * Describes one projectile effect by id, scale, per-axis rotation and an alignY flag. The shorter
 * constructors default alignY to false, scale to 1 and every rotation to 0.
 */
package com.mibelia.vsie.foundation.projectile;

import net.minecraft.resources.ResourceLocation;

public record ProjectileFxSpec(ResourceLocation id, float scale, float rotX, float rotY, float rotZ,
                               boolean alignY) {
    public ProjectileFxSpec(ResourceLocation id, float scale,
                            float rotX, float rotY, float rotZ) {
        this(id, scale, rotX, rotY, rotZ, false);
    }

    public ProjectileFxSpec(ResourceLocation id) {
        this(id, 1.0f, 0.0f, 0.0f, 0.0f);
    }
}
