/*
 * Declares the remote-config endpoint in two forms: a Call for blocking or callback use, and a
 * suspend function for coroutines. Both send the same request.
 */
package au.com.melmeren.point.api

import au.com.melmeren.model.RemoteConfig
import java.util.UUID
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

internal interface RemoteConfigApi {

    /**
     * The fixed os=android query is kept and projectid is appended to it, with the UUID written in
     * its string form.
     */
    @GET("remoteconfig?os=android")
    fun fetchRemoteConfigCall(
        @Query("projectid") projectId: UUID
    ): Call<RemoteConfig>

    @GET("remoteconfig?os=android")
    suspend fun fetchRemoteConfig(
        @Query("projectid") projectId: UUID
    ): Response<RemoteConfig>
}
