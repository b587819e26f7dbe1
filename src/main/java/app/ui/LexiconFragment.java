/*
 * Shows lexicon entries in a WebView and keeps the abbreviation button and edit text in step with
 * the view model's globals. onCreate gets the view model and listens for lookup requests from
 * other fragments. onCreateView binds the widgets and a fling detector, and onViewCreated fills
 * them from globals.lexiconTopic, wires the listeners and loads the entry page. The inner
 * WebViewClient takes over every link: web and data links go to an outside viewer, ref: and num:
 * links become HTML handed to LoadVerseTask, and biblesearch: links are posted back as a fragment
 * result.
 */
package app.ui;

import android.content.ContentValues;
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
import android.widget.TextView;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.lifecycle.ViewModelProvider;

import app.bible.BibleDatabase;
import app.bible2.LexiconViewModel;
import app.common.LoadVerseTask;
import app.model.RecordDraft;

import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import net.fennelia.fennelia.R;

public final class LexiconFragment extends Fragment {
    public static final int DEFAULT_STATE = 0;
    public static final int DEFAULT_POSITION = 0;
    public LexiconViewModel viewModel;
    public Button lexiconButton;
    public TextInputEditText lexiconEditText;
    public WebView webView;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public GestureDetector gestureDetector;
    /**
     * Replaced by the settings parcel in showSearchResult and passed to buildSearchScript there.
     */
    public ContentValues values = new ContentValues();

