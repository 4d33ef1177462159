package app.bridge

import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.runtime.internal.bolts.Continuation
import com.facebook.react.runtime.internal.bolts.Task

/**
 * `Task` continuation selected by [kind]. Kinds 0 and 1 hand the resolved
 * ReactInstance to the function in [onSuccess], or report it as missing;
 * other kinds pass the exception held in [onSuccess] to the host.
 */
class ReactInstanceContinuation(
  val reactHost: ReactHostImpl,
  val callName: String,
  val onSuccess: Any?,
  val kind: Int,
): Continuation<Any?, Any?> {
  override fun then(task: Task<Any?>): Any? {
    when (kind) {
      // Kind 0 logs a missing instance and drops the work. It returns null either way.
      0 -> {
        // callAfterGetOrCreateReactInstance(%s)
        val t = task as Task<ReactInstance>
        val instance = t.result
        if (instance == null) {
          reactHost.g(
            "callAfterGetOrCreateReactInstance(${callName})", "Execute: reactInstance is null. Dropping work.",
            null)
        } else {
          (onSuccess as Function1<ReactInstance, *>).invoke(instance)
        }
      }
      // Kind 1 returns whether the work ran: false when no instance was resolved, and true after
      // onSuccess was invoked.
      1 -> {
        // callWithExistingReactInstance(%s)
        val t = task as Task<ReactInstance>
        val instance = t.result
        if (instance == null) {
          reactHost.g(
            "callWithExistingReactInstance(${callName})", "Execute: reactInstance is null. Dropping work.",
            null)
          return false
        } else {
          (onSuccess as Function1<ReactInstance, *>).invoke(instance)
          return true
        }
      }
      else -> {
        // For these kinds onSuccess must hold an Exception; anything else makes this cast throw
        // ClassCastException.
        val ex = onSuccess as Exception
        return reactHost.b(callName, ex)
      }
    }
    return null
  }
}
