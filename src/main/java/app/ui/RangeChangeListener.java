/*
 * Maps the checked button of the search form's range group to a SearchRange on the fragment. When
 * terms have been entered, it then reruns the view model's search with all the form's settings,
 * refreshes the results list and message, and moves focus to the list.
 */
package app.ui;

import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.fennelia.fennelia.R;

/**
 * The search form's range group: 1 whole Bible, 2 Old Testament, 3 New Testament, 4 the book. With
 * terms the search runs again, as for the form's other settings.
 */
public final class RangeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final SearchFragment fragment;

    public RangeChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id outside the four buttons leaves mRange unchanged, but the search below still runs.
        switch (checkedId) {
            case R.id.search_bible_button:
                fragment.mRange = SearchFragment.SearchRange.BIBLE;
                break;
            case R.id.search_ot_button:
                fragment.mRange = SearchFragment.SearchRange.BIBLE_OLD_TESTAMENT;
                break;
            case R.id.search_nt_button:
                fragment.mRange = SearchFragment.SearchRange.BIBLE_NEW_TESTAMENT;
                break;
            case R.id.search_book_button:
                fragment.mRange = SearchFragment.SearchRange.BIBLE_BOOK;
                break;
        }
        // With no terms the new range is only remembered, and the next search from the terms field
        // uses it.
        if (fragment.mTerms.length() > 0) {
            fragment.viewModel.search(fragment.mType, fragment.mTerms, fragment.mMatch, fragment.mRange,
                    fragment.mBookName, fragment.mCase, fragment.mPartial);
            // The adapter may not be set yet, hence the null check before refreshing.
            RecyclerView.Adapter adapter = fragment.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            fragment.mSearch_results.setText(fragment.viewModel.resultMessage);
            fragment.recyclerView.requestFocus();
        }
    }
}
