// Stand-in for the analytics SDK's clock (com.tealium, not served).
package com.tealium.core.persistence

object Timestamps {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
