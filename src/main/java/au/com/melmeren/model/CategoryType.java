/*
 * Categories whose JSON form under Moshi is the capitalised name given in each Json annotation.
 */
package au.com.melmeren.model;

import com.squareup.moshi.Json;

public enum CategoryType {
    @Json(name = "Automotive") AUTOMOTIVE,
    @Json(name = "Retail") RETAIL,
    @Json(name = "Default") DEFAULT
}
