/*
 * Shared steps for the tab tests. Every action ends by idling the main looper, so the app's posted
 * work has run before the caller reads a page or a field. follow also idles 200 ms of looper time
 * so that delayed posts run too. Pages are read from the WebView shadow's last
 * loadDataWithBaseURL, and links are followed by calling the WebViewClient the page installed.
 * fling builds a three-event swipe, and pick scans the volume picker's rows by abbreviation.
 */
package net.fennelia.fennelia;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the tab tests share: selecting a tab, reading a page, typing, following links, picking. */
final class Tabs {
  private Tabs() {
  }

  /**
   * Selects through the TabLayout as a tap would, so the tab listener switches the page. getTabAt
   * gives null for a position past the last tab, and the call then throws.
   */
  static void select(MainActivity activity, int position) {
    ((TabLayout) activity.findViewById(R.id.main_tab_layout)).getTabAt(position).select();
    ShadowLooper.idleMainLooper();
  }

  static int selected(MainActivity activity) {
    // Returns -1 when no tab is selected.
    return ((TabLayout) activity.findViewById(R.id.main_tab_layout)).getSelectedTabPosition();
  }

  /** The HTML last loaded into a WebView (Robolectric's WebView draws nothing). */
  static String page(MainActivity activity, int webView) {
    // Throws a NullPointerException if the WebView has loaded no data yet, because the shadow then
    // gives null.
    return Shadows.shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().data;
  }

  static String text(MainActivity activity, int view) {
    return ((TextView) activity.findViewById(view)).getText().toString();
  }

  /** Types into a field and presses the keyboard's action key. */
  static void type(MainActivity activity, int field, String text) {
    TextView editText = activity.findViewById(field);
    editText.setText(text);
    // Always sends IME_ACTION_SEARCH whatever the field's imeOptions are, so this only works for
    // fields whose editor-action listener accepts that action.
    editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    ShadowLooper.idleMainLooper();
  }

  /** Taps a link in a page: the page's WebViewClient decides, then the posted work runs. */
  static void follow(MainActivity activity, int webView, String url) {
    WebView view = activity.findViewById(webView);
    // A minimal request for the main frame, with a gesture and no redirect, which is how a user's
    // tap on a link reaches shouldOverrideUrlLoading.
    WebResourceRequest request = new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
    // The handled flag is ignored here. Callers check the effects instead.
    Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    // Advances the looper clock 200 ms, so work posted with a delay of up to 200 ms also runs.
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
  }

  /** Swipes across a page from right to left (next) or left to right (previous). */
  static void fling(MainActivity activity, int webView, boolean next) {
    View view = activity.findViewById(webView);
    // Coordinates are in view pixels. Next swipes x from 300 to 50 and previous from 50 to 300,
    // both at y 200, passing the midpoint 175.
    float from = next ? 300 : 50;
    float to = next ? 50 : 300;
    long t = android.os.SystemClock.uptimeMillis();
    // The events are 20 ms apart, so the swipe covers 250 pixels in 40 ms. That speed is what a
    // gesture detector measures when deciding on a fling.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
    ShadowLooper.idleMainLooper();
  }

  /** Taps the picker's row of a volume (the picker opened by a tab's abbreviation button). */
  static void pick(MainActivity activity, String name) {
    // The loop covers every adapter position, but only rows laid out within the 1600-pixel height
    // have holders. A row beyond that gives null, and the lookup throws.
    RecyclerView list = Screens.layout(activity.findViewById(R.id.volume_recyclerview));
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      View row = list.findViewHolderForAdapterPosition(i).itemView;
      // The abbreviation must match exactly, case included. The first matching row is clicked.
      if (((TextView) row.findViewById(R.id.volume_abbreviation_textview)).getText().toString().equals(name)) {
        row.performClick();
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    // Reached only after every row has been checked without a match.
    throw new AssertionError("no volume " + name);
  }
}
