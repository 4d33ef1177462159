/*
 * Defers one computation on a single stored value until invoke runs, with kind choosing the
 * computation. Any kind outside 0 to 12, negative ones included, falls to the last branch, which
 * reads the time source.
 */
package app.dispatch

import androidx.activity.ComponentActivity
import com.facebook.react.uimanager.events.PointerEvent
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.internal.FieldOrOneOfBinding
import com.swmansion.gesturehandler.core.GestureHandler
import okio.Buffer
import kotlin.time.AbstractLongTimeSource

/**
 * Produces a value chosen by [kind] from [value]: iterators over arrays and sequences, protobuf
 * adapters and writers, a pointer event matcher, or the result of a one-off action.
 */
class LazyValueSupplier(val value: Any?, val kind: Int) : Function0<Any?> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(): Any? = when (kind) {
    0 -> PointerEventMatcher(value as PointerEvent)
    // A map field gets a map adapter built from its key and value adapters. Any other field gets
    // its single adapter with the field's label.
    1 -> { val f = value as FieldOrOneOfBinding<*, *>; if (f.isMap) ProtoAdapter.newMapAdapter<Any, Any>(f.keyAdapter as ProtoAdapter<Any>, f.singleAdapter as ProtoAdapter<Any>) else f.singleAdapter.withLabel(f.label) }
    // Drives the handler through begin, activate and end in that order and returns Unit.
    2 -> { val h = value as GestureHandler<*>; h.begin(); h.activate(); h.end() }
    3 -> (value as DoubleArray).iterator()
    4 -> (value as CharArray).iterator()
    5 -> (value as FloatArray).iterator()
    6 -> (value as BooleanArray).iterator()
    7 -> (value as Array<Any?>).iterator()
    8 -> (value as Iterable<Any?>).iterator()
    // Returns the value itself unchanged.
    9 -> value
    10 -> { (value as ComponentActivity)
                .reportFullyDrawn()
             // Reporting the activity as fully drawn gives no result, so this returns null.
             null }
    11 -> (value as CharSequence).iterator()
    12 -> { val f = value as ReverseProtoWriter; ProtoWriter(f.f.value as Buffer) }
    else -> (value as AbstractLongTimeSource).read()
  }
}
