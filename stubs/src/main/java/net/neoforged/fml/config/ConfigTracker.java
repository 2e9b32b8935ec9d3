// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Path;
import net.neoforged.fml.event.config.ModConfigEvent;

/** Opens each registered config file with night-config, corrects it against its spec and tells the mod (loaded, or reloaded after an edit). */
public final class ConfigTracker {
    private ConfigTracker() {
    }

    public static void load(ModConfig config, Path folder) {
        boolean reload = config.getSpec().isLoaded();
        try (CommentedFileConfig file = CommentedFileConfig.builder(folder.resolve(config.getFileName())).sync().preserveInsertionOrder().build()) {
            file.load();
            if (config.getSpec().correct(file)) file.save();
            config.getSpec().acceptConfig(CommentedConfig.copy(file));
        }
        // Reloading comes only from calling load again; NeoForge also reloads by itself when the
        // file changes.
        config.getContainer().getEventBus().post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
    }
}
