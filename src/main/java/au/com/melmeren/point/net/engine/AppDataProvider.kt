/*
 * Implements AppDataSource by handing each call to a factory on AppState, AppInfo or DeviceInfo,
 * passing the held context where the factory takes one.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.DeviceInfo

class AppDataProvider(private val context: Context) : AppDataSource {

    override suspend fun loadAppState(): AppState {
        return AppState.load(context)
    }

    override fun getAppInfo(): AppInfo {
        return AppInfo.generate(context)
    }

    override fun getDeviceInfo(): DeviceInfo {
        // DeviceInfo is built without the context, unlike the other results.
        return DeviceInfo()
    }

    /**
     * This uses AppState.loadWithoutRule, whereas loadAppState uses AppState.load.
     */
    suspend fun getAppState(): AppState {
        return AppState.loadWithoutRule(context)
    }

}
