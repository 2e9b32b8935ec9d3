// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.loading.json.typeadapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * GeckoLib's GEO_GSON registers type adapters; this plain one registers none.
 */
public final class KeyFramesAdapter {
    /** Reads geometry documents into {@link software.bernie.geckolib.loading.json.raw.Model}. */
    public static final Gson GEO_GSON = new GsonBuilder().create();

    private KeyFramesAdapter() {
    }
}
