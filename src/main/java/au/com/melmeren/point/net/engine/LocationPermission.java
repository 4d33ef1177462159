/*
 * Location permission levels, each mapped by Moshi to a lowercase JSON string such as while_using.
 */
package au.com.melmeren.point.net.engine;

import com.squareup.moshi.Json;

public enum LocationPermission {
    @Json(name = "always")
    ALWAYS,
    @Json(name = "while_using")
    WHILE_USING,
    @Json(name = "denied")
    DENIED,
    @Json(name = "restricted")
    RESTRICTED
}
