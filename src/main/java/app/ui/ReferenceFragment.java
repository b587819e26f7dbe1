/*
 * Shows one chapter of the reference text as HTML in a WebView, with a book button, a chapter
 * button, and paging by arrow buttons or by swipe. A swipe pages by calling the arrow buttons' own
 * click handlers. onCreateView configures the WebView and a fling detector. onViewCreated sizes
 * and wires the buttons and loads the chapter the view model resolves from
 * globals.referenceChapter. ReferenceWebViewClient turns "ref:" and "num:" links into HTML for a
 * LoadVerseTask and sends http, https and data URLs out through an ACTION_VIEW intent. The
 * WebView's vertical scroll offset is saved and restored under "scrollY".
 */
package app.ui;

import android.content.ContentValues;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.bible.BibleDatabase;
import app.bible2.ChapterLookupViewModel;
import app.common.LoadVerseTask;

import net.fennelia.fennelia.R;

import java.util.List;

public final class ReferenceFragment extends Fragment {
    public static final int DEFAULT_FLAG = 0;
    public ImageView searchImageView;
    public Button referenceButton;
    public Button chapterButton;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public GestureDetector gestureDetector;
    public WebView webView;
    public ChapterLookupViewModel viewModel;
    /**
     * Read and cleared by ReferenceWebViewClient.onPageFinished, which runs searchScript and the
     * scroll only once the page has loaded.
     */
    public boolean pendingSearchScroll;
    public ContentValues pageExtras = new ContentValues();
    public String searchScript = "";

