// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

/** A cube corner in block units (model pixels / 16) with its texture coordinates (0..1). */
public record GeoVertex(Vector3f position, float texU, float texV) {
}
