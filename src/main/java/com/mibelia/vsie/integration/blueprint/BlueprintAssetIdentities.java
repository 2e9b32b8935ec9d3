/*
 * Decodes each of 1 to 33 OBJ sources to confirm it is readable, then maps every source UUID to a
 * new random UUID, keeping the sources' key order.
 */
package com.mibelia.vsie.integration.blueprint;

import com.mibelia.vsie.content.worldobj.WorldObjAsset;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class BlueprintAssetIdentities {
    private BlueprintAssetIdentities() {}

    /** Every pasted copy receives fresh asset identities. */
    public static Map<UUID, UUID> allocate(Map<UUID, byte[]> sources) throws IOException {
        if (sources.isEmpty() || sources.size() > 33) {
            throw new IOException("World OBJ asset limit");
        }
        for (var bytes : sources.values()) {
            if (bytes == null) throw new IOException("Missing blueprint OBJ");
            // The decoded asset is discarded; only a thrown failure matters.
            WorldObjAsset.decode(bytes);
        }
        var mapping = new LinkedHashMap<UUID, UUID>();
        sources.keySet().forEach(id -> mapping.put(id, UUID.randomUUID()));
        return mapping;
    }
}
