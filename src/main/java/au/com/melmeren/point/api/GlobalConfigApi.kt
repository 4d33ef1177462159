/*
 * Fetches the global configuration JSON for one project.
 */
package au.com.melmeren.point.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

internal interface GlobalConfigApi {
    /**
     * The path is relative, so project id "abc" requests "abc.json" under the base URL's path.
     */
    @GET("{projectId}.json")
    suspend fun fetchGlobalConfig(@Path("projectId") projectId: String): Response<GlobalConfigResponse>
}
