/*
 * Reacts to fragment results for a lexicon screen, choosing its behaviour from the type given at
 * construction. Type 0 switches to the lexicon named by an abbreviation when it differs from the
 * button text. It then shows the new abbreviation, reloads the web view with the entry for the
 * current topic and puts that topic in the edit field. Other types read a url and act on its
 * prefix: they forward a verse lookup, open a lexicon number in place with the same three view
 * updates, or schedule a search on the main thread. Missing late-bound fields on the owner raise
 * the Kotlin uninitialized-property exception.
 */
package app.ui;

import androidx.fragment.app.FragmentResultListener;
import android.os.Bundle;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import androidx.fragment.app.FragmentKt;
import androidx.core.os.BundleKt;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import app.bible2.LexiconViewModel;

public final class ResultLinkListener implements FragmentResultListener {
	/**
	 * 0 handles lexicon selection, and any other value handles link urls.
	 */
	public final int type;
	public final LexiconFragment owner;

	public ResultLinkListener(LexiconFragment owner, int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void onFragmentResult(String requestKey, Bundle bundle) {
		switch(type) {
			case 0: {
				final LexiconFragment owner = this.owner;
				Intrinsics.checkNotNullParameter(owner, "this$0");
				Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
				String abbreviation = bundle.getString("abbreviation");
				if (abbreviation != null) {
					TextView lexiconButton = owner.lexiconButton;
					if (lexiconButton != null) {
						// The abbreviation is compared with the text the button shows, so choosing
						// the current lexicon returns without any reload.
						if (!abbreviation.contentEquals(lexiconButton.getText())) {
							LexiconViewModel viewModel = owner.viewModel;
							if (viewModel != null) {
								// The change is made first, so the button, page and edit field
								// below are all filled from the view model after the switch.
								viewModel.setLexicon(abbreviation);
								lexiconButton = owner.lexiconButton;
								if (lexiconButton != null) {
									viewModel = owner.viewModel;
									if (viewModel != null) {
										// The button shows the abbreviation reported by the view
										// model, not the string that came in the bundle.
										lexiconButton.setText(viewModel.getLexiconAbbreviation());
										WebView webView = owner.webView;
										if (webView != null) {
											viewModel = owner.viewModel;
											if (viewModel != null) {
												// The page is built by lookupStrongs for the global
												// lexicon topic. The asset base URL lets relative
												// resources in the HTML load from bundled files.
												webView.loadDataWithBaseURL("file:///android_asset/", viewModel.lookupStrongs(viewModel.globals.lexiconTopic), "text/html", "utf-8", "");
												TextView lexiconEditText = owner.lexiconEditText;
												if (lexiconEditText != null) {
													viewModel = owner.viewModel;
													if (viewModel != null) {
														// The edit field gets the same topic used to build
														// the page, so the two stay in step.
														lexiconEditText.setText(viewModel.globals.lexiconTopic);
														return;
													}
													Intrinsics.throwUninitializedPropertyAccessException("viewModel");
												}
												else Intrinsics.throwUninitializedPropertyAccessException("lexiconEditText");
												// Never reached, because the Intrinsics call above
												// always throws.
												throw null;
											}
											else {
												Intrinsics.throwUninitializedPropertyAccessException("viewModel");
												throw null;
											}
										}
										else {
											Intrinsics.throwUninitializedPropertyAccessException("webView");
											throw null;
										}
									}
									else {
										Intrinsics.throwUninitializedPropertyAccessException("viewModel");
										throw null;
									}
								}
								else {
									Intrinsics.throwUninitializedPropertyAccessException("lexiconButton");
									throw null;
								}
							}
							else {
								Intrinsics.throwUninitializedPropertyAccessException("viewModel");
								throw null;
							}
						}
					}
					else {
						Intrinsics.throwUninitializedPropertyAccessException("lexiconButton");
						throw null;
					}
				}
				return;
			}
			default: {
				final LexiconFragment owner = this.owner;
				Intrinsics.checkNotNullParameter(owner, "this$0");
				Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
				String url = bundle.getString("url");
				if (url != null) {
					// The prefix test ignores case while the split does not. So a capitalised
					// prefix passes here, yields one piece and nothing is sent.
					if (StringsKt.startsWith(url, "verseid:", true)) {
						List list = StringsKt.split(url, new String[]{"verseid:"}, false, 0);
						// For "verseid:123" the split gives "" and "123". Size 2 therefore means
						// exactly one marker in the url.
						if (list.size() == 2) {
							Pair[] pairs = new Pair[1];
							pairs[0] = new Pair("verseId", list.get(1));
							// A verse link is forwarded to another listener rather than shown in
							// this fragment.
							FragmentKt.setFragmentResult(owner, "BIBLE_LOOKUP_NOTIFICATION", BundleKt.bundleOf(pairs));
						}
					}
					else if (StringsKt.startsWith(url, "lexiconnum:", true)) {
						List list = StringsKt.split(url, new String[]{"lexiconnum:"}, false, 0);
						if (list.size() == 2) {
							LexiconViewModel viewModel = owner.viewModel;
							if (viewModel != null) {
								// Unlike a verse link, a lexicon number is opened in this
								// fragment. The same button, page and edit-field updates as a
								// lexicon change then follow.
								viewModel.openLexiconNumber((String) list.get(1));
								TextView lexiconButton = owner.lexiconButton;
								if (lexiconButton != null) {
									viewModel = owner.viewModel;
									if (viewModel != null) {
										lexiconButton.setText(viewModel.getLexiconAbbreviation());
										WebView webView = owner.webView;
										if (webView != null) {
											viewModel = owner.viewModel;
											if (viewModel != null) {
												webView.loadDataWithBaseURL("file:///android_asset/", viewModel.lookupStrongs(viewModel.globals.lexiconTopic), "text/html", "utf-8", "");
												TextView lexiconEditText = owner.lexiconEditText;
												if (lexiconEditText != null) {
													viewModel = owner.viewModel;
													if (viewModel != null) {
														lexiconEditText.setText(viewModel.globals.lexiconTopic);
														return;
													}
													Intrinsics.throwUninitializedPropertyAccessException("viewModel");
												}
												else Intrinsics.throwUninitializedPropertyAccessException("lexiconEditText");
												throw null;
											}
											else {
												Intrinsics.throwUninitializedPropertyAccessException("viewModel");
												throw null;
											}
										}
										else {
											Intrinsics.throwUninitializedPropertyAccessException("webView");
											throw null;
										}
									}
									else {
										Intrinsics.throwUninitializedPropertyAccessException("viewModel");
										throw null;
									}
								}
								else {
									Intrinsics.throwUninitializedPropertyAccessException("lexiconButton");
									throw null;
								}
							}
							else {
								Intrinsics.throwUninitializedPropertyAccessException("viewModel");
								throw null;
							}
						}
					}
					else if (StringsKt.startsWith(url, "biblesearch:", true)) {
						List list = StringsKt.split(url, new String[]{"biblesearch:"}, false, 0);
						if (list.size() == 2) {
							// Deferred by 100 ms on the main looper, with the full split list
							// passed to the runnable.
							new Handler(Looper.getMainLooper()).postDelayed(new BibleSearchRunnable(owner, list, 1), 100L);
						}
					}
				}
				return;
			}
		}
	}
}
