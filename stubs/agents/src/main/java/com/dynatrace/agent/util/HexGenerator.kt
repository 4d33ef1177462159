// Stand-in for the monitoring agent's random id generator (agent-android-internal, not served).
package com.dynatrace.agent.util

import java.security.SecureRandom

object HexGenerator {
    private val random = SecureRandom()

    /** Random bytes as lower-case hex, two characters a byte; never all zeros. */
    fun generateRandomHex(bytes: Int): String {
        val buffer = ByteArray(bytes)
        do random.nextBytes(buffer) while (buffer.all { it == 0.toByte() })
        return buffer.joinToString("") { "%02x".format(it) }
    }
}
