/*
 * Holds the outcome of one remote config fetch: either the fetched config or its error.
 */
package au.com.melmeren.point.net.engine

import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.BDRemoteConfigError

internal sealed class RemoteConfigResult {
    data class RemoteConfigSuccess(val remoteConfig: RemoteConfig) : RemoteConfigResult()
    data class RemoteConfigError(val configError: BDRemoteConfigError) : RemoteConfigResult()
}
