// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.object;

import java.util.Map;
import software.bernie.geckolib.loading.json.raw.Bone;

/** A raw bone with its child bones, keyed by name in file order. */
public record BoneStructure(Bone self, Map<String, BoneStructure> children) {
}
