/*
 * Handles the editor action of the search form's terms field. It copies the typed text into the
 * fragment's mTerms and hides the soft keyboard. When there are terms, it reruns the view model's
 * search with every current form setting, refreshes the results list and message, and moves focus
 * to the list.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The search form's terms field: the editor action takes the typed terms and runs the search with
 * the form's other settings, as the form's other listeners do. With no terms nothing runs.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final SearchFragment fragment;
    public final View view;
    public final int kind;

    public EditorActionListener(SearchFragment fragment, View view, int kind) {
        this.fragment = fragment;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The terms are stored even when the field is empty. RangeChangeListener reads mTerms, so
        // clearing the field also stops later range changes from searching.
        fragment.mTerms = textView.getText().toString();
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (fragment.mTerms.length() > 0) {
            fragment.viewModel.search(fragment.mType, fragment.mTerms, fragment.mMatch, fragment.mRange,
                    fragment.mBookName, fragment.mCase, fragment.mPartial);
            // The adapter is optional: the list may not have one yet, so the refresh is skipped
            // when it is null.
            RecyclerView.Adapter adapter = fragment.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            fragment.mSearch_results.setText(fragment.viewModel.resultMessage);
            fragment.recyclerView.requestFocus();
        }
        // The action is always consumed, for every action id, whether or not a search ran.
        return true;
    }
}
