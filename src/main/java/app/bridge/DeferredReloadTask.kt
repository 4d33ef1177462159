/*
 * Runs one of two background jobs, picked by kind: a React host reload that returns a chained
 * Task, or clearing two caches under Fresco instrumentation, which returns null. Any kind other
 * than 0 takes the cache path.
 */
package app.bridge

import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.facebook.imagepipeline.instrumentation.FrescoInstrumenter
import com.facebook.react.runtime.ReactHostImpl
import java.util.concurrent.Callable

/**
 * Background work selected by [kind]:
 *
 *  0. reload() — [target] is the `ReactHostImpl`, [payload] the reload reason.
 *  Otherwise: clears the Fresco `BufferedDiskCache` given as [payload], with
 *  [target] as the instrumentation token.
 */
class DeferredReloadTask(
  val kind: Int,
  val target: Any?,
  val payload: Any?,
): Callable<Any?> {
  @Throws(Exception::class)
  override fun call(): Any? {
    if (kind == 0) {
      val reactHost = target as ReactHostImpl
      val source = payload as String
      val destroyTask = reactHost.A
      // When the host's A is non-null, the reload runs as a ReloadContinuation after it. If
      // continueWithTask yields null, c is called directly instead.
      val reloadTask = if (destroyTask != null) {
        reactHost.e(
          "reload()",
          "Waiting for destroy to finish, before reloading React Native.")
        destroyTask.continueWithTask(
          ReloadContinuation(reactHost, source, 0), reactHost.d) ?: reactHost.c(source)
      } else {
        reactHost.c(source)
      }
      return reloadTask.makeVoid().continueWithTask(
        ReloadFinishContinuation(reactHost, 1), reactHost.d)
    } else {
      val diskCache = payload as BufferedDiskCache
      
      // The token from onBeginWork is closed in finally, on success and on failure alike.
      val token = FrescoInstrumenter.onBeginWork(target, null)
      try {
        diskCache.g.clearAll()
        diskCache.a.clearAll()
      } catch (t: Throwable) {
        FrescoInstrumenter.markFailure(target, t)
        throw t
      } finally {
        FrescoInstrumenter.onEndWork(token)
      }
    }
    return null
  }
}
