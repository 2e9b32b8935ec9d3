// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.annotations.SerializedName;

/** A whole {@code .geo.json} document. */
public record Model(
        @SerializedName("format_version") String formatVersion,
        @SerializedName("minecraft:geometry") MinecraftGeometry[] minecraftGeometry) {
}
