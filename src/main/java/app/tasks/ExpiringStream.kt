/*
 * Wraps a file input stream with a deadline 30 seconds ahead, and every read pushes it forward, so
 * idle streams can be found and closed.
 */
package app.tasks

import android.util.Base64
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

class ExpiringStream @Throws(FileNotFoundException::class) constructor(path: String) {
    val stream = FileInputStream(path)
    var expiresAt = System.currentTimeMillis() + 1000 * 30

    @Throws(IOException::class)
    fun readEncodedChunk(size: Int): String {
        expiresAt = System.currentTimeMillis() + 1000 * 30

        val data = ByteArray(size)
        // Only the bytes actually read are encoded, which may be fewer than size.
        return Base64.encodeToString(data, 0, stream.read(data), 0)
    }
}
