/*
 * Runs searches from the search buttons of the Bible, commentary, dictionary and devotional tabs.
 * Each search is checked by the result line, the hit list kept in AppSettings.bibleResults and the
 * page that a tapped hit loads. search() fills the terms and sends IME_ACTION_SEARCH as the
 * keyboard would, then reads the result line. The expected counts depend on the module data
 * present after the restart in @Before. The scope buttons (phrase, all, NT) are clicked before the
 * search they affect.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.bible.AppSettings;
import app.model.RecordDraft;
import app.ui.BibleFragment;
import app.ui.CommentaryFragment;
import app.ui.DictionaryFragment;
import app.ui.MainFragment;

/** Search from each tab's search button: the form runs the search, a tapped hit opens in the tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
  @Before
  public void start() {
    // A fresh AppSettings, database and EventBus for each test, so bibleResults left by one test
    // can't reach the next.
    Screens.restart();
  }

  /** Types the terms and presses the keyboard's search key. */
  private static String search(MainActivity activity, String terms) {
    EditText field = activity.findViewById(R.id.search_terms_edittext);
    field.setText(terms);
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    ShadowLooper.idleMainLooper();
    // Returns the result line exactly as shown, so callers compare its full wording, for example
    // "1 comments found, 1 matches".
    return ((TextView) activity.findViewById(R.id.search_results_textview)).getText().toString();
  }

  private static List<String> paths(List<RecordDraft> hits) {
    List<String> paths = new ArrayList<>();
    for (RecordDraft hit : hits) paths.add(hit.path);
    return paths;
  }

  private static String page(MainActivity activity, int webView) {
    // The shadow records the last loadDataWithBaseURL call, and its data is the page's HTML. If
    // nothing has been loaded the shadow gives null, and this throws.
    return Shadows.shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().data;
  }

  private static void tapFirstHit(MainActivity activity) {
    Screens.tap(activity.findViewById(R.id.search_recyclerview), 0);
  }

  @Test
  public void bibleSearchAllWordsPhraseNewTestamentAndHit() {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      Screens.click(activity, R.id.bible_search_button);
      assertEquals("verses found", search(activity, "")); // no terms: nothing runs, no message
      assertEquals(0, AppSettings.instance.bibleResults.size());

      // A verse counts once however many terms it matches, while matches counts every occurrence:
      // 16 verses hold 38. The first four paths show that hits come in book order.
      assertEquals("16 verses found, 38 matches", search(activity, "light darkness"));
      assertEquals(List.of("Genesis 1:4 (KJV)", "Genesis 1:5 (KJV)", "Genesis 1:18 (KJV)", "Exodus 14:20 (KJV)"),
          paths(AppSettings.instance.bibleResults).subList(0, 4));
      // Phrase mode needs the words together and in order. Of the verses above, only Genesis 1:4
      // and 1:18 contain "light from the darkness".
      Screens.click(activity, R.id.search_phrase_button);
      assertEquals("2 verses found, 2 matches", search(activity, "light from the darkness"));
      assertEquals(List.of("Genesis 1:4 (KJV)", "Genesis 1:18 (KJV)"), paths(AppSettings.instance.bibleResults));
      // Leaves phrase mode and limits the scope to the New Testament. The same two words now give
      // 5 verses, starting at Luke 1:79.
      Screens.click(activity, R.id.search_all_button);
      Screens.click(activity, R.id.search_nt_button);
      assertEquals("5 verses found, 12 matches", search(activity, "light darkness"));
      assertEquals(List.of("Luke 1:79 (KJV)", "John 1:5 (KJV)", "John 3:19 (KJV)", "Romans 2:19 (KJV)", "1 Corinthians 4:5 (KJV)"),
          paths(AppSettings.instance.bibleResults));

      // Position 2 is John 3:19. Tapping it shows the Bible tab and sets the current verse to 19.
      Screens.tap(activity.findViewById(R.id.search_recyclerview), 2);
      // The Bible tab's fragment is reached through the first fragment, a MainFragment that holds
      // each tab's fragment in a field.
      BibleFragment bible = (BibleFragment) ((MainFragment) activity.getSupportFragmentManager().getFragments().get(0)).bibleFragment;
      assertTrue(bible.isVisible());
      assertEquals(19, AppSettings.instance.verse);
      // Verse anchors use ids of the form book_chapter_verse, so John 3:19 is 43_3_19.
      assertTrue(page(activity, R.id.bible_webview).contains("id=\"43_3_19\""));
      // Each term is wrapped in word boundaries and the terms are joined with |. The backslashes
      // are doubled once for the Java literal and once for the JavaScript string, so the page's
      // regex receives \b.
      String script = "highlightSearchResults('43_3_19', 'search', '\\\\blight\\\\b|\\\\bdarkness\\\\b', 0)";
      assertEquals(script, bible.cachedText);
      // under Robolectric no page finishes loading: finish it as the WebView would
      WebView webView = activity.findViewById(R.id.bible_webview);
      ShadowWebView shadow = Shadows.shadowOf(webView);
      // Calling onPageFinished by hand makes the fragment run the script it kept in cachedText.
      // The shadow then records that script as the last evaluated JavaScript.
      shadow.getWebViewClient().onPageFinished(webView, "file:///android_asset/");
      assertEquals(script, shadow.getLastEvaluatedJavascript());
    }
  }

  @Test
  public void commentaryAndDictionarySearch() {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      MainFragment main = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
      TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
      // Tab 1 is the commentary tab, 2 the dictionary tab and 5 the devotional tab. Each tab's own
      // search button opens the form with a title for that tab.
      tabs.selectTab(tabs.getTabAt(1));
      ShadowLooper.idleMainLooper();
      Screens.click(activity, R.id.commentary_search_imageview);
      assertEquals("Commentary Search", ((TextView) activity.findViewById(R.id.search_textview)).getText().toString());
      assertEquals("1 comments found, 1 matches", search(activity, "beginnings"));
      tapFirstHit(activity);
      assertTrue(page(activity, R.id.commentary_webview).contains("Genesis is the book of beginnings"));
      // The highlight script for a commentary hit is only checked in pendingScript, because no
      // onPageFinished is called in this test.
      assertTrue(((CommentaryFragment) main.commentaryFragment).pendingScript.contains("\\\\bbeginnings\\\\b"));

      tabs.selectTab(tabs.getTabAt(2));
      ShadowLooper.idleMainLooper();
      Screens.click(activity, R.id.dictionary_search_imageview);
      assertEquals("1 definitions found, 2 matches", search(activity, "father"));
      tapFirstHit(activity);
      assertTrue(page(activity, R.id.dictionary_webview).contains("<h1>Abba</h1>"));
      assertTrue(((DictionaryFragment) main.dictionaryFragment).pendingScript.contains("\\\\bfather\\\\b"));

      // a devotional has a day for February 29, which this year may lack
      tabs.selectTab(tabs.getTabAt(5));
      ShadowLooper.idleMainLooper();
      Screens.click(activity, R.id.devotional_search_imageview);
      assertEquals("52 verses found, 52 matches", search(activity, "condemnation"));
    }
  }
}
