package au.com.melmeren.util

import au.com.melmeren.lang.RecursiveHasher

/**
 * Hash of a value that may refer back to itself; null hashes to 0.
 */
object HashHelper {
    @JvmStatic
    fun hashOf(value: Any?): Int = object : RecursiveHasher(value) {
        override fun computeValue(value: Any?): Int = value?.hashCode() ?: 0
    }.hash()
}

/**
 * The [HashHelper] hash of the receiver.
 */
fun Any?.hash(): Int = HashHelper.hashOf(this)
