/*
 * Packs one of several calls into a zero-argument function. The integer kind picks the call, and
 * the two stored arguments are cast to that call's parameter types only when invoke runs, so a
 * wrong type shows up then as a ClassCastException.
 */
package app.deferred

import android.view.View
import androidx.activity.ComponentDialog
import au.com.melmeren.point.api.b
import au.com.melmeren.point.background.f
import com.dynatrace.agent.userinteraction.handler.TouchUserInteractionHandler
import com.facebook.react.views.modal.ReactModalHostView
import com.squareup.wire.KotlinConstructorBuilder
import com.squareup.wire.Message
import java.io.BufferedReader
import java.io.InputStream

/**
 * Runs one of several deferred calls, chosen by [kind], with [first] and [second] as its arguments.
 */
class DeferredCall(
  val kind: Int,
  val first: Any?,
  val second: Any?,
) : Function0<Any?> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(): Any? =
    when (kind) {
      0 -> TouchUserInteractionHandler.a(first as TouchUserInteractionHandler, second as View)
      // If the modal's d is null, error throws IllegalStateException instead of returning.
      1 -> (first as ReactModalHostView).d?.onRequestClose(second as ComponentDialog) ?: error("onRequestClose callback must be set if back key is expected to close the modal")
      // Builds a KotlinConstructorBuilder for the second class when the first class is
      // KotlinConstructorBuilder or one of its supertypes; otherwise it creates the first class
      // reflectively.
      2 -> if ((first as Class<*>).isAssignableFrom(KotlinConstructorBuilder::class.java)) KotlinConstructorBuilder<Nothing, Nothing>(second as Class<Nothing>) else (first as Class<*>).newInstance() as Message.Builder<*, *>
      3 -> f.b(first as f, second as Function0<Nothing>)
      else -> b.b(first as BufferedReader, second as InputStream)
    }
}
