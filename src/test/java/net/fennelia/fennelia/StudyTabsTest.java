/*
 * Uses the commentary, dictionary and lexicon tabs through the same steps a user takes.
 * Tabs.select switches tab, Screens.click presses next or previous, and Tabs.type enters a topic.
 * Each step is checked against the HTML last loaded into the tab's WebView and against fields of
 * the AppSettings that restart() returned. The third test follows links through the WebViewClient,
 * going from the Bible page to the popup, then the lexicon tab, then a Bible search.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bible.AppSettings;
import app.ui.SearchFragment;

/** The commentary, dictionary and lexicon tabs (jobs 9 to 11), used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class StudyTabsTest {
  @Test
  public void commentaryShowsTheVerseThenTheChapterAndPages() {
    // restart() runs before the activity is built. That way the settings the activity changes are
    // the same object this test reads.
    AppSettings settings = Screens.restart().globals;
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      Tabs.select(activity, 1);
      // The commentary opens on the current verse, John 3:16. Next and previous move between
      // commented verses, from 3:16 to 3:30 and back.
      assertTrue(Tabs.page(activity, R.id.commentary_webview).contains("<h1>John 3:16</h1><p>Here is the gospel in a verse"));
      Screens.click(activity, R.id.commentary_next_button);
      assertTrue(Tabs.page(activity, R.id.commentary_webview).contains("<h1>John 3:30</h1>"));
      Screens.click(activity, R.id.commentary_previous_button);
      assertTrue(Tabs.page(activity, R.id.commentary_webview).contains("<h1>John 3:16</h1>"));

      ((Spinner) activity.findViewById(R.id.commentary_mode_spinner)).setSelection(1);
      ShadowLooper.idleMainLooper();
      assertEquals(2, settings.commentaryMode);
      assertTrue(Tabs.page(activity, R.id.commentary_webview).contains("<h1>John 3</h1><p>A ruler comes by night"));
      Screens.click(activity, R.id.commentary_next_button);
      assertTrue(Tabs.page(activity, R.id.commentary_webview).contains("<h1>Romans 8</h1>"));

      // the picker (TYPE 2) makes TSK current; the Bible's commentary mode shows it too
      Tabs.select(activity, 0);
      ((Spinner) activity.findViewById(R.id.bible_mode_spinner)).setSelection(4);
      Tabs.select(activity, 1);
      ((Spinner) activity.findViewById(R.id.commentary_mode_spinner)).setSelection(2);
      // The abbreviation button opens the volume picker, whose title names the kind of volume it
      // lists.
      Screens.click(activity, R.id.commentary_abbreviation_button);
      assertEquals("Commentaries", Tabs.text(activity, R.id.volume_textview));
      Tabs.pick(activity, "TSK");
      // Picking TSK updates the current commentary in settings, the button's label and both pages.
      // One is the commentary tab; the other is the Bible page in the mode set by spinner position
      // 4 above.
      assertEquals("TSK", settings.currentCommentary.name);
      assertEquals("TSK", Tabs.text(activity, R.id.commentary_abbreviation_button));
      assertTrue(Tabs.page(activity, R.id.commentary_webview).contains("<b>God so loved.</b>"));
      assertTrue(Tabs.page(activity, R.id.bible_webview).contains("God so loved."));
    }
  }

  @Test
  public void typedTopicsAndNumbersShowTheirEntries() {
    AppSettings settings = Screens.restart().globals;
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      Tabs.select(activity, 2);
      // The lowercase "jordan" finds the topic "Jordan", and the field is then rewritten in the
      // topic's own case.
      Tabs.type(activity, R.id.dictionary_subject_edittext, "jordan");
      assertTrue(Tabs.page(activity, R.id.dictionary_webview).contains("<h1>Jordan</h1><p>The chief river of Palestine."));
      assertEquals("Jordan", Tabs.text(activity, R.id.dictionary_subject_edittext));
      // Next moves to the following topic, Joshua, and saves it as dictionaryTopic.
      Screens.click(activity, R.id.dictionary_next_button);
      assertTrue(Tabs.page(activity, R.id.dictionary_webview).contains("<h1>Joshua</h1>"));
      assertEquals("Joshua", settings.dictionaryTopic);

      Tabs.select(activity, 3);
      // Strong's numbers are typed with their H prefix. Next moves from H7225 to H7235, so it
      // steps by the lexicon's entries, not by number.
      Tabs.type(activity, R.id.lexicon_strongs_edittext, "H7225");
      assertTrue(Tabs.page(activity, R.id.lexicon_webview).contains("<h1>H7225</h1>"));
      assertTrue(Tabs.page(activity, R.id.lexicon_webview).contains("re'shiyth"));
      Screens.click(activity, R.id.lexicon_next_button);
      assertEquals("H7235", Tabs.text(activity, R.id.lexicon_strongs_edittext));
      Screens.click(activity, R.id.lexicon_previous_button);
      // Previous returns to H7225 and saves it as lexiconTopic.
      assertEquals("H7225", settings.lexiconTopic);
      Tabs.type(activity, R.id.lexicon_strongs_edittext, "lexiconnum:Strong");  // no dot, no topic
      assertFalse(Tabs.page(activity, R.id.lexicon_webview).contains("<h1>"));
    }
  }

  @Test
  public void aLexiconLinkOpensTheLexiconTabAndItsCountRunsABibleSearch() {
    AppSettings settings = Screens.restart().globals;
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      // num: on the Bible page opens the popup; its lexiconnum: link opens the lexicon tab
      Tabs.follow(activity, R.id.bible_webview, "num:H7225");
      // The popup's link carries module and number as lexiconnum:Strong.H7225, which has the dot
      // that the typed text above lacked.
      assertTrue(Tabs.page(activity, R.id.tooltip_webview).contains("lexiconnum:Strong.H7225"));
      Tabs.follow(activity, R.id.tooltip_webview, "lexiconnum:Strong.H7225");
      // Tab 3 is the lexicon. Following the link selects that tab and fills its number field.
      assertEquals(3, Tabs.selected(activity));
      assertEquals("H7225", Tabs.text(activity, R.id.lexicon_strongs_edittext));
      String page = Tabs.page(activity, R.id.lexicon_webview);
      assertTrue(page.contains("<h1>H7225</h1>"));
      // The entry links to a Bible search named by module and number.
      assertTrue(page.contains("<a href=\"biblesearch:KJV+.H7225\""));

      Tabs.follow(activity, R.id.lexicon_webview, "biblesearch:KJV+.H7225");
      // Following the search link switches to the Bible tab (position 0) and makes KJV+ the
      // current Bible. It also adds a SearchFragment as the last fragment in the manager's list.
      assertEquals(0, Tabs.selected(activity));
      assertEquals("KJV+", settings.currentBible.name);
      assertTrue(Tabs.page(activity, R.id.bible_webview).contains("<a href=\"num:")); // the page shows it too
      List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
      assertTrue(fragments.get(fragments.size() - 1) instanceof SearchFragment);
    }
  }
}
