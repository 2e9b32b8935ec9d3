/*
 * Keeps snapshots in access order, so get and put move a key to the newest end. put updates a
 * running byte total, then evicts from the oldest end until at most 4096 entries and 8 MiB remain.
 * Nothing here locks.
 */
package com.mibelia.vsie.foundation.projectile;

import java.util.LinkedHashMap;

/** Access-ordered cache that evicts the least recently used snapshots beyond the count or byte limit. */
public final class CollisionSnapshotCache<K> {
    public static final int MAX_CHUNKS = 4096;
    public static final long MAX_BYTES = 8L * 1024 * 1024;
    private final LinkedHashMap<K, CollisionSnapshot> entries = new LinkedHashMap<>(64, .75f, true);
    private long bytes;

    public boolean contains(K key) { return entries.containsKey(key); }
    public CollisionSnapshot get(K key) { return entries.get(key); }
    public int size() { return entries.size(); }
    public long bytes() { return bytes; }

    public void put(K key, CollisionSnapshot value) {
        // When a key is replaced, the old snapshot's cost is subtracted; a new key subtracts
        // cost(null), which is zero.
        bytes -= cost(entries.put(key, value));
        bytes += cost(value);
        // If a single snapshot is larger than MAX_BYTES, this loop evicts it as well.
        while (entries.size() > MAX_CHUNKS || bytes > MAX_BYTES) {
            K eldest = entries.keySet().iterator().next();
            bytes -= cost(entries.remove(eldest));
        }
    }

    private static long cost(CollisionSnapshot value) {
        // Counts only the long arrays: 24 solid words plus 24 fluid words cost 384 bytes.
        return value == null ? 0 : ((long) value.cells().length + value.fluidCells().length) * Long.BYTES;
    }
}
