/*
 * App visibility states, each mapped by Moshi to a lowercase JSON name.
 */
package au.com.melmeren.point.net.engine;

import com.squareup.moshi.Json;

public enum ViewState {
    @Json(name = "background")
    BACKGROUND,
    @Json(name = "foreground")
    FOREGROUND,
    @Json(name = "foreground_service")
    FOREGROUND_SERVICE
}
