package app.tagged;

/**
 * Common base of the tagged completion values: {@link TaggedValue} (a value with its int tag) and
 * {@link EmptySentinel} (the shared empty one). It adds no state of its own.
 */
public abstract class CompletionListener {
}
