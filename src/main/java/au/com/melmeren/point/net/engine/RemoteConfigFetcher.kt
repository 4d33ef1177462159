package au.com.melmeren.point.net.engine

import au.com.melmeren.model.RemoteConfig
import au.com.melmeren.point.BDRemoteConfigError
import au.com.melmeren.point.api.ApiClientFactory
import java.net.URL
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This class should be used to fetch remote config from the backend
 */
internal object RemoteConfigFetcher {

    /**
     * @param configUrl the url to get the remote config from
     * @param projectUUID the unique project Id to get from the url
     * @return [RemoteConfigResult.RemoteConfigSuccess] if the api call was successful and returned a valid remote config
     * [RemoteConfigResult.RemoteConfigError] if the api call failed or returned an invalid remote config
     */
    @JvmStatic
    suspend fun fetchRemoteConfig(configUrl: URL, projectUUID: UUID): RemoteConfigResult {
        val remoteConfigApi = ApiClientFactory.createRemoteConfigApi(configUrl)
        return try {
                val response = remoteConfigApi.fetchRemoteConfig(projectUUID)
                // Non-2xx responses become errors carrying the HTTP reason phrase.
                if (!response.isSuccessful) {
                    RemoteConfigResult.RemoteConfigError(BDRemoteConfigError(response.message()))
                } else if (response.body() == null) {
                    RemoteConfigResult.RemoteConfigError(BDRemoteConfigError("Empty response"))
                } else {
                    RemoteConfigResult.RemoteConfigSuccess(response.body()!!)
                }
            } catch (e: Exception) {
                // Any exception, including network failure, becomes an error; a null message
                // yields the text "null".
                RemoteConfigResult.RemoteConfigError(BDRemoteConfigError(e.message.toString()))
            }
    }

    /**
     * Callback variant of fetchRemoteConfig. A successful response with a null body reaches the
     * callback with both arguments null.
     */
    @JvmStatic
    fun enqueueRemoteConfig(url: URL, projectId: UUID, callback: (RemoteConfig?, BDRemoteConfigError?) -> Unit) {
        val api = ApiClientFactory.createRemoteConfigApi(url)
        val apiCall = api.fetchRemoteConfigCall(projectId)

        apiCall.enqueue(object : Callback<RemoteConfig> {
            override fun onFailure(call: Call<RemoteConfig>, t: Throwable) {
                // Transport failures carry no config; the message becomes "null" when absent.
                callback(null, BDRemoteConfigError(t.message.toString()))
            }

            override fun onResponse(call: Call<RemoteConfig>, response: Response<RemoteConfig>) {
                if (!response.isSuccessful) {
                    callback(null, BDRemoteConfigError(response.message()))
                } else {
                    callback(response.body(), null)
                }
            }
        })
    }
}
