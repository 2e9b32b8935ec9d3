// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.cache.object;

import java.util.List;
import software.bernie.geckolib.loading.json.raw.ModelProperties;

/** A baked geometry: its parentless bones (children hang below them) and its description. */
public record BakedGeoModel(List<GeoBone> topLevelBones, ModelProperties properties) {
}
