/*
 * Presents dictionary HTML in a WebView for the topic and dictionary held in the view model's
 * globals, next to a topic field, a dictionary button and next and previous buttons. onCreate gets
 * the view model, and onCreateView binds the views, configures the WebView and builds a horizontal
 * fling detector. onViewCreated then fills the widgets from globals, wires their listeners and
 * loads the page for the current topic. DictionaryWebViewClient sends http, https and data links
 * to an ACTION_VIEW intent, and for ref: and num: links it builds HTML that LoadVerseTask receives
 * on the main thread.
 */
package app.ui;

import android.content.ContentValues;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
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

import com.google.android.material.textfield.TextInputEditText;

import app.bible.BibleDatabase;
import app.bible2.DictionaryViewModel;
import app.common.LoadVerseTask;
import net.fennelia.fennelia.R;

import java.util.List;

public final class DictionaryFragment extends Fragment {

    /**
     * Assigned in onCreate; the fling callback built in onCreateView and onViewCreated both read
     * its globals.
     */
    public DictionaryViewModel viewModel;
    /**
     * These view fields are assigned in onCreateView and stay null before it runs; onViewCreated,
     * the fling callback and the state methods read them.
     */
    public ImageView searchImageView;
    public Button dictionaryButton;
    public TextInputEditText dictionaryEditText;
    public WebView webView;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public GestureDetector gestureDetector;

    public ContentValues contentValues = new ContentValues();

    /**
     * Checked in onPageFinished and cleared there after the scripts run, so a script set once runs
     * after just one page load.
     */
    public boolean hasPendingScript;

    public String pendingScript = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Width left for the dictionary button is the screen width in pixels minus 218 dp. On a
        // 1080 px screen at density 2.75 that is 1080 - 599.5 = 480.5, which the cast truncates to
        // 480. Resources.getSystem() gives the whole display's metrics, not this window's.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int maxWidth = (int)(dm.widthPixels - 218 * dm.density);
        Button dictionaryButton = this.dictionaryButton;
        if (dictionaryButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dictionaryButton");
            throw  null;
        }
        dictionaryButton.setMaxWidth(maxWidth);

        Button dictionaryButton2 = this.dictionaryButton;
        if (dictionaryButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dictionaryButton");
            throw  null;
        }
        dictionaryButton2.setText(viewModel.globals.currentDictionary.name);

        TextInputEditText dictionaryEditText = this.dictionaryEditText;
        if (dictionaryEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dictionaryEditText");
            throw  null;
        }
        dictionaryEditText.setText(viewModel.globals.dictionaryTopic);

        // GONE removes the buttons from layout entirely. The fling detector only acts when
        // showNavigation is false, so in that case swipes take the place of the hidden buttons.
        if (viewModel.globals.showNavigation) {
            ImageButton nextButton = this.nextButton;
            if (nextButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                throw  null;
            }
            nextButton.setVisibility(View.VISIBLE);
            ImageButton previousImageButton = this.previousButton;
            if (previousImageButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("previousButton");
                throw  null;
            }
            previousImageButton.setVisibility(View.VISIBLE);
        } else {
            ImageButton nextButton = this.nextButton;
            if (nextButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                throw  null;
            }
            nextButton.setVisibility(View.GONE);
            ImageButton previousButton = this.previousButton;
            if (previousButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("previousButton");
                throw  null;
            }
            previousButton.setVisibility(View.GONE);
        }

        ImageView searchImageView = this.searchImageView;
        if (searchImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchImageView");
            throw  null;
        }
        // Listener classes are shared across views: the search icon and next button use
        // FragmentClickListener with 0 and 1, and the dictionary and previous buttons use
        // NavigationClickListener with 0 and 1.
        searchImageView.setOnClickListener(new FragmentClickListener(this, 0));

        Button dictionaryButton3 = this.dictionaryButton;
        if (dictionaryButton3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dictionaryButton");
            throw  null;
        }
        dictionaryButton3.setOnClickListener(new NavigationClickListener(this, 0));

        TextInputEditText dictionaryEditText2 = this.dictionaryEditText;
        if (dictionaryEditText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dictionaryEditText");
            throw  null;
        }
        dictionaryEditText2.setOnEditorActionListener(new EditorActionHandler(this, view, 1));

