/*
 * A single Function1 whose kind selects one of seven behaviours over target: reporting, filtering
 * or looking up Kotlin reflection descriptors, resuming a continuation, or cancelling a job or a
 * cancellation token source. Kinds 0 to 5 are handled explicitly, and any other value looks up
 * built-in classes. Target must be of the type each case casts to, or invoke throws
 * ClassCastException.
 */
package kotlin.reflect.descriptors;

import com.google.android.gms.tasks.CancellationTokenSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.MemberDescriptor;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import kotlin.reflect.jvm.internal.impl.name.Name;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public final class DescriptorCallback implements Function1 {
    public final int kind;
    public final Object target;

    public DescriptorCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // A null descriptor throws IllegalArgumentException; otherwise the target's
                // errorReporter reports that visibility cannot be inferred.
                CallableMemberDescriptor descriptor = (CallableMemberDescriptor) obj;
                if (descriptor != null) {
                    ((VisibilityErrorCallback) this.target).errorReporter.reportCannotInferVisibility(descriptor);
                    return Unit.INSTANCE;
                }
                throw new IllegalArgumentException("Argument for @NotNull parameter 'descriptor' of kotlin/reflect/jvm/internal/impl/load/java/components/DescriptorResolverUtils$1$1.invoke must not be null");
            case 1:
                // True only when the member's containing declaration is the target instance
                // itself, compared by reference.
                return Boolean.valueOf(((CallableMemberDescriptor) obj).getContainingDeclaration() == (DeclarationDescriptor) this.target);
            case 2:
                MemberDescriptor memberDescriptor = (CallableMemberDescriptor) obj;
                // True when the member is not private and is visible from the target class,
                // ignoring the receiver.
                return Boolean.valueOf(!DescriptorVisibilities.isPrivate(memberDescriptor.getVisibility())
                        && DescriptorVisibilities.isVisibleIgnoringReceiver(memberDescriptor, (ClassDescriptor) this.target, false));
            case 3:
                ((CancellableContinuationImpl) this.target).resumeWith(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 4:
                Job job = (CompletableJob) this.target;
                // Cancels the job only while it is still active, using an AbortFlowException built
                // from that job.
                if (job.isActive()) {
                    job.cancel(new AbortFlowException(job));
                }
                return Unit.INSTANCE;
            case 5:
                ((CancellationTokenSource) this.target).cancel();
                return Unit.INSTANCE;
            default:
                // Looks up the name in the built-ins package scope. Either no result or a
                // classifier that is not a class raises AssertionError, so callers get a
                // ClassDescriptor or an error.
                Name name = (Name) obj;
                ClassifierDescriptor classifier = ((KotlinBuiltIns) this.target).getBuiltInsPackageScope()
                        .getContributedClassifier(name, NoLookupLocation.FROM_BUILTINS);
                if (classifier != null) {
                    if (classifier instanceof ClassDescriptor) {
                        return (ClassDescriptor) classifier;
                    }
                    throw new AssertionError("Must be a class descriptor " + name + ", but was " + classifier);
                }
                throw new AssertionError("Built-in class " + StandardNames.BUILT_INS_PACKAGE_FQ_NAME.child(name) + " is not found");
        }
    }
}
