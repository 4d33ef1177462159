/*
 * Builds Retrofit service proxies for the config and event endpoints. Each factory call makes a
 * new Retrofit instance. All of them share the five-second OkHttpClient and one Moshi converter,
 * so every service parses JSON with MoshiProvider's Moshi.
 */
package au.com.melmeren.point.api

import au.com.melmeren.point.data.MoshiProvider
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal object ApiClientFactory {

    /**
     * Connect and read each time out after 5 seconds.
     */
    val shortTimeoutClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    /**
     * Uses OkHttp's default timeouts.
     */
    val defaultClient: OkHttpClient = OkHttpClient()

    private val moshiConverterFactory = MoshiConverterFactory.create(MoshiProvider.moshi)

    /**
     * Retrofit rejects a base URL whose path does not end in "/", so callers of these factories
     * must pass one that does.
     */
    fun createGlobalConfigApi(url: String): GlobalConfigApi =
        Retrofit.Builder()
            .baseUrl(url)
            .client(shortTimeoutClient)
            .addConverterFactory(moshiConverterFactory)
            .build()
            .create(GlobalConfigApi::class.java)

    fun createEventApi(url: String): EventApi =
        Retrofit.Builder()
            .baseUrl(url)
            .client(shortTimeoutClient)
            .addConverterFactory(moshiConverterFactory)
            .build()
            .create(EventApi::class.java)

    fun createRemoteConfigApi(url: URL): RemoteConfigApi =
        Retrofit.Builder()
            .baseUrl(url.toString())
            .client(shortTimeoutClient)
            .addConverterFactory(moshiConverterFactory)
            .build()
            .create(RemoteConfigApi::class.java)
}
