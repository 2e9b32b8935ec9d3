// Stand-in for NeoForge's mod loader (mixin service and transforming class loader), written from how vsie calls it; not the real code.
package standin;

import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

/**
 * Boots Mixin once per JVM and hands out the transforming class loader in which the stand-ins,
 * the mod and the host run, so that mixins are applied as their target classes load.
 */
public final class MixinBoot {
    /** Where the mod names its mixin configurations, in [[mixins]] entries. */
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private static final Logger LOG = LoggerFactory.getLogger("standin.MixinBoot");

    private static volatile TransformingClassLoader loader;
    private static boolean booted;

    private MixinBoot() {
    }

    /** The one transforming class loader, with Mixin bootstrapped on first call. */
    public static synchronized ClassLoader loader() {
        if (!booted) {
            boot();
            booted = true;
        }
        return loader;
    }

    /** The loader while booting too (for the Mixin service); null before boot starts. */
    static TransformingClassLoader transformingLoader() {
        return loader;
    }

    private static void boot() {
        if (loader != null) {
            throw new IllegalStateException("Mixin boot failed before; it cannot be retried in this JVM");
        }
        ClassLoader parent = MixinBoot.class.getClassLoader();
        loader = new TransformingClassLoader(parent);

        MixinBootstrap.init();
        for (String config : configsNamedIn(parent)) {
            if (parent.getResource(config) == null) throw new IllegalStateException(MODS_TOML + " names " + config + ", which is not on the class path");
            Mixins.addConfiguration(config);
        }
        MixinService service = (MixinService) org.spongepowered.asm.service.MixinService.getService();
        loader.start(service, service.transformer());
        MixinExtrasBootstrap.init();
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        List<String> configs = new ArrayList<>();
        for (Config config : Mixins.getConfigs()) {
            configs.add(config.getName());
        }
        LOG.info("[standin] Mixin {} ready, side {}, configs {}", MixinBootstrap.VERSION,
                MixinEnvironment.getCurrentEnvironment().getSide(), configs);
    }

    private static List<String> configsNamedIn(ClassLoader parent) {
        List<String> configs = new ArrayList<>();
        try {
            for (java.net.URL url : java.util.Collections.list(parent.getResources(MODS_TOML))) {
                try (InputStream input = url.openStream()) {
                    com.electronwill.nightconfig.core.Config toml = new TomlParser().parse(new InputStreamReader(input, StandardCharsets.UTF_8));
                    List<com.electronwill.nightconfig.core.Config> entries = toml.getOrElse("mixins", List.of());
                    for (com.electronwill.nightconfig.core.Config entry : entries) configs.add(entry.get("config"));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return configs;
    }
}
