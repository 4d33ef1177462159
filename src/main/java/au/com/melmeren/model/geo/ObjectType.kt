package au.com.melmeren.model.geo

/**
 * Kinds of [ISpatialObject]; [obName] is the JSON "objectType" label.
 */
enum class ObjectType(val obName: String) {
    FENCE("fence")
}
