/*
 * Handles radio-group changes for two fragments, chosen by the type given at construction. Type 0
 * treats the owner as the display settings fragment: it applies one of four named themes for the
 * checked button, then refreshes the preview. Other types treat the owner as the search fragment
 * and store a match code for the checked button. If search terms are present, they rerun the
 * search, refresh the result list, show the result message and move focus to the list.
 */
package app.ui;

import android.widget.RadioGroup;
import kotlin.jvm.internal.Intrinsics;
import androidx.fragment.app.Fragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bible2.SearchViewModel;
import app.bible2.ThemeViewModel;
import net.fennelia.fennelia.R;

public final class DisplayOrSearchChangeListener implements RadioGroup.OnCheckedChangeListener {
	public final int type;
	/**
	 * Held as a plain Fragment and cast in each branch, so the type must match the owner's class
	 * or a ClassCastException follows.
	 */
	public final Fragment owner;

	public DisplayOrSearchChangeListener(Fragment owner, int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(type) {
			case 0: {
				final DisplaySettingsFragment fragment = (DisplaySettingsFragment) this.owner; // alias
				Intrinsics.checkNotNullParameter(fragment, "this$0");
				switch(checkedId) {
					case R.id.display_daylight_button:
						ThemeViewModel viewModel = fragment.viewModel;
						if (viewModel != null) {
							viewModel.setTheme("daylight");
						}
						else Intrinsics.throwUninitializedPropertyAccessException("viewModel");
						break;
					case R.id.display_dimlight_button:
						viewModel = fragment.viewModel;
						if (viewModel != null) {
							viewModel.setTheme("dimlight");
						}
						else Intrinsics.throwUninitializedPropertyAccessException("viewModel");
						break;
					case R.id.display_lamplight_button:
						viewModel = fragment.viewModel;
						if (viewModel != null) {
							viewModel.setTheme("lamplight");
						}
						else Intrinsics.throwUninitializedPropertyAccessException("viewModel");
						break;
					case R.id.display_lowlight_button:
						viewModel = fragment.viewModel;
						if (viewModel != null) {
							viewModel.setTheme("lowlight");
						}
						else Intrinsics.throwUninitializedPropertyAccessException("viewModel");
						break;
				}
				// Runs for every checked id. If the id matches none of the four buttons, the theme
				// is left unchanged and the preview is still refreshed.
				fragment.updatePreview();
				return;
			}
			default: {
				final SearchFragment fragment = (SearchFragment) this.owner; // alias
				Intrinsics.checkNotNullParameter(fragment, "this$0");
				switch(checkedId) {
					case R.id.search_any_button:
						// Any maps to 2, all to 1 and phrase to 3; an unknown id keeps the
						// previous mMatch.
						fragment.mMatch = 2;
						break;
					case R.id.search_all_button:
						fragment.mMatch = 1;
						break;
					case R.id.search_phrase_button:
						fragment.mMatch = 3;
						break;
				}
				// With empty terms only the match code changes, and no search runs until terms are
				// entered.
				boolean doSearch = fragment.mTerms.length() > 0;
				if (doSearch) {
					SearchViewModel viewModel = fragment.viewModel;
					if (viewModel != null) {
						// Every stored search option of the fragment is passed again, so changing
						// the match mode reruns the same query with only that setting altered.
						viewModel.search(fragment.mType, fragment.mTerms, fragment.mMatch, fragment.mRange, fragment.mBookName, fragment.mCase, fragment.mPartial);
						RecyclerView recyclerView = fragment.recyclerView;
						RecyclerView.Adapter adapter;
						if (recyclerView != null) {
							adapter = recyclerView.getAdapter();
							if (adapter != null) {
								// Makes the list redraw every row from the new results. With no
								// adapter set, this step is skipped without error.
								adapter.notifyDataSetChanged();
							}
							TextView searchResults = fragment.mSearch_results;
							if (searchResults != null) {
								viewModel = fragment.viewModel;
								if (viewModel != null) {
									searchResults.setText(viewModel.resultMessage);
									// Focus moves to the list last, after both the rows and the
									// message have been updated.
									android.view.View focusTarget = fragment.recyclerView;
									if (focusTarget != null) {
										focusTarget.requestFocus();
										return;
									}
									Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
								}
								else Intrinsics.throwUninitializedPropertyAccessException("viewModel");
								throw null;
							}
							Intrinsics.throwUninitializedPropertyAccessException("searchResults");
						}
						else Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
					}
					else Intrinsics.throwUninitializedPropertyAccessException("viewModel");
					throw null;
				}
				return;
			}
		}
	}
}
