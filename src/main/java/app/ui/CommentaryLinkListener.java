/*
 * Reacts to fragment results for a commentary screen, choosing its behaviour from the type given
 * at construction. With type 0 it takes an abbreviation from the bundle. When that differs from
 * the button text, it looks up the commentary, updates the button, reloads the web view with
 * freshly built HTML, clears the search state and posts a refresh notification. Any other type
 * reads a url from the bundle and, by its prefix, forwards a verse or lexicon lookup as a new
 * fragment result or schedules a search on the main thread. A missing late-bound view or view
 * model on the owner raises the Kotlin uninitialized-property exception.
 */
package app.ui;

import androidx.fragment.app.FragmentResultListener;
import android.content.ContentValues;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import androidx.fragment.app.FragmentKt;
import androidx.core.os.BundleKt;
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

public final class CommentaryLinkListener implements FragmentResultListener {
	/**
	 * Selects the branch in onFragmentResult: 0 handles commentary selection, and every other
	 * value handles link urls.
	 */
	public final int type;
	public final CommentaryFragment owner;

	public CommentaryLinkListener(CommentaryFragment owner, int type) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public final void onFragmentResult(String requestKey, Bundle bundle) {
		switch(type) {
			case 0: {
				final CommentaryFragment owner = this.owner; // alias
				Intrinsics.checkNotNullParameter(owner, "this$0");
				Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
				String abbreviation = bundle.getString("abbreviation"); // look up by abbreviation
				if (abbreviation != null) {
					TextView commentaryButton = owner.commentaryButton;
					if (commentaryButton != null) {
						// Choosing the commentary already shown on the button returns at once, so
						// no reload or refresh notification is sent.
						if (!abbreviation.contentEquals(commentaryButton.getText())) {
							CommentaryViewModel viewModel = owner.viewModel;
							if (viewModel != null) {
								FileHeader header = viewModel.database.findCommentary(abbreviation);
								// Only a header whose type is not 1 becomes the current
								// commentary. With type 1 the setting keeps its old value, and the
								// button below shows that old name.
								if (header.type != 1) {
									AppSettings settings = viewModel.settings;
									settings.currentCommentary = header;
								}
								commentaryButton = owner.commentaryButton;
								if (commentaryButton != null) {
									viewModel = owner.viewModel;
									if (viewModel != null) {
										commentaryButton.setText(viewModel.settings.currentCommentary.name);
										WebView webView = owner.webView;
										if (webView != null) {
											viewModel = owner.viewModel;
											if (viewModel != null) {
												// The page is rebuilt by the view model in the
												// stored commentary mode. The asset base URL lets
												// relative links in the HTML resolve to bundled
												// files.
												String verse = viewModel.buildHtml(viewModel.settings.commentaryMode);
												webView.loadDataWithBaseURL("file:///android_asset/", verse, "text/html", "utf-8", "");
												viewModel = owner.viewModel;
												if (viewModel != null) {
													// The search hits, contentValues and pendingScript are
													// reset before the refresh notification.
													viewModel.settings.commentaryResults.clear();
													owner.contentValues = new ContentValues();
													owner.pendingScript = "";
													// The empty bundle carries no data; the key alone
													// tells listeners to refresh.
													FragmentKt.setFragmentResult(owner, "BIBLE_REFRESH_NOTIFICATION", BundleKt.bundleOf());
													return;
												}
											}
											Intrinsics.throwUninitializedPropertyAccessException("viewModel");
										}
										else Intrinsics.throwUninitializedPropertyAccessException("webView");
										// Never reached, because the Intrinsics call above always
										// throws.
										throw null;
									}
									Intrinsics.throwUninitializedPropertyAccessException("viewModel");
									throw null;
								}
								else Intrinsics.throwUninitializedPropertyAccessException("commentaryButton");
								throw null;
							}
							Intrinsics.throwUninitializedPropertyAccessException("viewModel");
							throw null;
						}
						return;
					}
					else Intrinsics.throwUninitializedPropertyAccessException("commentaryButton");
					throw null;
				}
				return;
			}
			default: {
				final CommentaryFragment owner = this.owner;
				Intrinsics.checkNotNullParameter(owner, "this$0");
				Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
				String url = bundle.getString("url");
				if (url!=null) {
					// The prefix test ignores case but the split below does not. So "VERSEID:123"
					// passes here, splits into one piece and is dropped by the size check.
					if (StringsKt.startsWith(url, "verseid:", true)) {
						List list = StringsKt.split(url, new String[]{"verseid:"}, false, 0);
						// For "verseid:123" the split gives "" and "123". Size 2 therefore means
						// exactly one marker; a second marker makes three pieces and the link is
						// ignored.
						if (list.size() == 2) {
							// Verse links are not handled here; they are forwarded to whichever
							// listener holds the lookup key.
							FragmentKt.setFragmentResult(owner, "BIBLE_LOOKUP_NOTIFICATION", BundleKt.bundleOf(new Pair<>("verseId", list.get(1))));
						}
					}
					else if (StringsKt.startsWith(url, "lexiconnum:", true)) {
						List list = StringsKt.split(url, new String[]{"lexiconnum:"}, false, 0);
						if (list.size() == 2) {
							FragmentKt.setFragmentResult(owner, "LEXICON_LOOKUP_NOTIFICATION", BundleKt.bundleOf(new Pair<>("lexiconnum", list.get(1))));
						}
					}
					else if (StringsKt.startsWith(url, "biblesearch:", true)) {
						List list = StringsKt.split(url, new String[]{"biblesearch:"}, false, 0);
						if (list.size() == 2) {
							// The search is deferred by 100 ms on the main looper instead of
							// running inside this callback, and the whole split list is handed to
							// the runnable.
							new Handler(Looper.getMainLooper()).postDelayed(new DispatchingRunnable(owner, list, 10), 100L);
						}
					}
				}
				return;
			}
		}
	}
}
