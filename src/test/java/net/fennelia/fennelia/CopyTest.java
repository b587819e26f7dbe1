/*
 * Drives the copy screen under Robolectric: a reference typed into its field is rendered into a
 * preview WebView, and the test plays the WebView engine's part so that the screen's copy reaches
 * the clipboard. The one test runs a single activity through four checks in order: a passage in
 * the first format, the same passage in the second, the first format with the title switch on, and
 * a whole numbered book. Each check is read back through copied, which must run after every change
 * so that the screen has rendered the new preview.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import app.bible.BibleDatabase;

import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CopyTest {
  @Test
  public void typedPassageReachesTheClipboardInTwoFormats() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity a = c.get();
      Screens.open(a, R.id.menu_copy);
      // the WebView engine's part: each page load ends in the client's onPageFinished
      shadowOf((WebView) a.findViewById(R.id.copy_preview_webview)).performSuccessfulPageLoadClientCallbacks();
      TextInputEditText reference = a.findViewById(R.id.copy_reference_edittext);
      reference.setText("John 3:16-17");
      // The done action submits the reference. copied then idles the looper so that the resulting
      // render has run.
      reference.onEditorAction(EditorInfo.IME_ACTION_DONE);
      String style1 = copied(a);
      assertTrue(style1, style1.contains("For God so loved the world"));
      assertTrue(style1, style1.contains("might be saved"));

      a.findViewById(R.id.copy_format2_button).performClick();
      String style2 = copied(a);
      assertTrue(style2, style2.contains("For God so loved the world"));
      // The two formats must differ in the copied text itself, not only both hold the verse words.
      assertNotEquals(style1, style2);

      // The asserts below expect getBookName's form of book 43 in the title and never
      // getBookName2's form.
      String abbreviation = BibleDatabase.instance.getBookName(43);
      String name = BibleDatabase.instance.getBookName2(43);
      // The test returns to the first format before turning the title on, so the title check is
      // made against format one.
      a.findViewById(R.id.copy_format1_button).performClick();
      ((SwitchCompat) a.findViewById(R.id.copy_title_switch)).setChecked(true);
      String abbreviated = copied(a);
      assertTrue(abbreviated, abbreviated.contains(abbreviation + " 3:16"));
      assertFalse(abbreviated, abbreviated.contains(name + " 3:16"));

      reference.setText("1 Corinthians");  // a numbered book's name alone: the whole book
      reference.onEditorAction(EditorInfo.IME_ACTION_DONE);
      String book = copied(a);
      assertTrue(book, book.contains("Paul, called to be an apostle"));
    }
  }

  /** The page has loaded and the screen asked for its body: the engine answers with it. */
  private static String copied(MainActivity a) {
    ShadowLooper.idleMainLooper();
    ShadowWebView preview = shadowOf((WebView) a.findViewById(R.id.copy_preview_webview));
    String page = preview.getLastLoadDataWithBaseURL().data;
    // This cuts the inner HTML out of the loaded page, from just after the '>' that closes the
    // opening body tag up to the last closing body tag. A page with no closing body tag makes
    // substring throw.
    String body = page.substring(page.indexOf('>', page.indexOf("<body")) + 1, page.lastIndexOf("</body>"));
    // JSONObject.quote turns the body into a quoted JSON string, the form evaluateJavascript hands
    // its callback. The clipboard is read only after this answer is given.
    preview.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(body));
    ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
    // Only the first item of the primary clip is read. The call throws if nothing has been copied
    // yet.
    return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
  }
}
