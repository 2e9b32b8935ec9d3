// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;
import software.bernie.geckolib.loading.json.raw.ModelProperties;

/** A baked geometry: its parentless bones (children hang below them) and its description. */
public record BakedGeoModel(List<GeoBone> topLevelBones, ModelProperties properties) {
    /** Finds a bone anywhere in the hierarchy by name. */
    public Optional<GeoBone> getBone(String name) {
        return find(topLevelBones, name);
    }

    private static Optional<GeoBone> find(List<GeoBone> bones, String name) {
        for (GeoBone bone : bones) {
            if (bone.getName().equals(name)) return Optional.of(bone);
            Optional<GeoBone> child = find(bone.getChildBones(), name);
            if (child.isPresent()) return child;
        }
        return Optional.empty();
    }
}
