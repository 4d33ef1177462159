/*
 * Fetches a project's global config and turns the outcome into listener callbacks on
 * background.main. A 404 means an invalid project id. Other failures or an empty body become
 * authentication errors. On success, each URL goes to the zone callback before onInitialized.
 * Thrown exceptions are also reported as authentication errors.
 */
package au.com.melmeren.point.net.engine

import android.util.Log
import au.com.melmeren.point.BDAuthenticationError
import au.com.melmeren.point.InvalidProjectIdError
import au.com.melmeren.point.api.GlobalConfigApi
import au.com.melmeren.point.background.CoroutineDispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchGlobalConfig(
    projectId: String,
    api: GlobalConfigApi,
    zoneCallback: ZoneCallback,
    listener: AuthenticationCallback,
    background: CoroutineDispatchers = CoroutineDispatchers()
) {
    try {
        val httpResponse = api.fetchGlobalConfig(projectId)
        withContext(background.main) {
            when {
                // 404 is tested before isSuccessful, because the generic failure branch would
                // otherwise catch it.
                httpResponse.code() == 404 -> {
                    listener.onInitializationError(InvalidProjectIdError())
                }
                httpResponse.isSuccessful.not() -> {
                    listener.onAuthenticationError(BDAuthenticationError(httpResponse.message()))
                }
                httpResponse.body() == null -> {
                    listener.onAuthenticationError(BDAuthenticationError("Bad authentication response"))
                }
                else -> {
                    val globalConfig = httpResponse.body()!!
                    zoneCallback.onZoneEntered(globalConfig.pointApiUrl)
                    zoneCallback.onZoneExited(globalConfig.notificationUrl)
                    zoneCallback.onBluedotIdReceived(globalConfig.sdkConfigUrl)
                    // The two rezolve chat values are optional and are only forwarded when
                    // present.
                    globalConfig.rezolveChatApiUrl?.let { zoneCallback.onZoneDisabled(it) }
                    globalConfig.rezolveChatApiKey?.let { zoneCallback.onMrtZoneEntered(it) }
                    listener.onInitialized()
                }
            }
        }
    } catch (e: Exception) {
        Log.e("BluedotSDK", "Exception occurred while fetching GlobalConfig: $e")
        // The error callback is also switched to background.main, like the success path above.
        withContext(background.main) {
            listener.onAuthenticationError(BDAuthenticationError(e.localizedMessage ?: e.toString()))
        }
    }
}
