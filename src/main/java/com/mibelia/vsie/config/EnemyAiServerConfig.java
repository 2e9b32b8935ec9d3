/*
 * Declares a common config with one boolean toggle for enemy obstacle scanning and steering. It
 * copies that toggle into a volatile field each time the config loads or reloads, so callers read
 * a plain boolean instead of querying the spec. The listeners only exist after register is called.
 * Until the first load event, avoidanceEnabled returns true.
 */
package com.mibelia.vsie.config;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Common-config AeroIE enemy AI behavior toggles. */
public final class EnemyAiServerConfig {
    public static final String FILE_NAME = "aeroie-enemy.toml";

    private static final ModConfigSpec.BooleanValue AVOIDANCE;
    public static final ModConfigSpec SPEC;
    /**
     * Starts true, matching the spec default. It is volatile so that a value written by a config
     * event on one thread is visible to readers on other threads.
     */
    private static volatile boolean avoidanceEnabled = true;

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        AVOIDANCE = builder
                .comment("Enable enemy AI obstacle scanning and steering. False preserves navigation, attacks and physical collisions.")
                .define("avoidanceEnabled", true);
        SPEC = builder.build();
    }

    private EnemyAiServerConfig() {
    }

    public static void register(final ModContainer container, final IEventBus modBus) {
        container.registerConfig(ModConfig.Type.COMMON, SPEC, FILE_NAME);
        modBus.addListener((ModConfigEvent.Loading event) -> refresh(event));
        modBus.addListener((ModConfigEvent.Reloading event) -> refresh(event));
    }

    private static void refresh(final ModConfigEvent event) {
        // Loading and Reloading events also arrive for any other config this mod registers, so the
        // identity check ignores everything but this spec.
        if (event.getConfig().getSpec() != SPEC) return;
        avoidanceEnabled = AVOIDANCE.get();
        LogUtils.getLogger().info("[AeroIE EnemyAI] avoidanceEnabled={}", avoidanceEnabled);
    }

    public static boolean avoidanceEnabled() {
        return avoidanceEnabled;
    }
}
