/*
 * Runs one deferred fragment action chosen by caseId. Case 9 shows HTML in a tooltip over a
 * BibleFragment and registers a listener for the tooltip's answer. Case 10 and every other id post
 * element 1 of a captured list to the parent FragmentManager under "BIBLE_SEARCH_NOTIFICATION"
 * with a "biblesearch" entry. The two-argument constructor fixes caseId at 9 and stores the HTML
 * in first and the fragment in second, the reverse of the order the other cases cast to.
 */
package app.fragment.strict;

import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import net.fennelia.fennelia.R;

import app.ui.BibleFragment;
import app.ui.CommentaryFragment;
import app.ui.NavigationResultListener;
import app.ui.SearchFragment;
import app.ui.TooltipFragment;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

// Runs one of several deferred callbacks, selected by caseId.
public final class DispatchingRunnable implements Runnable {
    public final int caseId;
    public final Object first;
    public final Object second;

    /**
     * With caseId 9, first must be the HTML String and second the BibleFragment; for any other id,
     * first is the fragment and second a list with at least two elements.
     */
    public DispatchingRunnable(Object first, Object second, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 9:
                BibleFragment bibleFragment = (BibleFragment) this.second;
                String html = (String) this.first;
                Intrinsics.checkNotNullParameter(bibleFragment, "this$0");
                Intrinsics.checkNotNullParameter(html, "$html");
                // Uses the activity's support FragmentManager, so the tooltip is added to the
                // activity's fragment container and the listener is registered on that same
                // manager.
                FragmentManager fragmentManager = bibleFragment.requireActivity().getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(fragmentManager, "requireActivity().supportFragmentManager");
                // The tooltip sends back a "url", which NavigationResultListener reads in its modes above 3.
                fragmentManager.setFragmentResultListener("TOOLTIP_RESULT_KEY", bibleFragment.getViewLifecycleOwner(), new NavigationResultListener(bibleFragment, 4));
                String title = bibleFragment.requireContext().getString(R.string.HIGHLIGHTED_VERSES);
                Intrinsics.checkNotNullExpressionValue(title, "requireContext().getStri…tring.HIGHLIGHTED_VERSES)");
                TooltipFragment tooltip = TooltipFragment.Companion.newInstance(html, title);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                transaction.add(R.id.activity_fragment_container, tooltip, null);
                // Adding to the back stack lets Back pop the tooltip and undo the hide below in
                // one step.
                transaction.addToBackStack(null);
                // Hides the first fragment the activity manager holds; if it holds none, get(0)
                // throws before anything is committed.
                transaction.hide(fragmentManager.getFragments().get(0));
                transaction.commit();
                return;
            case 10:
                CommentaryFragment commentaryFragment = (CommentaryFragment) this.first;
                List<Object> commentaryComponents = (List) this.second;
                int commentaryFlag = CommentaryFragment.CommentaryWebViewClient.NONE;
                Intrinsics.checkNotNullParameter(commentaryFragment, "this$0");
                Intrinsics.checkNotNullParameter(commentaryComponents, "$components");
                commentaryFragment.getParentFragmentManager().setFragmentResult("BIBLE_SEARCH_NOTIFICATION", BundleKt.bundleOf(new Pair[]{new Pair("biblesearch", commentaryComponents.get(1))}));
                return;
            default:
                // Every caseId outside 9–10 lands here, so an unknown id fails on this cast unless
                // first is a SearchFragment.
                SearchFragment searchResultsFragment = (SearchFragment) this.first;
                List<Object> resultComponents = (List) this.second;
                Intrinsics.checkNotNullParameter(searchResultsFragment, "this$0");
                Intrinsics.checkNotNullParameter(resultComponents, "$components");
                searchResultsFragment.getParentFragmentManager().setFragmentResult("BIBLE_SEARCH_NOTIFICATION", BundleKt.bundleOf(new Pair[]{new Pair("biblesearch", resultComponents.get(1))}));
                return;
        }
    }

    public DispatchingRunnable(BibleFragment fragment, String html) {
        this.caseId = 9;
        this.second = fragment;
        this.first = html;
    }
}
