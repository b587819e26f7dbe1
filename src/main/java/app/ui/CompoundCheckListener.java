/*
 * Reacts to two checkable controls, chosen by the kind fixed at construction. Kind 0 stores the
 * navigation preference and shows or removes the next and previous buttons on the display-settings
 * screen. Any other kind stores the search screen's partial-match flag and, when search terms
 * exist, reruns the search and refreshes the results list and its summary text. The fragment is
 * cast inside each branch, so it has to match the kind.
 */
package app.ui;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.bible2.SearchViewModel;
import app.bible2.ThemeViewModel;

public final class CompoundCheckListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * 0 selects the display-settings switch; all other values select the search branch.
     */
    public final int kind;
    public final Fragment fragment;

    public CompoundCheckListener(final Fragment fragment, final int position)
    {
        kind = position;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button,
                                       final boolean isChecked)
    {
        // Starts at View.VISIBLE. Only the unchecked path changes it, to View.GONE.
        int visibility = View.VISIBLE;

        switch (kind)
        {
            case 0:
                final DisplaySettingsFragment fragment = (DisplaySettingsFragment) this.fragment;

                Objects.requireNonNull(fragment, "this$0");

                final ThemeViewModel themeViewModel = fragment.viewModel;

                if (themeViewModel == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                // The preference is written before any view changes, so it is stored even if a
                // button view below is uninitialised and throws.
                themeViewModel.globals.showNavigation = isChecked;

                View button2;

                // Checked makes both buttons VISIBLE; unchecked uses GONE, which also gives up
                // their layout space, unlike INVISIBLE.
                if (isChecked)
                {
                    button2 = fragment.nextButton;

                    if (button2 == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("nextButton");

                        throw null;
                    }

                    button2.setVisibility(View.VISIBLE);

                    button2 = fragment.previousButton;

                    if (button2 == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("previousButton");

                        throw null;
                    }
                }
                else
                {
                    button2 = fragment.nextButton;

                    if (button2 == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("nextButton");

                        throw null;
                    }

                    button2.setVisibility(View.GONE);

                    button2 = fragment.previousButton;

                    if (button2 == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("previousButton");

                        throw null;
                    }

                    visibility = View.GONE;
                }

                // Applies the shared visibility to previousButton; nextButton was set directly
                // inside its branch, so both end in the same state.
                button2.setVisibility(visibility);

                return;

            default:
                final SearchFragment searchFragment = (SearchFragment) this.fragment;

                Objects.requireNonNull(searchFragment, "this$0");

                // Stored before the empty-terms test, so the flag carries over to the next search
                // even when there is nothing to rerun now.
                searchFragment.mPartial = isChecked;

                // With no terms entered yet, a toggle only records the flag and no search runs.
                if (searchFragment.mTerms.length() <= 0)
                    return;

                final SearchViewModel searchViewModel = searchFragment.viewModel;

                if (searchViewModel == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                // Reruns with every stored criterion unchanged except the partial-match flag just
                // set, so the list reflects the toggle at once.
                searchViewModel.search(searchFragment.mType, searchFragment.mTerms, searchFragment.mMatch, searchFragment.mRange,
                        searchFragment.mBookName, searchFragment.mCase, searchFragment.mPartial);

                final RecyclerView recycler = searchFragment.recyclerView;

                if (recycler == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");

                    throw null;
                }

                final RecyclerView.Adapter adapter = recycler.getAdapter();

                // Skipped when no adapter is attached yet; otherwise the whole list is redrawn,
                // since results may have changed at any position.
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                final TextView results = searchFragment.mSearch_results;

                if (results == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("searchResults");

                    throw null;
                }

                final SearchViewModel viewModel5 = searchFragment.viewModel;

                if (viewModel5 == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                // resultMessage is read after search has returned, so it describes the rerun.
                results.setText(viewModel5.resultMessage);

                final RecyclerView recycler2 = searchFragment.recyclerView;

                if (recycler2 == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerView");

                    throw null;
                }

                recycler2.requestFocus();

                return;
        }
    }
}
