// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.cache;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

/** Baked models by resource location: registered ones, plus class-path ones baked on first use. */
public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> BAKED_MODELS = new ConcurrentHashMap<>();

    private GeckoLibCache() {
    }

    /** The live map; putting a model here makes every GeoModel naming its location use it. */
    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return BAKED_MODELS;
    }

    /**
     * The registered model, or {@code assets/<namespace>/<path>} from the class path, baked and
     * kept. Throws IllegalArgumentException if there is neither or the file does not bake.
     */
    public static BakedGeoModel getOrLoad(ResourceLocation location) {
        BakedGeoModel model = BAKED_MODELS.get(location);
        if (model != null) return model;
        // GeckoLib fills its cache from the resource manager on resource reload. Here a location
        // that was not registered is read from the class path on first use and then kept.
        String resource = "assets/" + location.getNamespace() + "/" + location.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = GeckoLibCache.class.getClassLoader();
        try (InputStream input = loader.getResourceAsStream(resource)) {
            if (input == null) throw new IllegalArgumentException("Unable to find model file: " + location);
            model = bake(location.getNamespace(), new InputStreamReader(input, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read model file: " + location, e);
        }
        BakedGeoModel previous = BAKED_MODELS.putIfAbsent(location, model);
        return previous != null ? previous : model;
    }

    private static BakedGeoModel bake(String namespace, Reader json) {
        Model raw = KeyFramesAdapter.GEO_GSON.fromJson(JsonParser.parseReader(json), Model.class);
        return BakedModelFactory.getForNamespace(namespace).constructGeoModel(GeometryTree.fromModel(raw));
    }
}
