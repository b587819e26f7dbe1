/*
 * Posts a value from a captured list to a fragment's parent FragmentManager as a fragment result,
 * so the listener that manager holds for the key receives it. The constructor stores a fragment
 * and a list untyped, and run casts both according to caseId and sends element 1 of the list.
 * Cases 8, 9 and default share the "BIBLE_SEARCH_NOTIFICATION" key with a "biblesearch" entry,
 * while case 7 sends a "category" entry under "CATEGORY_RESULT_KEY".
 */
package app.fragment.strict;

import androidx.core.os.BundleKt;

import java.util.List;

import app.ui.BibleFragment;
import app.ui.DictionaryFragment;
import app.ui.ReferenceFragment;
import app.ui.SearchFragment;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

// Runs one of several deferred callbacks, selected by caseId.
public final class ChainedRunnable implements Runnable {
    /**
     * Picks the branch in run: 7, 8 and 9 have their own cases, and any other value takes the
     * ReferenceFragment branch.
     */
    public final int caseId;
    public final Object first;
    public final Object second;

    /**
     * Arguments come in the order first, second, caseId; first must be the fragment and second the
     * list the chosen case expects, or run throws ClassCastException.
     */
    public ChainedRunnable(Object first, Object second, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 7:
                BibleFragment bibleFragment = (BibleFragment) this.first;
                List<Object> categoryComponents = (List) this.second;
                // Throws if either captured value is null, before any result is sent.
                Intrinsics.checkNotNullParameter(bibleFragment, "this$0");
                Intrinsics.checkNotNullParameter(categoryComponents, "$components");
                // The list needs at least two elements; with fewer, get(1) throws
                // IndexOutOfBoundsException and no result is posted.
                bibleFragment.getParentFragmentManager().setFragmentResult("CATEGORY_RESULT_KEY", BundleKt.bundleOf(new Pair[]{new Pair("category", categoryComponents.get(1))}));
                return;
            case 8:
                DictionaryFragment dictionaryFragment = (DictionaryFragment) this.first;
                List<Object> dictionaryComponents = (List) this.second;
                int dictionaryFlag = DictionaryFragment.DictionaryWebViewClient.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(dictionaryFragment, "this$0");
                Intrinsics.checkNotNullParameter(dictionaryComponents, "$components");
                dictionaryFragment.getParentFragmentManager().setFragmentResult("BIBLE_SEARCH_NOTIFICATION", BundleKt.bundleOf(new Pair[]{new Pair("biblesearch", dictionaryComponents.get(1))}));
                return;
            case 9:
                SearchFragment searchFragment = (SearchFragment) this.first;
                List<Object> searchComponents = (List) this.second;
                Intrinsics.checkNotNullParameter(searchFragment, "this$0");
                Intrinsics.checkNotNullParameter(searchComponents, "$components");
                searchFragment.getParentFragmentManager().setFragmentResult("BIBLE_SEARCH_NOTIFICATION", BundleKt.bundleOf(new Pair[]{new Pair("biblesearch", searchComponents.get(1))}));
                return;
            // Every caseId outside 7–9 lands here, so an unknown id is treated as a
            // ReferenceFragment request and fails on the cast unless first really is one.
            default:
                ReferenceFragment referenceFragment = (ReferenceFragment) this.first;
                List<Object> referenceComponents = (List) this.second;
                int referenceFlag = ReferenceFragment.ReferenceWebViewClient.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(referenceFragment, "this$0");
                Intrinsics.checkNotNullParameter(referenceComponents, "$components");
                referenceFragment.getParentFragmentManager().setFragmentResult("BIBLE_SEARCH_NOTIFICATION", BundleKt.bundleOf(new Pair[]{new Pair("biblesearch", referenceComponents.get(1))}));
                return;
        }
    }
}
