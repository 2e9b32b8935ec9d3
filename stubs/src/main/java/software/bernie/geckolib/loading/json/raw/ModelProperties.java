// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.annotations.SerializedName;

/** The {@code description} block; texture sizes turn pixel UVs into 0..1. */
public record ModelProperties(
        String identifier,
        @SerializedName("texture_width") Double textureWidth,
        @SerializedName("texture_height") Double textureHeight) {
}
