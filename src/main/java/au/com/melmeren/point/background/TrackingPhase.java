/*
 * Three tracking phases; $ENTRIES holds them as Kotlin EnumEntries built from values(), in
 * declaration order.
 */
package au.com.melmeren.point.background;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TrackingPhase {
    START,
    RDI,
    PAGING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private TrackingPhase() {
    }
}
