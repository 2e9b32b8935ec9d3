/*
 * Marks entities that CbcFlightSavedData tracks and saves; the preparation hook does nothing by
 * default.
 */
package com.mibelia.vsie.foundation.projectile;

public interface CbcCachedEntity {
    default void aeroie$prepareCachedFlight() {}
}
