package kotlin.reflect.descriptors;

import kotlin.reflect.jvm.internal.impl.serialization.deserialization.ErrorReporter;

/**
 * Holds the error reporter that {@link DescriptorCallback} kind 0 tells about a member whose
 * visibility can't be inferred. Java, as a class in a kotlin.* package must be.
 */
public final class VisibilityErrorCallback {
    public final ErrorReporter errorReporter;

    public VisibilityErrorCallback(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }
}
