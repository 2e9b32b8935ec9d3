// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/** A pack the repository offers: who it is and how to open it, read from its pack.mcmeta. */
public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackSelectionConfig selection;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, PackSelectionConfig selection) {
        this.location = location;
        this.resources = resources;
        this.selection = selection;
    }

    /** Reads the pack's pack.mcmeta; null when it has none or it cannot be read. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selection) {
        try (PackResources pack = resources.openPrimary(location)) {
            IoSupplier<InputStream> meta = pack.getRootResource("pack.mcmeta");
            if (meta == null) return null;
            try (InputStream input = meta.get()) {
                // A pack.mcmeta without a description is refused.
                JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack").get("description").getAsString();
                return new Pack(location, resources, selection);
            }
        } catch (Exception exception) {
            LogUtils.getLogger().warn("Couldn't load pack {}: {}", location.id(), exception.toString());
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public boolean isRequired() {
        return selection.required();
    }

    public Position getDefaultPosition() {
        return selection.defaultPosition();
    }

    public PackResources open() {
        return resources.openPrimary(location);
    }

    public enum Position {
        TOP, BOTTOM
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }
}
