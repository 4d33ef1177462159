/*
 * Declares the suspend event endpoints that ApiClientFactory.createEventApi binds to a base URL.
 * Each method returns Response, so non-2xx statuses reach the caller instead of being thrown.
 */
package au.com.melmeren.point.api

import au.com.melmeren.point.net.engine.event.LifecycleNotification
import au.com.melmeren.point.net.engine.event.TempoEventNotification
import au.com.melmeren.point.net.engine.event.TempoTrackingUpdate
import au.com.melmeren.point.net.engine.event.TriggerEventNotification
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface EventApi {

    /**
     * The leading slash makes Retrofit resolve the path from the host root and drop any path in
     * the base URL.
     */
    @POST("/v2/tempo/")
    suspend fun postTempoEvent(@Body notification: TempoEventNotification): Response<Unit>

    /**
     * Uses the same endpoint and body type as postTempoEvent, but parses the response body as a
     * TempoTrackingUpdate.
     */
    @POST("/v2/tempo/")
    suspend fun postTempoTrackingUpdate(@Body notification: TempoEventNotification): Response<TempoTrackingUpdate>

    @POST("/")
    suspend fun postTriggerEvent(@Body notification: TriggerEventNotification): Response<Unit>

    @POST("/")
    suspend fun postLifecycleNotification(@Body notification: LifecycleNotification): Response<Unit>
}
