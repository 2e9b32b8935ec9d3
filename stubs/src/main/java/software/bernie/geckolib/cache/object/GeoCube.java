// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

/**
 * A baked cube. The pivot is in model pixels (x already mirrored like the bones'), the rotation in
 * radians. Faces without UV or without area are left out of {@code quads}.
 */
public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation, Vector3f size, double inflate, boolean mirror) {
}
