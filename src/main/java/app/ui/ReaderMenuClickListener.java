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

    public ReaderMenuClickListener(BibleFragment bibleFragment, int i) {
        this.action = i;
        this.owner = bibleFragment;
    }

    @Override
    public final void onClick(View view) {
        // Actions 0 to 3 each have their own branch. Any other value takes the reload path at the
        // bottom, which is the same as action 0 but calls getPageHtml(2).
        int i = this.action;
        Integer num = 1;
        if (i != 0) {
            String str = "this$0";
            if (i != 1) {
                if (i == 2) {
                    BibleFragment bibleFragment = this.owner;
                    int i2 = BibleFragment.FLAG;
                    Intrinsics.checkNotNullParameter(bibleFragment, str);
                    FragmentManager supportFragmentManager = bibleFragment.requireActivity().getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
                    // The key gets its handler before the SearchFragment is even built, so it is
                    // in place by the time that fragment is shown.
                    supportFragmentManager.setFragmentResultListener("SEARCH_RESULT_KEY", bibleFragment, new NavigationResultListener(bibleFragment, 1));
                    FragmentTransaction c = supportFragmentManager.beginTransaction();
                    c.setReorderingAllowed(true);
                    ContentValues searchSettings = bibleFragment.settings;
                    Intrinsics.checkNotNullParameter(searchSettings, "searchSettings");
                    Bundle bundle = new Bundle();
                    // The search and bookmark screens both receive TYPE 1, stored as a boxed
                    // Integer.
                    bundle.putSerializable("TYPE", num);
                    // The search screen opens with this fragment's current searchSettings.
                    bundle.putParcelable("SETTINGS", searchSettings);
                    Fragment searchFragment = new SearchFragment();
                    searchFragment.setArguments(bundle);
                    // Search and bookmark screens go into activity_fragment_container, while
                    // navigation uses activity_bible_navigation.
                    c.add(R.id.activity_fragment_container, searchFragment, null);
                    c.addToBackStack(null);
                    c.hide(supportFragmentManager.getFragments().get(0));
                    c.commit();
                } else if (i != 3) {
                    BibleFragment bibleFragment2 = this.owner;
                    int i3 = BibleFragment.FLAG;
                    Intrinsics.checkNotNullParameter(bibleFragment2, str);
                    WebView webView = bibleFragment2.webView;
                    if (webView != null) {
                        ReaderViewModel readerViewModel = bibleFragment2.viewModel;
                        if (readerViewModel != null) {
                            // Any action other than 0 to 3 lands here.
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
                    BibleFragment bibleFragment3 = this.owner;
                    int i4 = BibleFragment.FLAG;
                    Intrinsics.checkNotNullParameter(bibleFragment3, str);
                    FragmentManager supportFragmentManager2 = bibleFragment3.requireActivity().getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(supportFragmentManager2, "requireActivity().supportFragmentManager");
                    supportFragmentManager2.setFragmentResultListener("BOOKMARK_RESULT_KEY", bibleFragment3, new NavigationResultListener(bibleFragment3, 3));
                    FragmentTransaction c2 = supportFragmentManager2.beginTransaction();
                    c2.setReorderingAllowed(true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TYPE", num);
                    BookmarkFragment bookmarkFragment = new BookmarkFragment();
                    bookmarkFragment.setArguments(bundle);
                    c2.add(R.id.activity_fragment_container, bookmarkFragment, null);
                    c2.addToBackStack(null);
                    c2.hide(supportFragmentManager2.getFragments().get(0));
                    c2.commit();
                }
            } else {
                BibleFragment bibleFragment4 = this.owner;
                int i5 = BibleFragment.FLAG;
                Intrinsics.checkNotNullParameter(bibleFragment4, str);
                FragmentManager supportFragmentManager3 = bibleFragment4.requireActivity().getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager3, "requireActivity().supportFragmentManager");
                // The book, chapter and verse keys each get their own handler, all tied to this
                // fragment, before BookNavFragment is added.
                supportFragmentManager3.setFragmentResultListener("BOOKNAV_RESULT_KEY", bibleFragment4, new ResultHandler(bibleFragment4, supportFragmentManager3, 7));
                supportFragmentManager3.setFragmentResultListener("CHAPTERNAV_RESULT_KEY", bibleFragment4, new ResultHandler(bibleFragment4, supportFragmentManager3, 6));
                String str3 = "VERSENAV_RESULT_KEY";
                supportFragmentManager3.setFragmentResultListener(str3, bibleFragment4, new NavigationResultListener(bibleFragment4, 2));
                FragmentTransaction c3 = supportFragmentManager3.beginTransaction();
                c3.setReorderingAllowed(true);
                c3.add(R.id.activity_bible_navigation, new BookNavFragment(), null);
                // Only the navigation branch names its transaction "NavStack".
                c3.addToBackStack("NavStack");
                c3.commit();
                // This runs on the main thread 100 ms later, after this click handler has
                // returned.
                new Handler(Looper.getMainLooper()).postDelayed(() -> ((MainActivity) bibleFragment4.requireActivity()).drawerLayout.openDrawer(GravityCompat.END), 100);
            }
        } else {
            BibleFragment bibleFragment5 = this.owner;
            int i6 = BibleFragment.FLAG;
            Intrinsics.checkNotNullParameter(bibleFragment5, "this$0");
            // Both webView and viewModel must be set; if either is null, the branch ends in a
            // throw instead of doing nothing.
            WebView webView2 = bibleFragment5.webView;
            if (webView2 != null) {
                ReaderViewModel readerViewModel2 = bibleFragment5.viewModel;
                if (readerViewModel2 != null) {
                    webView2.loadDataWithBaseURL("file:///android_asset/", readerViewModel2.getPageHtml(5), "text/html", "utf-8", "");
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
