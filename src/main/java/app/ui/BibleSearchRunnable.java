/*
 * When run, posts a fragment result under "BIBLE_SEARCH_NOTIFICATION" whose bundle maps
 * "biblesearch" to entry 1 of components. Every value of type takes the same path, so the field
 * does not change the outcome.
 */
package app.ui;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import androidx.fragment.app.FragmentKt;
import androidx.core.os.BundleKt;

public final class BibleSearchRunnable implements Runnable {
    public final int type;
    public final List components;
    public final LexiconFragment fragment;

    /**
     * components must hold at least two entries. Entry 1 becomes the search value.
     */
    public BibleSearchRunnable(LexiconFragment lexiconFragment, List components, int type) {
        this.type = type;
        this.fragment = lexiconFragment;
        this.components = components;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // Both checks throw NullPointerException on a null fragment or list before
                // anything is posted.
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Intrinsics.checkNotNullParameter(this.components, "$components");
                Pair[] pairs = new Pair[1];
                // get(1) throws IndexOutOfBoundsException for a list with fewer than two entries;
                // entry 0 and any later entries are ignored.
                Object query = this.components.get(1);
                pairs[0] = new Pair<>("biblesearch", query);
                // setFragmentResult goes through the fragment's parent FragmentManager, so the
                // listener registered there for this key receives the bundle.
                FragmentKt.setFragmentResult(this.fragment, "BIBLE_SEARCH_NOTIFICATION", BundleKt.bundleOf(pairs));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                Intrinsics.checkNotNullParameter(this.components, "$components");
                Pair[] pairs = new Pair[1];
                Object query = this.components.get(1);
                pairs[0] = new Pair<>("biblesearch", query);
                FragmentKt.setFragmentResult(this.fragment, "BIBLE_SEARCH_NOTIFICATION", BundleKt.bundleOf(pairs));
                return;
            }
        }
    }
}
