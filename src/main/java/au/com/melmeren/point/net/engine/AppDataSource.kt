package au.com.melmeren.point.net.engine

import au.com.melmeren.point.net.engine.event.AppInfo
import au.com.melmeren.point.net.engine.event.DeviceInfo

/**
 * Supplies the app, device and state snapshots that go with every notification.
 */
interface AppDataSource {
    suspend fun loadAppState(): AppState

    fun getAppInfo(): AppInfo

    fun getDeviceInfo(): DeviceInfo
}