        ImageButton nextButton2 = this.nextButton;
        if (nextButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nextButton");
            throw  null;
        }
        nextButton2.setOnClickListener(new FragmentClickListener(this, 1));

        ImageButton previousButton2 = this.previousButton;
        if (previousButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previousButton");
            throw  null;
        }
        previousButton2.setOnClickListener(new NavigationClickListener(this, 1));

        WebView dictionaryWebView = this.webView;
        if (dictionaryWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw  null;
        }
        dictionaryWebView.loadDataWithBaseURL("file:///android_asset/",
                viewModel.lookupDictionary(viewModel.globals.dictionaryTopic),
                "text/html",
                "utf-8",
                "");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on a first creation, so nothing is restored; otherwise the offset
        // that onSaveInstanceState stored under scrollY is applied.
        if (savedInstanceState != null) {
            webView.scrollTo(0, savedInstanceState.getInt("scrollY"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictionaryViewModel model = new ViewModelProvider(this).get(DictionaryViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "ViewModelProvider(this).\u2026entViewModel::class.java)");
        viewModel = model;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_dictionary, container, false);
        ImageView searchImageView = view.findViewById(R.id.dictionary_search_imageview);
        Intrinsics.checkNotNullExpressionValue(searchImageView, "view.findViewById(R.id.d\u2026tionary_search_imageview)");
        this.searchImageView = searchImageView;
        Button dictionaryButton = view.findViewById(R.id.dictionary_abbreviation_button);
        Intrinsics.checkNotNullExpressionValue(dictionaryButton, "view.findViewById(R.id.d\u2026nary_abbreviation_button)");
        this.dictionaryButton = dictionaryButton;
        TextInputEditText dictionaryEditText = view.findViewById(R.id.dictionary_subject_edittext);
        Intrinsics.checkNotNullExpressionValue(dictionaryEditText, "view.findViewById(R.id.d\u2026tionary_subject_edittext)");
        this.dictionaryEditText = dictionaryEditText;
        WebView dictionaryWebView = view.findViewById(R.id.dictionary_webview);
        Intrinsics.checkNotNullExpressionValue(dictionaryWebView, "view.findViewById(R.id.dictionary_webview)");
        this.webView = dictionaryWebView;
        // The client is set before any page loads, so link taps in the page reach
        // shouldOverrideUrlLoading.
        dictionaryWebView.setWebViewClient(new DictionaryWebViewClient());
        // Text zoom is fixed at 100 percent and zooming is turned off. JavaScript must stay
        // enabled for the evaluateJavascript calls in onPageFinished to run. The process-text
        // entries are removed from the text-selection menu.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_PROCESS_TEXT);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Intrinsics.checkNotNullParameter(e1, "e1");
                Intrinsics.checkNotNullParameter(e2, "e2");

                // With the buttons visible, flings fall back to SimpleOnGestureListener's default,
                // which returns false and triggers no navigation.
                if (viewModel.globals.showNavigation) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                float deltaX = e2.getX() - e1.getX();

                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                // reject flings that move too far vertically
                float deltaY = Math.abs(e1.getY() - e2.getY());
                // Thresholds are in physical units. A fling may move at most half an inch
                // vertically, since ydpi is pixels per inch. It needs at least 1000 dp per second
                // of horizontal speed and at least three quarters of an inch of horizontal travel.
                // At xdpi 400, a swipe must cover 300 px sideways.
                if (deltaY > (0.5 * dm.ydpi)) {
                    return false;
                }

                // check x-axis has fling velocity
                if (Math.abs(velocityX) < (1000 * dm.density)) {
                    return false;
                }

                // check x-axis is left to right enough
                if (Math.abs(deltaX) < (0.75 * dm.xdpi)) {
                    return false;
                }

                ImageButton button;
                // A rightward swipe, with positive deltaX, triggers previous and a leftward one
                // triggers next. callOnClick runs the button's listener even though the buttons
                // are GONE in this branch.
                if (deltaX > 0) {
                    button = previousButton;
                    if (button == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("previousButton");
                        throw  null;
                    }
                } else {
                    button = nextButton;
                    if (button == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                        throw  null;
                    }
                }

                button.callOnClick();
                return true;
            }
        });

        webView.setOnTouchListener(new TouchListener(this, 2));

        // The fling callback reads nextButton and previousButton only when a fling happens, which
        // is after these assignments.
        ImageButton nextButton = view.findViewById(R.id.dictionary_next_button);
        Intrinsics.checkNotNullExpressionValue(nextButton, "view.findViewById(R.id.dictionary_next_button)");
        this.nextButton = nextButton;
        ImageButton previousButton = view.findViewById(R.id.dictionary_previous_button);
        Intrinsics.checkNotNullExpressionValue(previousButton, "view.findViewById(R.id.dictionary_previous_button)");
        this.previousButton = previousButton;
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scrollY", webView.getScrollY());
    }

    /** Shows an entry page and the topic it found. */
    public void showEntry(String html) {
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
        // The field shows globals.dictionaryTopic as it is at the time of the call, not anything
        // read from html.
        dictionaryEditText.setText(viewModel.globals.dictionaryTopic);
    }

    public final class DictionaryWebViewClient extends WebViewClient {
        public static final int DEFAULT_FLAG = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A null request makes url null, and String.valueOf turns that into the four-character
            // text null. That text matches no prefix below, so it ends with no content and a true
            // return.
            Uri url = request != null ? request.getUrl() : null;
            String urlString = String.valueOf(url);
            if (urlString.length() == 0) {
                return false;
            }
            // Prefix tests ignore case. startActivity throws ActivityNotFoundException if no
            // installed app handles the intent.
            if (StringsKt.startsWith(urlString, "https:", true) || StringsKt.startsWith(urlString, "http:", true) || StringsKt.startsWith(urlString, "data:", true)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                startActivity(intent);
            } else {
                Ref.ObjectRef title = new Ref.ObjectRef<>();
                title.element = "";
                // title labels the loaded content: the current Bible's abbreviation for
                // ref: links, the STRONGS string for num: links, otherwise empty.
                if (StringsKt.startsWith(urlString, "ref:", true)) {
                    title.element = viewModel.globals.currentBible.name;
                } else if (StringsKt.startsWith(urlString, "num:", true)) {
                    title.element = requireContext().getString(R.string.STRONGS);
                }

                String content = "";
                if (urlString.length() != 0) {
                    if (StringsKt.startsWith(urlString, "ref:", true)) {
                        // The split is case-sensitive with no limit, so ref:John 3:16 gives two
                        // parts, an empty one and John 3:16. A URL containing ref: twice gives
                        // three parts. An upper-case REF: passes the prefix test but does not
                        // split. Both of these give no content.
                        List<String> parts = StringsKt.split(urlString, new String[]{"ref:"}, false, 0);
                        if (parts.size() == 2) {
                            content = BibleDatabase.buildPassageHtml(viewModel.utils, parts.get(1));
                        }
                    } else if (StringsKt.startsWith(urlString, "num:", true)) {
                        List<String> parts = StringsKt.split(urlString, new String[]{"num:"}, false, 0);
                        // Same shape as ref:, so num:123 gives the parts empty and 123, and the
                        // lexicon entry is looked up for 123.
                        if (parts.size() == 2) {
                            content = viewModel.utils.getLexiconEntry(parts.get(1));
                        }
                    }
                }
                // Empty content posts nothing, yet the method still returns true, so the WebView
                // stays on its current page.
                if (content.length() > 0) {
                    // Posting to the main looper runs LoadVerseTask on the UI thread after
                    // shouldOverrideUrlLoading has returned.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new LoadVerseTask(DictionaryFragment.this, content, title, 1));
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // pendingScript runs first, and then the page scrolls the parent of the element with
            // id search into view. If no such element exists, that script fails inside the page
            // and the null callback reports nothing back.
            if (hasPendingScript) {
                if (view != null) {
                    view.evaluateJavascript(pendingScript, null);
                }
                // The flag is cleared between the two scripts, so any later page load skips both.
                hasPendingScript = false;
                if (view != null) {
                    view.evaluateJavascript("document.getElementById('search').parentNode.scrollIntoView();", null);
                }
            }
            super.onPageFinished(view, url);
        }
    }
}
