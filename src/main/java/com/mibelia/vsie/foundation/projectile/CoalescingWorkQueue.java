/*
 * A bounded queue of work keyed by K, in which each method locks the instance. A key that is
 * already queued keeps its place but takes the newer value; poll removes entries oldest first.
 */
package com.mibelia.vsie.foundation.projectile;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Bounded insertion-ordered queue; offering a key that is already pending replaces its value. */
public final class CoalescingWorkQueue<K,V> {
    private final int capacity;
    private final Map<K,V> pending = new LinkedHashMap<>();
    public CoalescingWorkQueue(int capacity) { this.capacity = capacity; }
    public synchronized boolean offer(K key, V value) {
        // When full, only new keys are refused. With capacity 2 holding A and B, offering A
        // replaces its value, but offering C returns false.
        if (!pending.containsKey(key) && pending.size() >= capacity) return false;
        pending.put(key, value);
        return true;
    }
    public synchronized Map.Entry<K,V> poll() {
        Iterator<Map.Entry<K,V>> iterator = pending.entrySet().iterator();
        if (!iterator.hasNext()) return null;
        var first = iterator.next();
        // Key and value are copied into a standalone entry before the map entry is removed.
        var result = Map.entry(first.getKey(), first.getValue());
        iterator.remove();
        return result;
    }
    public synchronized int size() { return pending.size(); }
    public synchronized V peek(K key) { return pending.get(key); }
}
