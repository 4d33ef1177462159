/*
 * Adapts a Kotlin function to a bolts Continuation, passing each completed task to it. Equality
 * and hashing follow the wrapped function.
 */
package app.bridge

import com.facebook.react.runtime.internal.bolts.Continuation
import com.facebook.react.runtime.internal.bolts.Task
import kotlin.jvm.internal.FunctionAdapter

class FunctionContinuation(val function: (Task<Any?>) -> Any?) : Continuation<Any?, Any?>, FunctionAdapter {
    override fun then(task: Task<Any?>): Any? {
        return this.function(task)
    }

    override fun equals(other: Any?): Boolean {
        // Equal only to a Continuation that is also a FunctionAdapter wrapping an equal function.
        return if (other is Continuation<*, *> && other is FunctionAdapter) function == other.functionDelegate else false
    }

    override fun getFunctionDelegate(): Function<*> = this.function

    override fun hashCode(): Int {
        return this.function.hashCode()
    }
}