    // View lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(ChapterLookupViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_reference, viewGroup, false);
        this.searchImageView = view.findViewById(R.id.reference_search_imageview);
        this.referenceButton = view.findViewById(R.id.reference_abbreviation_button);
        this.chapterButton = view.findViewById(R.id.reference_chapter_button);
        this.webView = view.findViewById(R.id.reference_webview);
        this.webView.setWebViewClient(new ReferenceWebViewClient());
        // A fixed 100 percent text zoom with zoom support off keeps the HTML at its authored size.
        this.webView.getSettings().setTextZoom(100);
        this.webView.getSettings().setSupportZoom(false);
        // JavaScript must be on for the scripts that onPageFinished passes to evaluateJavascript.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_PROCESS_TEXT);
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                View button;
                ChapterLookupViewModel viewModel = ReferenceFragment.this.viewModel;
                // With showNavigation on, the arrow buttons are visible and swipes do not page. The
                // gesture falls through to the default handling.
                if (viewModel.globals.showNavigation) {
                    return super.onFling(motionEvent, motionEvent2, velocityX, velocityY);
                }
                // Resources.getSystem() gives the screen's metrics, so the thresholds below are
                // physical: ydpi and xdpi are pixels per inch, and density converts dp to pixels.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                float distanceX = motionEvent2.getX() - motionEvent.getX();
                // A fast, mostly horizontal swipe acts like the previous or next button
                double factor = 0.5;
                // Worked numbers at xdpi = ydpi = 320 and density 2: vertical drift may be at most
                // 160 px, speed must reach 2000 px/s, and horizontal travel must be at least 240
                // px.
                if (Math.abs(motionEvent.getY() - motionEvent2.getY()) <= displayMetrics.ydpi * factor) {
                    if (Math.abs(velocityX) >= displayMetrics.density * 1000.0f) {
                        factor = 0.75;
                        if (Math.abs(distanceX) >= displayMetrics.xdpi * factor) {
                            // A positive distanceX means the finger moved right, which pages back.
                            if (distanceX > 0.0f) {
                                button = ReferenceFragment.this.previousButton;
                            } else {
                                button = ReferenceFragment.this.nextButton;
                            }
                            button.callOnClick();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        this.webView.setOnTouchListener(new GestureTouchListener(this, 1));
        // The fling handler reads these fields only when a fling happens, and by then this method
        // has set them.
        this.nextButton = view.findViewById(R.id.reference_next_button);
        this.previousButton = view.findViewById(R.id.reference_previous_button);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Subtracts 66 dp from the screen width and halves the rest. For example, 1080 px at
        // density 3 gives (1080 - 198) / 2 = 441 px per button.
        float paddingPixel = 66 * displayMetrics.density;
        int widthPixels = displayMetrics.widthPixels;
        int buttonWidth = (int) ((widthPixels - paddingPixel) / 2);
        this.referenceButton.setMaxWidth(buttonWidth);
        // The chapter button gets a fixed width (min equals max), while the reference button only
        // gets an upper bound.
        this.chapterButton.setMinWidth(buttonWidth);
        this.chapterButton.setMaxWidth(buttonWidth);
        this.referenceButton.setText(this.viewModel.globals.currentReferenceBook.name);
        if (this.viewModel.globals.showNavigation) {
            // The arrows show only when showNavigation is on, which is exactly when swipe paging is
            // off.
            this.nextButton.setVisibility(View.VISIBLE);
            this.previousButton.setVisibility(View.VISIBLE);
        } else {
            this.nextButton.setVisibility(View.GONE);
            this.previousButton.setVisibility(View.GONE);
        }
        this.searchImageView.setOnClickListener(new FragmentClickListener(this, 0));
        this.referenceButton.setOnClickListener(new NavigationClickListener(this, 0));
        this.chapterButton.setOnClickListener(new NavigationClickListener(this, 9));
        this.nextButton.setOnClickListener(new FragmentClickListener(this, 1));
        this.previousButton.setOnClickListener(new NavigationClickListener(this, 1));
        ChapterLookupViewModel viewModel = this.viewModel;
        String referenceChapter = viewModel.globals.referenceChapter;
        this.webView.loadDataWithBaseURL("file:///android_asset/", viewModel.resolveChapter(referenceChapter), "text/html", "utf-8", "");
        // resolveChapter fills referenceChapter on a first start, so the chapter button is set after it.
        this.chapterButton.setText(this.viewModel.globals.referenceChapter);
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        if (bundle != null) {
            // bundle is null on a first creation, so the saved offset is applied only when state
            // is restored.
            this.webView.scrollTo(0, bundle.getInt("scrollY"));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored under the same "scrollY" key that onViewStateRestored reads.
        bundle.putInt("scrollY", this.webView.getScrollY());
    }

    public final class ReferenceWebViewClient extends WebViewClient {
        public static final int DEFAULT_FLAG = 0;
        @Override
        public final void onPageFinished(WebView webView, String url) {
            if (ReferenceFragment.this.pendingSearchScroll) {
                if (webView != null) {
                    webView.evaluateJavascript(ReferenceFragment.this.searchScript, null);
                }
                // Cleared here so that later page loads, such as another chapter, do not run the
                // search steps again.
                ReferenceFragment.this.pendingSearchScroll = false;
                if (webView != null) {
                    webView.evaluateJavascript("document.getElementById('search').parentNode.scrollIntoView();", null);
                }
            }
            super.onPageFinished(webView, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // A null request becomes the text "null", which is not empty and matches no prefix, so
            // it is consumed with true and nothing is shown.
            String url = String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null);
            boolean hasUrl = true;
            if (url.length() == 0) {
                hasUrl = false;
            }
            // Returning false lets the WebView handle an empty URL itself.
            if (!hasUrl) {
                return false;
            }
            boolean ignoreCase = true;
            // Prefixes are compared ignoring case. Anything other than http, https or data is
            // treated as an in-app link and never reaches the intent below.
            if (!StringsKt.startsWith(url, "https:", ignoreCase) && !StringsKt.startsWith(url, "http:", ignoreCase) && !StringsKt.startsWith(url, "data:", ignoreCase)) {
                // Internal links: "ref:" shows a passage, "num:" a Strong's entry
                Ref.ObjectRef title = new Ref.ObjectRef<>();
                title.element = "";
                if (StringsKt.startsWith(url, "ref:", ignoreCase)) {
                    ChapterLookupViewModel viewModel = ReferenceFragment.this.viewModel;
                    title.element = viewModel.globals.currentBible.name;
                } else if (StringsKt.startsWith(url, "num:", ignoreCase)) {
                    title.element = ReferenceFragment.this.requireContext().getString(R.string.STRONGS);
                }
                ChapterLookupViewModel viewModel = ReferenceFragment.this.viewModel;
                String html = "";
                if (!(url.length() == 0)) {
                    if (StringsKt.startsWith(url, "ref:", ignoreCase)) {
                        // split is case-sensitive although the prefix test is not. So "REF:..."
                        // yields one part and no HTML. "ref:John 3:16" yields ["", "John 3:16"],
                        // and a second "ref:" in the URL yields three parts and is ignored too.
                        List list = StringsKt.split(url, new String[]{"ref:"}, false, 0);
                        if (list.size() == 2) {
                            html = BibleDatabase.buildPassageHtml(viewModel.utilities, (String) list.get(1));
                        }
                    } else if (StringsKt.startsWith(url, "num:", ignoreCase)) {
                        List list = StringsKt.split(url, new String[]{"num:"}, false, 0);
                        if (list.size() == 2) {
                            html = viewModel.utilities.getLexiconEntry((String) list.get(1));
                        }
                    }
                }
                // Even with empty HTML the method returns true, so the WebView never navigates to
                // the raw link. Posting to the main looper runs the task after this callback has
                // returned.
                if (html.length() > 0) {
                    new Handler(Looper.getMainLooper()).post(new LoadVerseTask(ReferenceFragment.this, html, title, 4));
                }
                return true;
            }
            // These URLs open in whichever activity handles ACTION_VIEW for them, and returning
            // true keeps the WebView from loading them itself.
            ReferenceFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
    }

    /** Shows a chapter by its title; an empty title shows the first chapter. */
    public void showChapter(String title) {
        // Needs the view to exist, because webView and chapterButton are set only in onCreateView.
        // The button reads referenceChapter after resolveChapter for the same reason as in
        // onViewCreated.
        webView.loadDataWithBaseURL("file:///android_asset/", viewModel.resolveChapter(title), "text/html", "utf-8", "");
        chapterButton.setText(viewModel.globals.referenceChapter);
    }
}
