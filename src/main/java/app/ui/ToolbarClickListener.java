/*
 * Handles commentary toolbar buttons for one CommentaryFragment. Kind 0 opens a SearchFragment
 * seeded with the fragment's saved search settings and sends its SEARCH_RESULT_KEY reply back to
 * showSearchResult. Every other kind loads a neighbouring commentary entry into the WebView. It
 * does this by adding or subtracting one from commentaryIndex and calling the loader that matches
 * the current commentary mode.
 */
package app.ui;

import android.content.ContentValues;
import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import app.bible2.CommentaryViewModel;

import modes.BibleModes;
import net.fennelia.fennelia.R;

public final class ToolbarClickListener implements View.OnClickListener
{
    /**
     * 0 opens search, 2 steps forward, and any other value steps back.
     */
    public final int kind;
    public final CommentaryFragment owner;

    public ToolbarClickListener(final CommentaryFragment instance, final int kind)
    {
        this.kind = kind;
        owner = instance;
    }

    @Override
    public final void onClick(final View view)
    {
        switch (kind)
        {
            case 0:
                final CommentaryFragment fragment = owner;

                Objects.requireNonNull(fragment, "this$0");

                final FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();

                Intrinsics.checkNotNullExpressionValue(manager, "requireActivity().supportFragmentManager");

                // Registered before the search screen is committed, so its result reaches this
                // fragment while it is started; it replaces any earlier listener for the same key.
                manager.setFragmentResultListener("SEARCH_RESULT_KEY", fragment, (key, result) -> fragment.showSearchResult(result));

                final FragmentTransaction transaction = manager.beginTransaction();
                transaction.setReorderingAllowed(true);

                final ContentValues contentValues;

                contentValues = fragment.contentValues;

                Intrinsics.checkNotNullParameter(contentValues, "searchSettings");

                final Bundle bundle = new Bundle();

                bundle.putSerializable("TYPE", 2);

                // ContentValues is Parcelable, so the current search settings travel in the
                // arguments next to TYPE 2.
                bundle.putParcelable("SETTINGS", contentValues);

                final SearchFragment searchFragment = new SearchFragment();

                searchFragment.setArguments(bundle);

                transaction.add(R.id.activity_fragment_container, searchFragment, null);

                transaction.addToBackStack(null);
                // Same stacking as the volume pickers: search is added on top, the first listed
                // fragment is hidden, and Back undoes both.
                transaction.hide(manager.getFragments().get(0));

                transaction.commit();

                return;

            default:
                final CommentaryFragment fragment2 = owner;

                Objects.requireNonNull(fragment2, "this$0");

                final WebView webView = fragment2.webView;

                if (webView == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");

                    throw null;
                }

                final CommentaryViewModel viewModel = fragment2.viewModel;

                if (viewModel == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                String content = "";

                // Each commentary mode loads from its own source: kind 2 the next entry, any other
                // kind the previous one. An unrecognised mode loads an empty page.
                final int step = kind == 2 ? 1 : -1;
                // Worked numbers: commentaryIndex 7 with kind 2 passes 8 to the loader, and with
                // kind 1 passes 6; commentaryIndex itself is not assigned here.
                switch (BibleModes.ordinal(viewModel.settings.commentaryMode))
                {
                    case 0:
                        content = viewModel.database.getCommentaryHtml(viewModel.settings.commentaryIndex + step);

                        break;

                    case 1:
                        content = viewModel.database.loadChapterCommentary(viewModel.settings.commentaryIndex + step);

                        break;

                    case 2:
                        content = viewModel.database.loadCommentary(viewModel.settings.commentaryIndex + step);

                        break;

                    default:
                        break;
                }

                // Loaded with the asset base URL so relative paths in the commentary HTML resolve
                // to bundled assets.
                webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", "");

                return;
        }

    }
}
