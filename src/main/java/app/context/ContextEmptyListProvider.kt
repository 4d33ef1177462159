package app.context

import android.content.Context

/** Returns an empty list for any context. */
object ContextEmptyListProvider : (Context) -> List<Any> {
  /**
   * The context is never read; every call yields an empty list.
   */
  override fun invoke(context: Context): List<Any> = emptyList()
}
