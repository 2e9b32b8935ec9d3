// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.animatable;

/** A block entity drawn by a GeoBlockRenderer; its instance id is its block position. */
public interface GeoBlockEntity extends GeoAnimatable {
}
