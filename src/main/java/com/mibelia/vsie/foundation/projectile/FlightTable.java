/*
 * Holds values keyed by K in insertion order and lets callbacks add entries while the table is
 * being iterated. During visit or tick, put goes to pending, which get and size see but values
 * does not. pending merges into live when the outermost pass ends.
 */
package com.mibelia.vsie.foundation.projectile;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Live table whose insertions during a visit or tick are deferred until iteration ends. */
public final class FlightTable<K,V> {
    private final Map<K,V> live = new LinkedHashMap<>(), pending = new LinkedHashMap<>();
    private boolean ticking;

    public void put(K key, V value) { (ticking ? pending : live).put(key, value); }
    /**
     * pending is checked first, so a key put again during a pass reads its newer value.
     */
    public V get(K key) { V value = pending.get(key); return value == null ? live.get(key) : value; }
    public int size() { return live.size() + pending.size(); }
    public Iterable<V> values() { return live.values(); }

    public void visit(Consumer<V> action) {
        // A nested visit restores the outer flag and leaves the merge to the outermost visit.
        boolean outer = ticking;
        ticking = true;
        try { live.values().forEach(action); }
        finally {
            ticking = outer;
            if (!outer) { live.putAll(pending); pending.clear(); }
        }
    }

    /**
     * Entries for which keep returns false are removed through the iterator. Unlike visit, tick
     * always clears the flag and merges, even when called inside a visit.
     */
    public void tick(Predicate<V> keep) {
        ticking = true;
        try {
            Iterator<V> it = live.values().iterator();
            while (it.hasNext()) if (!keep.test(it.next())) it.remove();
        } finally {
            ticking = false;
            live.putAll(pending);
            pending.clear();
        }
    }
}
