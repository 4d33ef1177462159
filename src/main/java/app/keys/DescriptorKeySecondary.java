package app.keys;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor;

/**
 * Key for attaching user data to a callable descriptor.
 */
public final class DescriptorKeySecondary implements CallableDescriptor.UserDataKey {}
