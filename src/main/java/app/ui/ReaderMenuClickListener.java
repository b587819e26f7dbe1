/*
 * Handles the reader screen's buttons for a BibleFragment: two of them reload the fragment's
 * WebView with page HTML from its ReaderViewModel, and the others open book navigation, search or
 * bookmarks. Opening a screen follows a fixed order: register fragment result listeners on the
 * activity's fragment manager, build a transaction, add the new fragment, then commit. Results
 * come back through NavigationResultListener or ResultHandler, bound to the BibleFragment's
 * lifecycle, so they stop receiving once it is destroyed. Search and bookmarks are pushed on the
 * back stack while the first managed fragment is hidden, so Back removes them and shows it again.
 */
package app.ui;

import android.content.ContentValues;
import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bible2.ReaderViewModel;
import androidx.core.view.GravityCompat;
import net.fennelia.fennelia.MainActivity;
import net.fennelia.fennelia.R;

public final class ReaderMenuClickListener implements View.OnClickListener {
    // Selects which reader button this listener serves.
    public final int action;
    public final BibleFragment owner;

    public ReaderMenuClickListener(BibleFragment bibleFragment, int action) {
        this.action = action;
        this.owner = bibleFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        // Sent as TYPE to both SearchFragment and BookmarkFragment; boxing to Integer lets
        // putSerializable carry it.
        Integer type = 1;
        // Mapping: 0 loads getPageHtml(5), 1 opens navigation, 2 search, 3 bookmarks, and any
        // other value loads getPageHtml(2).
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    BibleFragment fragment = this.owner;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(manager, "requireActivity().supportFragmentManager");
                    // Registering again on each click replaces any earlier listener for this key,
                    // since the manager keeps one listener per key.
                    manager.setFragmentResultListener("SEARCH_RESULT_KEY", fragment, new NavigationResultListener(fragment, 1));
                    FragmentTransaction transaction = manager.beginTransaction();
                    // Lets the manager optimize the operations of this transaction together.
                    transaction.setReorderingAllowed(true);
                    ContentValues searchSettings = fragment.settings;
                    // A null settings object fails here, before anything is added or hidden.
                    Intrinsics.checkNotNullParameter(searchSettings, "searchSettings");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TYPE", type);
                    bundle.putParcelable("SETTINGS", searchSettings);
                    Fragment searchFragment = new SearchFragment();
                    searchFragment.setArguments(bundle);
                    transaction.add(R.id.activity_fragment_container, searchFragment, null);
                    transaction.addToBackStack(null);
                    // Hides whichever fragment is first in the manager's list, which need not be
                    // this BibleFragment.
                    transaction.hide(manager.getFragments().get(0));
                    transaction.commit();
                } else if (action != 3) {
                    BibleFragment fragment = this.owner;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    WebView webView = fragment.webView;
                    if (webView != null) {
                        ReaderViewModel readerViewModel = fragment.viewModel;
                        if (readerViewModel != null) {
                            // The base URL lets relative paths in the HTML resolve against the
                            // app's assets folder.
                            webView.loadDataWithBaseURL("file:///android_asset/", readerViewModel.getPageHtml(2), "text/html", "utf-8", "");
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                } else {
                    BibleFragment fragment = this.owner;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(manager, "requireActivity().supportFragmentManager");
                    manager.setFragmentResultListener("BOOKMARK_RESULT_KEY", fragment, new NavigationResultListener(fragment, 3));
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setReorderingAllowed(true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TYPE", type);
                    BookmarkFragment bookmarkFragment = new BookmarkFragment();
                    bookmarkFragment.setArguments(bundle);
                    transaction.add(R.id.activity_fragment_container, bookmarkFragment, null);
                    transaction.addToBackStack(null);
                    transaction.hide(manager.getFragments().get(0));
                    transaction.commit();
                }
            } else {
                BibleFragment fragment = this.owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(manager, "requireActivity().supportFragmentManager");
                // Book and chapter picks go to ResultHandler, which also gets the manager, while
                // the verse pick goes to NavigationResultListener; all three are set before the
                // commit.
                manager.setFragmentResultListener("BOOKNAV_RESULT_KEY", fragment, new ResultHandler(fragment, manager, 7));
                manager.setFragmentResultListener("CHAPTERNAV_RESULT_KEY", fragment, new ResultHandler(fragment, manager, 6));
                manager.setFragmentResultListener("VERSENAV_RESULT_KEY", fragment, new NavigationResultListener(fragment, 2));
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setReorderingAllowed(true);
                // Unlike search and bookmarks, this adds to a separate container and hides
                // nothing.
                transaction.add(R.id.activity_bible_navigation, new BookNavFragment(), null);
                // The named entry NavStack lets the stack be popped back to this point by name.
                transaction.addToBackStack("NavStack");
                transaction.commit();
                // commit only schedules the transaction, and the drawer is opened 100 ms later
                // from the main looper; the cast requires the host activity to be MainActivity.
                new Handler(Looper.getMainLooper()).postDelayed(() -> ((MainActivity) fragment.requireActivity()).drawerLayout.openDrawer(GravityCompat.END), 100);
            }
        } else {
            BibleFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // Same path as the fallback branch, only with getPageHtml(5); a missing webView is
            // reported before a missing viewModel.
            WebView webView = fragment.webView;
            if (webView != null) {
                ReaderViewModel readerViewModel = fragment.viewModel;
                if (readerViewModel != null) {
                    webView.loadDataWithBaseURL("file:///android_asset/", readerViewModel.getPageHtml(5), "text/html", "utf-8", "");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }
}
