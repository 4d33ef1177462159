/*
 * Checks that a DescriptorCallback built from Kotlin's default built-ins, with the argument 6,
 * resolves a short name to the built-in class of that name in package kotlin. It also checks that
 * an unknown name raises an AssertionError naming kotlin.NoSuchClass.
 */
package kotlin.reflect.descriptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DescriptorCallbackTest {
    @Test
    public void otherKindsLookUpBuiltInClassesOfKotlinReflect() {
        DescriptorCallback lookup = new DescriptorCallback(DefaultBuiltIns.Companion.getInstance(), 6);

        ClassDescriptor string = (ClassDescriptor) lookup.invoke(Name.identifier("String"));

        assertEquals("kotlin.String", DescriptorUtils.getFqName(string).asString());
        // A failed lookup surfaces as an AssertionError, which is an Error and not an Exception,
        // so assertThrows must name that exact type.
        AssertionError missing = assertThrows(AssertionError.class, () -> lookup.invoke(Name.identifier("NoSuchClass")));
        assertEquals("Built-in class kotlin.NoSuchClass is not found", missing.getMessage());
    }
}
