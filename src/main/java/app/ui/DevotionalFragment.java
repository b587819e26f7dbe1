/*
 * Shows a devotional's daily page in a WebView and routes link taps itself: web and data links
 * open in another app, while ref: and num: links show a passage or a lexicon entry in a popup. A
 * horizontal fling loads the page one day before or after globals.today, and showDay never changes
 * today. setDevotional switches devotionals and reloads. Pages load with the asset folder as base
 * url, and a pending script runs once after the next page finishes.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.time.LocalDate;

import kotlin.jvm.internal.Ref;

import app.bible.BibleDatabase;
import app.bible2.DailyVerseViewModel;
import app.common.LoadVerseTask;
import app.model.FileHeader;
import net.fennelia.fennelia.R;

/**
 * The devotional tab: today's reading of the current devotional (currentDevotional); a fling moves a day
 * back or forward; the volume button picks a devotional and the search icon searches it.
 */
public final class DevotionalFragment extends Fragment {
    public DailyVerseViewModel viewModel;
    public WebView webView;
    public Button devotionalButton;
    public GestureDetector gestureDetector;
    public ContentValues contentValues = new ContentValues();
    /** The search highlight script run once the next page has loaded. */
    public String pendingScript = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(DailyVerseViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devotional, container, false);
        webView = view.findViewById(R.id.devotional_webview);
        devotionalButton = view.findViewById(R.id.devotional_abbreviation_button);
        // Text zoom is fixed at 100 percent, and JavaScript is enabled so that the pending script
        // can run.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every branch returns true, so the WebView never navigates away from the loaded
                // page on its own.
                String url = String.valueOf(request.getUrl());
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("data:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // ref: shows the passage and num: the Strong's entry in a popup, as on the other tabs.
                Ref.ObjectRef title = new Ref.ObjectRef<>();
                String html = "";
                if (url.startsWith("ref:")) {
                    title.element = viewModel.globals.currentBible.name;
                    html = BibleDatabase.buildPassageHtml(viewModel.utils, url.substring(4));
                } else if (url.startsWith("num:")) {
                    title.element = getString(R.string.STRONGS);
                    html = viewModel.utils.getLexiconEntry(url.substring(4));
                }
                // An empty result, or a scheme other than ref: and num:, shows nothing.
                if (html.length() > 0) {
                    // The popup is posted to run after this callback returns, on the main looper.
                    new Handler(Looper.getMainLooper()).post(new LoadVerseTask(DevotionalFragment.this, html, title, 5));
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script is cleared after one run, so later loads, such as a fling to another
                // day, do not repeat it.
                if (pendingScript.length() > 0) {
                    view.evaluateJavascript(pendingScript, null);
                    pendingScript = "";
                }
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // With no down event there is no distance to measure, so the gesture is left
                // unhandled.
                if (e1 == null) return false;
                float x = e2.getX() - e1.getX();
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                // A fling counts only if it drifts less than half an inch vertically, moves faster
                // than 1000 dp per second and covers at least three quarters of an inch across. On
                // a 160 dpi screen with density 1, that means under 80 px of drift, 1000 px/s and
                // 120 px across.
                if (Math.abs(e1.getY() - e2.getY()) > metrics.ydpi * 0.5) return false;
                if (Math.abs(velocityX) < metrics.density * 1000) return false;
                if (Math.abs(x) < metrics.xdpi * 0.75) return false;
                // A rightward fling (x > 0) goes back a day and a leftward one goes forward,
                // always counted from globals.today.
                showDay(viewModel.globals.today.plusDays(x > 0 ? -1 : 1));
                return true;
            }
        });
        webView.setOnTouchListener(new TouchListener(this, 1));
        devotionalButton.setOnClickListener(new ActionClickListener(this, 2));
        view.findViewById(R.id.devotional_search_imageview).setOnClickListener(new FragmentClickListener(this, 0));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        devotionalButton.setText(viewModel.globals.currentDevotional.name);
        // The first page comes from the view model's today html, not from showDay.
        webView.loadDataWithBaseURL("file:///android_asset/", viewModel.getTodayHtml(), "text/html", "utf-8", "");
    }

    /** Shows the reading of a day; the day becomes today's page only where the devotional has one. */
    public void showDay(LocalDate day) {
        // Only month and day are passed, so the year of the given day plays no part in which page
        // loads.
        webView.loadDataWithBaseURL("file:///android_asset/", BibleDatabase.getDevotional(viewModel.utils, day.getMonthValue(), day.getDayOfMonth()),
                "text/html", "utf-8", "");
    }

    /** Makes the picked devotional current and shows its reading for the same day. */
    public void setDevotional(String abbreviation) {
        FileHeader devotional = viewModel.utils.findDevotional(abbreviation);
        // A header whose type is 1 is ignored, and the current devotional and page stay as they
        // were.
        if (devotional.type == 1) return;
        viewModel.globals.setCurrentDevotional(devotional);
        devotionalButton.setText(devotional.name);
        // The new devotional opens on globals.today, whatever day was on screen before.
        showDay(viewModel.globals.today);
    }
}
