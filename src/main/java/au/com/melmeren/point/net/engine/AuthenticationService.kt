/*
 * Fetches a project's global config on the IO dispatcher within a scope tied to one Job; start
 * passes the stored settings in as the receiver of the fetched URLs, and stop cancels the Job.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import au.com.melmeren.point.api.ApiClientFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class AuthenticationService : CoroutineScope {

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = job

    fun start(projectId: String, authenticationListener: AuthenticationCallback, context: Context) {
        val settings = PointSettings.getInstance(context)
        val api = ApiClientFactory.createGlobalConfigApi(settings.globalConfigUrl)

        launch(Dispatchers.IO) {
            fetchGlobalConfig(
                    projectId,
                    api,
                    settings,
                    authenticationListener
            )
        }
    }

    fun stop() {
        // A cancelled Job also cancels any later launch, so calling start after stop does no
        // useful work.
        coroutineContext.cancel()
    }
}
