/*
 * Returns one shared instance for each group of equal values, holding both keys and stored values
 * weakly so unused entries can be collected; intern is synchronized on the interner.
 */
package com.mibelia.vsie.foundation.projectile;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class WeakInterner<T> {
    private final WeakHashMap<T, WeakReference<T>> values = new WeakHashMap<>();

    public synchronized T intern(T value) {
        WeakReference<T> reference = values.get(value);
        // A cleared reference counts as absent, so the new value replaces it.
        T previous = reference == null ? null : reference.get();
        if (previous != null) return previous;
        values.put(value, new WeakReference<>(value));
        return value;
    }
}
