// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.JsonElement;

/**
 * A cube as written in the file. {@code uv} is either a box-UV offset {@code [u, v]} or an
 * object of faces ({@code north}, {@code up} ...) with {@code uv} and {@code uv_size}.
 */
public record Cube(
        double[] origin,
        double[] size,
        double[] pivot,
        double[] rotation,
        Double inflate,
        Boolean mirror,
        JsonElement uv) {
}
