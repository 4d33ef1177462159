/*
 * Two-value authorization status; the Moshi @Json names map the JSON strings "authorized" and
 * "denied" to these constants when parsing and back when writing.
 */
package au.com.melmeren.point.net.engine;

import com.squareup.moshi.Json;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AuthorizationStatus {
    @Json(name = "authorized")
    AUTHORIZED,
    @Json(name = "denied")
    DENIED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private AuthorizationStatus() {
    }
}
