/*
 * Applies a checkbox change to one of two fragments, picked by the kind given at construction: 0
 * treats owner as a DisplaySettingsFragment and any other value treats it as a SearchFragment. The
 * cast happens on every change, so an owner that does not match its kind throws
 * ClassCastException. For display settings the state goes into globals.showPericopes and the
 * preview is redrawn. For search it becomes the case flag, and when terms exist the search reruns
 * and the list and message refresh.
 */
package app.ui;

import android.widget.CompoundButton;
import kotlin.jvm.internal.Intrinsics;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {

    public final Fragment owner;
    public final int kind;

    public CheckChangeHandler(Fragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0: {
                DisplaySettingsFragment fragment = (DisplaySettingsFragment) owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.viewModel.globals.showPericopes = checked;
                fragment.updatePreview();
                break;
            }
            default: {
                SearchFragment fragment = (SearchFragment) owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.mCase = checked;
                // With empty terms only the flag changes; no search runs and the list and message
                // stay as they were.
                if (fragment.mTerms.length() > 0) {
                    fragment.viewModel.search(fragment.mType, fragment.mTerms, fragment.mMatch, fragment.mRange,
                            fragment.mBookName, fragment.mCase, fragment.mPartial);
                    RecyclerView recyclerView = fragment.recyclerView;
                    if (recyclerView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                        throw null;
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        // The search replaced the results, so every row is redrawn; a list with no
                        // adapter yet is skipped.
                        adapter.notifyDataSetChanged();
                    }
                    TextView searchResultsTextView = fragment.mSearch_results;
                    if (searchResultsTextView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("searchResults");
                        throw null;
                    }
                    searchResultsTextView.setText(fragment.viewModel.resultMessage);
                    RecyclerView resultsView = fragment.recyclerView;
                    if (resultsView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                        throw null;
                    }
                    resultsView.requestFocus();
                }
            }
        }
    }
}
