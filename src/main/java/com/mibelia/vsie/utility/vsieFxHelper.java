/*
 * Thin wrapper over Photon's FX lookup, so callers resolve effects by resource id and must handle
 * a null result.
 */
package com.mibelia.vsie.utility;

import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Looks up Photon effects by id. */
public final class vsieFxHelper {
    private vsieFxHelper() {
    }

    /** The effect loaded from its resource (cached by Photon), or null when there is none. */
    @Nullable
    public static FX resolveFx(ResourceLocation id) {
        return FXHelper.getFX(id);
    }
}
