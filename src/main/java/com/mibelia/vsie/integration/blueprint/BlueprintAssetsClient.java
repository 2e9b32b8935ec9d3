/*
 * On the client, ensure asks the server for a device's asset bundle at most once every five
 * seconds per hash, until that hash is marked ready. accept rebuilds one transfer at a time in
 * static fields, checking that chunks arrive in order. After the last chunk it installs the
 * bundle, marks the hash ready and invalidates cached blueprint materials. Any error resets the
 * transfer, and logout clears all state.
 */
package com.mibelia.vsie.integration.blueprint;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.client.CustomDeviceAssetCache;
import com.mibelia.vsie.registries.ModNetworking;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "vsie")
public final class BlueprintAssetsClient {
    /**
     * Also gates accept: chunks for hashes never requested are ignored.
     */
    private static final Map<String, Long> REQUESTED = new HashMap<>();
    private static final Set<String> READY = new HashSet<>();
    /**
     * Only one transfer is tracked; an offset-0 chunk discards any partial one and starts over.
     */
    private static String incoming;
    private static byte[] bytes;
    private static int received;

    private BlueprintAssetsClient() {}

    public static void ensure(BlockPos pos, CustomDeviceDefinition definition) {
        BlueprintCustomAssets.hash(definition).ifPresent(hash -> {
            long now = System.currentTimeMillis();
            // No request is sent without a connection, and REQUESTED is stamped before sending.
            if (!READY.contains(hash) && Minecraft.getInstance().getConnection() != null
                    && now - REQUESTED.getOrDefault(hash, 0L) >= 5000L) {
                REQUESTED.put(hash, now);
                ModNetworking.sendToServer(new BlueprintAssetPackets.Request(pos, hash));
            }
        });
    }

    public static void accept(BlueprintAssetPackets.Chunk chunk) {
        try {
            if (!REQUESTED.containsKey(chunk.hash()) || !chunk.hash().matches("[a-f0-9]{64}")) return;
            if (chunk.offset() == 0) {
                // The declared total must be positive and no larger than a bundle may be.
                if (chunk.total() <= 0 || chunk.total() > BlueprintAssetBundle.MAX_BYTES) {
                    throw new IOException("Blueprint transfer limit");
                }
                incoming = chunk.hash(); bytes = new byte[chunk.total()]; received = 0;
            }
            // Each chunk must belong to the current hash, keep the same total, start exactly at
            // received, be non-empty and fit; the long sum avoids int overflow.
            if (!chunk.hash().equals(incoming) || bytes == null || chunk.total() != bytes.length
                    || chunk.offset() != received || chunk.bytes().length == 0
                    || (long) received + chunk.bytes().length > bytes.length) {
                throw new IOException("Invalid blueprint transfer");
            }
            System.arraycopy(chunk.bytes(), 0, bytes, received, chunk.bytes().length);
            received += chunk.bytes().length;
            // Incomplete transfers wait for the next chunk.
            if (received != bytes.length) return;
            BlueprintCustomAssets.install(bytes, incoming);
            READY.add(incoming);
            CustomDeviceAssetCache.invalidateBlueprintMaterials();
            incoming = null; bytes = null; received = 0;
        } catch (IOException | RuntimeException ex) {
            // The REQUESTED entry stays, so ensure retries once five seconds have passed since the
            // last request.
            incoming = null; bytes = null; received = 0;
            LogUtils.getLogger().warn("Cannot restore downloaded blueprint custom assets", ex);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout makes the next session request bundles again.
        REQUESTED.clear(); READY.clear(); incoming = null; bytes = null; received = 0;
    }
}
