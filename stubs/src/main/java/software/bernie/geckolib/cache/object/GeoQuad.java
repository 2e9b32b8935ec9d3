// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.cache.object;

import net.minecraft.core.Direction;
import org.joml.Vector3f;

/** One face of a cube: four corners, counter-clockwise seen from outside, and its normal. */
public record GeoQuad(GeoVertex[] vertices, Vector3f normal, Direction direction) {
}
