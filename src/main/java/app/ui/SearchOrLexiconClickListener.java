/*
 * Handles clicks on a lexicon fragment, choosing its behaviour by the type given at construction.
 * Type 0 registers a listener for the search result key. It then opens a search fragment over the
 * current screen, using the owner's stored search settings and adding it to the back stack. Other
 * types load the lexicon entry one past the current index into the web view and show the topic in
 * the edit field.
 */
package app.ui;

import android.content.ContentValues;
import kotlin.jvm.internal.Intrinsics;
import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bible2.LexiconViewModel;
import net.fennelia.fennelia.R;

public final class SearchOrLexiconClickListener implements View.OnClickListener {
	public final int type;
	public final LexiconFragment owner;

	public SearchOrLexiconClickListener(LexiconFragment owner, int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		switch(type) {
			case 0: {
				final LexiconFragment owner = this.owner; // alias
				Intrinsics.checkNotNullParameter(owner, "this$0");
				FragmentManager manager = owner.requireActivity().getSupportFragmentManager();
				Intrinsics.checkNotNullExpressionValue(manager, "requireActivity().supportFragmentManager");
				// Registered before the search fragment is added and tied to the owner's
				// lifecycle. A result set under this key is delivered to showSearchResult once the
				// owner is at least started.
				manager.setFragmentResultListener("SEARCH_RESULT_KEY", owner, (key, result) -> owner.showSearchResult(result));
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.setReorderingAllowed(true);
				ContentValues searchSettings = owner.values;
				Intrinsics.checkNotNullParameter(searchSettings, "searchSettings");
				Bundle bundle = new Bundle();
				// TYPE is stored as a Serializable Integer, and the owner's ContentValues travel
				// as a Parcelable in the same arguments bundle.
				bundle.putSerializable("TYPE", 4);
				bundle.putParcelable("SETTINGS", searchSettings);
				Fragment fragment = new SearchFragment();
				fragment.setArguments(bundle);
				transaction.add(R.id.activity_fragment_container, fragment, null);
				transaction.addToBackStack(null);
				// Hides the first fragment in the manager's list while leaving it in place, so
				// popping the back stack shows it again.
				transaction.hide(manager.getFragments().get(0));
				transaction.commit();
				return;
			}
			default: {
				final LexiconFragment owner = this.owner; // alias
				Intrinsics.checkNotNullParameter(owner, "this$0");
				WebView webView = owner.webView;
				if (webView != null) {
					LexiconViewModel viewModel = owner.viewModel;
					if (viewModel != null) {
						// Loads the entry one past the stored lexicon index. The edit field below
						// is filled from globals.lexiconTopic, which is read only after this load.
						webView.loadDataWithBaseURL("file:///android_asset/", viewModel.utils.loadLexiconEntry(viewModel.globals.lexiconIndex + 1), "text/html", "utf-8", "");
						TextView lexiconEditText = owner.lexiconEditText;
						if (lexiconEditText != null) {
							viewModel = owner.viewModel;
							if (viewModel != null) {
								lexiconEditText.setText(viewModel.globals.lexiconTopic);
								return;
							}
							Intrinsics.throwUninitializedPropertyAccessException("viewModel");
							throw null;
						}
						Intrinsics.throwUninitializedPropertyAccessException("lexiconEditText");
					}
					else {
						Intrinsics.throwUninitializedPropertyAccessException("viewModel");
					}
				}
				else {
					Intrinsics.throwUninitializedPropertyAccessException("webView");
				}
				throw null;
			}
		}
	}
}
