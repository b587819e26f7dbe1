package app.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import app.bible.AppSettings;
import app.bible2.CommentaryViewModel;
import app.fragment.strict.DispatchingRunnable;
import app.model.FileHeader;

public final class CommentaryLinkListener implements androidx.fragment.app.d0_2 {
	/**
	 * Type 0 handles a chosen commentary abbreviation, and any other value handles a tapped link
	 * URL.
	 */
	public final int type;
	public final CommentaryFragment owner;

	public CommentaryLinkListener(CommentaryFragment owner, int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void e(String requestKey, Bundle bundle) {
		switch(type) {
			case 0: {
				final CommentaryFragment owner = this.owner; // alias
				final int DEFAULT_MODE = CommentaryFragment.DEFAULT_MODE;
				o2.a_2.r(owner, "this$0");
				o2.a_2.r(requestKey, "<anonymous parameter 0>");
				String abbreviation = bundle.getString("abbreviation"); // look up by abbreviation
				if (abbreviation != null) {
					TextView commentaryButton = owner.commentaryButton;
					if (commentaryButton != null) {
						// Choosing the commentary already shown changes nothing.
						if (!abbreviation.contentEquals(commentaryButton.getText())) {
							CommentaryViewModel viewModel = owner.viewModel;
							if (viewModel != null) {
								FileHeader header = viewModel.database.findCommentary(abbreviation);
								// A header of type 1 is not stored. The previous commentary stays
								// current and its name goes on the button, but the page is still
								// reloaded.
								if (header.type != 1) {
									AppSettings settings = viewModel.settings;
									settings.currentVerse = header;
								}
								commentaryButton = owner.commentaryButton;
								if (commentaryButton != null) {
									viewModel = owner.viewModel;
									if (viewModel != null) {
										commentaryButton.setText(viewModel.settings.currentVerse.name);
										WebView webView = owner.webView;
										if (webView != null) {
											viewModel = owner.viewModel;
											if (viewModel != null) {
												String verse = viewModel.getCommentaryHtml(viewModel.settings.verseId);
												webView.loadDataWithBaseURL("file:///android_asset/", verse, "text/html", "utf-8", "");
												viewModel = owner.viewModel;
												if (viewModel != null) {
													// Favorites, contentValues and pendingScript are
													// reset before the refresh notification.
													viewModel.settings.favorites.clear();
													owner.contentValues = new ContentValues();
													owner.pendingScript = "";
													a3.a_2.s(owner, "BIBLE_REFRESH_NOTIFICATION", o2.a_2.i());
													return;
												}
											}
											// A view model that has gone missing after the page
											// load also ends here with an exception.
											o2.a_2.Y("viewModel");
										}
										else o2.a_2.Y("webView");
										throw null;
									}
									o2.a_2.Y("viewModel");
									throw null;
								}
								else o2.a_2.Y("commentaryButton");
								throw null;
							}
							o2.a_2.Y("viewModel");
							throw null;
						}
						// Reached only when the abbreviation matches the button text.
						return;
					}
					else o2.a_2.Y("commentaryButton");
					throw null;
				}
				return;
			}
			default: {
				final CommentaryFragment owner = this.owner;
				final int NONE = CommentaryFragment.CommentaryWebViewClient.NONE;
				o2.a_2.r(owner, "this$0");
				o2.a_2.r(requestKey, "<anonymous parameter 0>");
				String url = bundle.getString("url");
				if (url!=null) {
					if (n5.l_2.E(url, "verseid:", true)) {
						List list = n5.n_2.P(url, new String[]{"verseid:"});
						if (list.size() == 2) {
							// The verse id is forwarded unparsed, under the key "verseId".
							a3.a_2.s(owner, "BIBLE_LOOKUP_NOTIFICATION", o2.a_2.i(new w4.b_2<>("verseId", list.get(1))));
						}
					}
					else if (n5.l_2.E(url, "lexiconnum:", true)) {
						List list = n5.n_2.P(url, new String[]{"lexiconnum:"});
						if (list.size() == 2) {
							// Here lexicon numbers are forwarded under "lexiconnum" instead of
							// being opened in place.
							a3.a_2.s(owner, "LEXICON_LOOKUP_NOTIFICATION", o2.a_2.i(new w4.b_2<>("lexiconnum", list.get(1))));
						}
					}
					else if (n5.l_2.E(url, "biblesearch:", true)) {
						List list = n5.n_2.P(url, new String[]{"biblesearch:"});
						if (list.size() == 2) {
							// Deferred 100 ms on the main looper, like the lexicon listener's
							// search link.
							new Handler(Looper.getMainLooper()).postDelayed(new DispatchingRunnable(owner, list, 10), 100L);
						}
					}
				}
				return;
			}
		}
	}
}
