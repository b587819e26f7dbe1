/*
 * Opens the link popup directly through MainActivity.showScreen and checks what each kind of link
 * does. follow() calls the popup's WebViewClient as a tap would and returns whether it handled the
 * URL. A web link must start an ACTION_VIEW intent and send no result. Any other link must post
 * its URL under TOOLTIP_RESULT_KEY, close the popup and leave the main fragment shown.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.ui.TooltipFragment;

/** The link popup: web links open outside the app, other links go back to the screen that opened it. */
@RunWith(RobolectricTestRunner.class)
public class TooltipTest {

  /**
   * Unlike Tabs.follow, this returns shouldOverrideUrlLoading's answer, and it idles the looper
   * without advancing the clock.
   */
  private static boolean follow(WebView webView, String url) {
    WebResourceRequest request = new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
    boolean handled = Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    ShadowLooper.idleMainLooper();
    return handled;
  }

  @Test
  public void webLinksOpenOutsideAndOtherLinksComeBack() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      FragmentManager fm = activity.getSupportFragmentManager();
      Fragment main = fm.getFragments().get(0);
      // A one-element array lets the lambda store the result, since a lambda can only capture
      // effectively final locals. It stays null until a result arrives.
      Bundle[] returned = new Bundle[1];
      // With the activity as lifecycle owner, the listener receives results only while the
      // activity is at least started, which it is after setup().
      fm.setFragmentResultListener(TooltipFragment.TOOLTIP_RESULT_KEY, activity, (key, result) -> returned[0] = result);
      // opened as DispatchingRunnable case 9 opens it
      String html = "<p>For God so loved the world</p><a href=\"ref:John.3.17\">John 3:17</a>";
      // The popup gets the raw HTML and a title. The checks below show that it puts the title in
      // tooltip_textview and loads the HTML unchanged.
      MainActivity.showScreen(fm, TooltipFragment.Companion.newInstance(html, "John 3:16"));
      ShadowLooper.idleMainLooper();
      WebView webView = activity.findViewById(R.id.tooltip_webview);
      assertEquals("John 3:16", ((TextView) activity.findViewById(R.id.tooltip_textview)).getText().toString());
      assertEquals(html, Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data);

      // true means the popup handled the web link itself, so the WebView does not navigate to it.
      assertTrue(follow(webView, "https://example.org/page"));
      // getNextStartedActivity takes the intent off the shadow's queue, so the null check at the
      // end sees only intents started after this one.
      Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, opened.getAction());
      assertEquals("https://example.org/page", opened.getDataString());
      assertNull(returned[0]);

      assertTrue(follow(webView, "ref:John.3.17"));
      assertEquals("ref:John.3.17", returned[0].getString(TooltipFragment.URL_KEY));
      // The popup's WebView is no longer among the activity's views, which means the popup was
      // removed.
      assertNull(activity.findViewById(R.id.tooltip_webview));
      assertFalse(main.isHidden());
      assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
  }
}
