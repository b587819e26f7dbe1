/*
 * Exercises the Bible tab: the start chapter, the next and previous buttons, the popups opened by
 * link schemes (ref:, note:, notelink:, tag:, category:, bibleref:), the verse list for a tag, the
 * Bible picker and the highlights popup. Each test first calls Screens.restart. Some tests then
 * write rows straight into a database from AppSettings before MainActivity is built, so that the
 * first page renders with them. The page is checked by reading the markup last loaded into a
 * WebView through Tabs.page, and links are followed with Tabs.follow.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bible.AppSettings;
import app.ui.TooltipFragment;

/** The Bible tab: the current chapter, turning pages, link popups and the Bible picker. */
@RunWith(RobolectricTestRunner.class)
public class BibleTabTest {
  /**
   * Shared with CompareTest; returns the markup last loaded into the Bible tab's WebView.
   */
  static String page(MainActivity activity) {
    return Tabs.page(activity, R.id.bible_webview);
  }

  @Test
  public void theStartShowsTheChapterAndThePagesTurn() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      // Runs the pending main-looper work, so that the first chapter's page has been loaded before
      // it is read.
      ShadowLooper.idleMainLooper();
      assertTrue(page(activity).contains("verseid:43.3.16"));
      assertTrue(page(activity).contains("For God so loved the world"));
      // Set straight to Genesis 1, so the next button must give chapter 2 (1 + 1) and the previous
      // button must bring back chapter 1.
      AppSettings.instance.book = 1;
      AppSettings.instance.chapter = 1;
      Screens.click(activity, R.id.bible_next_button);
      assertEquals(2, AppSettings.instance.chapter);
      assertTrue(page(activity).contains("Thus the heavens and the earth were finished"));
      Screens.click(activity, R.id.bible_previous_button);
      assertTrue(page(activity).contains("In the beginning God created"));
    }
  }

  @Test
  public void aRefLinkOpensThePassageInAPopupAndItsVerseLinkGoesThere() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      ShadowLooper.idleMainLooper();
      Tabs.follow(activity, R.id.bible_webview, "ref:Rom.8.28");
      // The popup is a TooltipFragment put into the activity's fragment container. Its text is
      // read from the data last loaded into its WebView.
      Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
      assertTrue(shown instanceof TooltipFragment);
      String popup = Shadows.shadowOf((WebView) shown.requireView().findViewById(R.id.tooltip_webview)).getLastLoadDataWithBaseURL().data;
      assertTrue(popup.contains("all things work together for good"));
      // Sends the result the popup sends when its verse link is tapped. The listener then moves
      // the Bible tab to book 45 and shows verse 8:28.
      activity.getSupportFragmentManager().setFragmentResult(TooltipFragment.TOOLTIP_RESULT_KEY,
          androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("url", "verseid:45.8.28")));
      ShadowLooper.idleMainLooper();
      assertEquals(45, AppSettings.instance.book);
      assertTrue(page(activity).contains("verseid:45.8.28"));
    }
  }

  @Test
  public void theNoteTagTranslatorsNoteAndBibleLabelLinksOpenWhatTheyName() {
    Screens.restart();
    // The note and the tags are written before the activity starts, so the first page of John 3
    // carries a note link and a tag link for verse 16.
    SQLiteDatabase study = SQLiteDatabase.openDatabase(AppSettings.instance.studyDatabase.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    study.execSQL("INSERT INTO Notes (Book, Chapter, Verse, Note) VALUES (43, 3, 16, '<b>Love that gives</b>')");
    study.close();
    SQLiteDatabase tags = SQLiteDatabase.openDatabase(AppSettings.instance.verseDatabase.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    // Two verses share the tag Grace, so its verse list has two rows. Row 1 is the one that leads
    // to book 45.
    tags.execSQL("INSERT INTO Tags (Book, Chapter, Verse, Tag) VALUES (43, 3, 16, 'Grace'), (45, 8, 28, 'Grace')");
    tags.close();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      FragmentManager fm = activity.getSupportFragmentManager();
      ShadowLooper.idleMainLooper();
      assertTrue(page(activity).contains("note:43.3.16"));
      Tabs.follow(activity, R.id.bible_webview, "note:43.3.16");
      assertTrue(Tabs.page(activity, R.id.tooltip_webview).contains("Love that gives"));
      // Closes the popup at once, so that the next link is followed from the main page.
      fm.popBackStackImmediate();
      assertTrue(page(activity).contains("id=\"43_3_3\""));
      // Follows the translators' note anchored at the element id 43_3_3, which was checked on the
      // line above.
      Tabs.follow(activity, R.id.bible_webview, "notelink:43_3_3_a");
      assertTrue(Tabs.page(activity, R.id.tooltip_webview).contains("from above"));
      fm.popBackStackImmediate();
      Tabs.follow(activity, R.id.bible_webview, "tag:43.3.16");
      assertTrue(Tabs.page(activity, R.id.tooltip_webview).contains("category:Grace"));
      // the tag lists its verses; a second tap on one shows it on the main screen
      Tabs.follow(activity, R.id.tooltip_webview, "category:Grace");
      RecyclerView verses = Screens.layout(activity.findViewById(R.id.tagged_recyclerview));
      assertEquals(2, verses.getAdapter().getItemCount());
      Screens.tap(verses, 1);
      Screens.tap(verses, 1);
      // The main screen is the first fragment; it is shown again only once the verse list has
      // closed.
      assertFalse(fm.getFragments().get(0).isHidden());
      assertEquals(45, AppSettings.instance.book);
      assertTrue(page(activity).contains("verseid:45.8.28"));

      ((Spinner) activity.findViewById(R.id.bible_mode_spinner)).setSelection(3); // compare
      ShadowLooper.idleMainLooper();
      // In compare mode each Bible's verse links with bibleref:<abbreviation>.<reference>, and
      // following one switches the tab to that Bible.
      assertTrue(page(activity).contains("bibleref:KJV+.Rom.8.28"));
      Tabs.follow(activity, R.id.bible_webview, "bibleref:KJV+.Rom.8.28");
      assertEquals("KJV+", Tabs.text(activity, R.id.bible_abbreviation_button));
      // The num: links are what these tests use to tell a KJV+ page from a KJV one.
      assertTrue(page(activity).contains("<a href=\"num:"));
      assertTrue(page(activity).contains("verseid:45.8.28"));
    }
  }

  @Test
  public void theSecondBibleIsPickedFromTheTabsButton() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      ShadowLooper.idleMainLooper();
      Screens.click(activity, R.id.bible_abbreviation_button);
      // the Bibles in file-name order: kjv+.bbli, kjv.bbli
      Screens.tap(Screens.layout(activity.findViewById(R.id.volume_recyclerview)), 0);
      // Picking a row sets the current Bible and re-renders the page straight away.
      assertEquals("KJV+", AppSettings.instance.currentBible.name);
      assertTrue(page(activity).contains("<a href=\"num:"));
    }
    // leaving the app saves the choice; the next start restores it
    assertEquals("KJV+", Screens.restart().globals.currentBible.name);
  }

  @Test
  public void theHighlightedVersesAreListedInAPopup() {
    Screens.restart();
    // The highlight colours are stored per verse. Both verses are highlighted, so the highlights
    // popup must list the text of both.
    android.database.sqlite.SQLiteDatabase markup = android.database.sqlite.SQLiteDatabase.openDatabase(
        AppSettings.instance.markupDatabase.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
    markup.execSQL("INSERT INTO Bible (Book, Chapter, Verse, Markup) VALUES (43, 3, 16, '#FFFF99'), (45, 8, 28, '#99CCFF')");
    markup.close();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      ShadowLooper.idleMainLooper();
      Screens.click(activity, R.id.bible_highlights_button);
      Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
      String popup = Shadows.shadowOf((WebView) shown.requireView().findViewById(R.id.tooltip_webview)).getLastLoadDataWithBaseURL().data;
      assertTrue(popup.contains("For God so loved the world"));
      assertTrue(popup.contains("all things work together for good"));
    }
  }
}
