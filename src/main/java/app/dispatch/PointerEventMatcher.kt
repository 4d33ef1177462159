/*
 * Decides whether an animation driver registered for a view tag and event name should receive this
 * pointer event. A bubbling event matches any view on the active pointer's hit path, and other
 * events match only their own target view.
 */
package app.dispatch

import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.PointerEvent
import com.facebook.react.uimanager.events.PointerEventHelper

class PointerEventMatcher(val event: PointerEvent) : Event.EventAnimationDriverMatchSpec {
  // Bubbling events match any view on the active pointer's hit path.
  override fun match(tag: Int, eventName: String): Boolean {
    // The name must match first, whatever the tag.
    if (this.event.i != eventName) return false
    if (PointerEventHelper.isBubblingEvent(eventName)) {
      // With tag 5 and hit path view ids [7, 5], the loop returns true at the second entry.
      for (itemIndex in event.l.getHitPathForActivePointer()) {
        if (itemIndex.viewId == tag) {
          return true
        }
      }
      return false
    }
    return this.event.viewTag == tag
  }
}
