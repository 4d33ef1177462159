package au.com.melmeren.lang

/**
 * Element-by-element equality in iteration order, as [DeepEquality.collectionEquals].
 */
fun Collection<*>.collectionEquals(other: Collection<*>): Boolean =
    DeepEquality.collectionEquals(this, other)
