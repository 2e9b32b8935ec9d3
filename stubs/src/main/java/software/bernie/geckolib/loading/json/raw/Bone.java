// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.json.raw;

/** A bone as written in the file: pivot in pixels, rotation in degrees, parent by name. */
public record Bone(
        String name,
        String parent,
        double[] pivot,
        double[] rotation,
        Boolean mirror,
        Double inflate,
        Cube[] cubes) {
}
