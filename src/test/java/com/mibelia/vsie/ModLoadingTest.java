/*
 * Checks that starting the host loads the vsie mod and runs its setup: a Vsie instance exists, its
 * items are registered, its two configs exist and its network payload is registered.
 */
package com.mibelia.vsie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.registries.ModNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

class ModLoadingTest {
    @Test
    void hostConstructsTheModWithItsRegistrationsAndConfigs() {
        Host host = Host.get();
        assertTrue(ModList.get().isLoaded("vsie"));
        assertTrue(host.modInstances().stream().anyMatch(Vsie.class::isInstance));
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("vsie", "targetframe")));
        var configs = host.mods().getFirst().getConfigs();
        assertTrue(configs.stream().anyMatch(config -> config.getFileName().equals("aeroie-enemy.toml") && config.getType() == ModConfig.Type.COMMON));
        // Adding a config to the mod or removing one changes this count.
        assertEquals(2, configs.size());
        // The payload must be registered clientbound and with the same protocol version that
        // ModNetworking declares.
        assertTrue(NetworkRegistry.entries().stream().anyMatch(entry -> entry.type().id().equals(ResourceLocation.fromNamespaceAndPath("vsie", "enemy_mass_change"))
                && entry.flow() == PacketFlow.CLIENTBOUND && entry.version().equals(ModNetworking.PROTOCOL)));
    }
}
