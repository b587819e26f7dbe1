/*
 * Builds FragmentViolation messages for two misuses: adding a fragment through a <fragment> tag
 * into a container, or reusing a fragment under a previous ID.
 */
package app.fragment.strict;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentContainerViolation extends FragmentViolation {
    /**
     * Only the fragment is null-checked here, by the superclass; a null container just prints as
     * "null" in the message.
     */
    public FragmentContainerViolation(Fragment fragment, ViewGroup container) {
        super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container);
    }

    public FragmentContainerViolation(Fragment fragment, String previousFragmentId) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(previousFragmentId, "previousFragmentId");
    }
}
