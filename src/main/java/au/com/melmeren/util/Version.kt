package au.com.melmeren.util

import java.io.Serializable

/**
 * A semantic version: major.minor.patch, as the SDK reports it to the server.
 */
data class Version(val major: Int, val minor: Int, val patch: Int) : Serializable {
    override fun toString(): String = "$major.$minor.$patch"
}