    /**
     * Set only when pendingScript is non-empty. onPageFinished runs the script once and clears the
     * flag, so later page loads do not run it again.
     */
    public boolean hasPendingScript;
    public ImageView searchImageView;
    public String pendingScript = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lexicon, container, false);

        searchImageView = view.findViewById(R.id.lexicon_search_imageview);
        lexiconButton = view.findViewById(R.id.lexicon_abbreviation_button);
        lexiconEditText = view.findViewById(R.id.lexicon_strongs_edittext);
        webView = view.findViewById(R.id.lexicon_webview);
        webView.setWebViewClient(new LexiconWebViewClient());
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportZoom(false);
        // JavaScript must be on for the evaluateJavascript calls in onPageFinished to run the
        // search script and the scroll.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_PROCESS_TEXT);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //Note: velocityX is the horizontal velocity

                if (viewModel.globals.showNavigation)
                    return super.onFling(e1, e2, velocityX, velocityY);

                //This is the displacement
                float deltaDistance = e2.getX() - e1.getX();

                // Thresholds use system display metrics: vertical drift up to half an inch, speed
                // at least 1000 dp/s and travel at least 0.75 inch. For example, at density 2 and
                // xdpi 320 a fling needs at least 2000 px/s and 240 px.
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                double verticalMax = 0.5;
                float xMin = 1f;
                double horizontalMin = 0.75;

                if (Math.abs(e1.getY() - e2.getY()) > metrics.ydpi * verticalMax)
                    return false;

                if (Math.abs(velocityX) < xMin * metrics.density * 1000)
                    return false;

                //Positive deltaX equals horizontal movement to the right
                if (Math.abs(deltaDistance) < horizontalMin * metrics.xdpi)
                    return false;

                // A rightward swipe acts as previous and a leftward one as next. callOnClick runs
                // the button's listener even while the button is GONE.
                View view = (deltaDistance > 0) ? previousButton : nextButton;
                view.callOnClick();

                return true;
            }
        });
        webView.setOnTouchListener(new TouchListener(this, 3));

        // These are found after the detector is built, but onFling reads the fields only when a
        // fling happens, so by then they are set.
        nextButton = view.findViewById(R.id.lexicon_next_button);
        previousButton = view.findViewById(R.id.lexicon_previous_button);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment.
        viewModel = new ViewModelProvider(this).get(LexiconViewModel.class);
        // Other fragments send lookups under this key with the number in "lexiconnum"; a missing
        // or empty value is ignored.
        FragmentKt.setFragmentResultListener(this,"LEXICON_LOOKUP_NOTIFICATION",new Function2<String, Bundle, Unit>() {
            @Override
            public Unit invoke(String requestKey, Bundle result) {
                String lexiconStrongs = result.getString("lexiconnum");
                if (lexiconStrongs != null && lexiconStrongs.length() > 0) {
                    viewModel.openLexiconNumber(lexiconStrongs);
                    lexiconButton.setText(viewModel.getLexiconAbbreviation());
                    // The page and the edit text use globals.lexiconTopic as left by
                    // openLexiconNumber, not the raw string from the bundle.
                    webView.loadDataWithBaseURL("file:///android_asset/", viewModel.lookupStrongs(viewModel.globals.lexiconTopic), "text/html", "utf-8", "");
                    lexiconEditText.setText(viewModel.globals.lexiconTopic);
                    // After the entry is shown, listeners of CHANGE_TAB_NOTIFICATION are asked to
                    // switch to tab position 3.
                    FragmentKt.setFragmentResult(LexiconFragment.this,"CHANGE_TAB_NOTIFICATION",BundleKt.bundleOf(new Pair<>("tabPosition",3)));
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The button may use the screen width less 178 dp. For example, 1080 px at density 3 gives
        // 1080 − 534 = 546 px.
        final int maxWidth = (int)(metrics.widthPixels - (178 * metrics.density));
        lexiconButton.setMaxWidth(maxWidth);
        lexiconButton.setText(viewModel.getLexiconAbbreviation());
        lexiconEditText.setText(viewModel.globals.lexiconTopic);

        // Visibility follows the same showNavigation flag that the fling detector checks.
        if (viewModel.globals.showNavigation) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }

        searchImageView.setOnClickListener(new SearchOrLexiconClickListener(this, 0));

        lexiconButton.setOnClickListener(new ButtonClickListener(this, 0));

        lexiconEditText.setOnEditorActionListener(new EditorActionHandler(this, view, 2));

        nextButton.setOnClickListener(new SearchOrLexiconClickListener(this, 1));

        previousButton.setOnClickListener(new ButtonClickListener(this, 1));

        // The first page comes from the current topic. Later lookups and showSearchResult replace
        // it.
        webView.loadDataWithBaseURL("file:///android_asset/", viewModel.lookupStrongs(viewModel.globals.lexiconTopic), "text/html", "utf-8", "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Only the vertical offset is kept, and onActivityCreated restores it.
        outState.putInt("scrollY",webView.getScrollY());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // On first creation the bundle is null and the page stays at the top.
        if(savedInstanceState!=null)
            webView.scrollTo(0,savedInstanceState.getInt("scrollY"));
    }

    /** Shows a search hit (SEARCH_RESULT_KEY {record, settings}) with the search terms highlighted. */
    public void showSearchResult(Bundle result) {
        RecordDraft record = result.getParcelable("record");
        values = result.getParcelable("settings");
        // The script is stored rather than run now because the page has not loaded yet;
        // onPageFinished applies it once loading ends.
        pendingScript = viewModel.utils.buildSearchScript(values, "");
        hasPendingScript = pendingScript.length() > 0;
        // The entry is found by the "rowid" in the record's values.
        webView.loadDataWithBaseURL("file:///android_asset/", viewModel.utils.loadLexiconEntry(record.values.getAsInteger("rowid")),
                "text/html", "utf-8", "");
        // The edit text shows globals.lexiconTopic, not a value taken from the record.
        lexiconEditText.setText(viewModel.globals.lexiconTopic);
    }

    public final class LexiconWebViewClient extends WebViewClient{
        public static final int DEFAULT_FLAG = 0;

        @Override
        public void onPageFinished(WebView view, String url) {

            // The flag is cleared even when view is null, so the script is dropped rather than
            // kept for a later load. Scrolling to the parent of the element with id search happens
            // after the script has run.
            if(hasPendingScript) {
                if(view!=null)
                    view.evaluateJavascript(pendingScript,null);
                hasPendingScript = false;
                if(view!=null)
                    view.evaluateJavascript("document.getElementById('search').parentNode.scrollIntoView();",null);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // A null request becomes the text "null". It matches no prefix below, so the method
            // ends by returning true.
            String url = String.valueOf((request != null) ? request.getUrl() : null);
            if (url.length() == 0)
                return false;

            // http, https and data links, matched without regard to case, open in an outside
            // ACTION_VIEW activity and never load in this WebView.
            if (StringsKt.startsWith(url, "https:", true) || StringsKt.startsWith(url, "http:", true) || StringsKt.startsWith(url, "data:", true)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // The title is wrapped in a Kotlin ObjectRef holder for LoadVerseTask. It is the
            // Bible's name for ref: links, the Strong's label for num: links, and empty otherwise.
            Ref.ObjectRef<String> title = new Ref.ObjectRef<>();
            title.element = "";
            if (StringsKt.startsWith(url, "ref:", true))
                title.element = viewModel.globals.currentBible.name;
            else if (StringsKt.startsWith(url, "num:", true)) {
                title.element = requireContext().getString(R.string.STRONGS);
            } else if (StringsKt.startsWith(url, "biblesearch:", true)) {

                // Split is case-sensitive although the prefix test is not. "biblesearch:love"
                // gives ["", "love"] and is sent, but "BibleSearch:love" gives one element and
                // nothing is sent.
                List<String> list = StringsKt.split(url, new String[]{"biblesearch:"}, false, 0);
                if (list.size() == 2) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posted 100 ms later on the main looper, so the result is delivered after
                    // this callback has returned.
                    handler.postDelayed(() -> FragmentKt.setFragmentResult(LexiconFragment.this, "BIBLE_SEARCH_NOTIFICATION", BundleKt.bundleOf(new Pair<>("biblesearch", list.get(1)))), 100L);
                }
            }

            // biblesearch: and other links leave html empty, so no LoadVerseTask is posted for
            // them.
            String html = "";
            if (url.length() > 0) {
                List<String> list;
                if (StringsKt.startsWith(url, "ref:", true)) {
                    list = StringsKt.split(url, new String[]{"ref:"}, false, 0);
                    if (list.size() == 2)
                        html = BibleDatabase.buildPassageHtml(viewModel.utils, list.get(1));
                } else if (StringsKt.startsWith(url, "num:", true)) {
                    list = StringsKt.split(url, new String[]{"num:"}, false, 0);
                    if (list.size() == 2)
                        html = viewModel.utils.getLexiconEntry(list.get(1));
                }
            }

            if (html.length() > 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting runs the task after this method returns, together with the title holder
                // and the value 2.
                handler.post(new LoadVerseTask(LexiconFragment.this, html, title, 2));
            }
            // Returning true for every remaining link keeps the WebView from ever navigating away
            // from the loaded entry itself.
            return true;
        }
    }
}
