/*
 * Checks that bookmarks and history lead back to their passage: a tapped row in the bookmark or
 * history list must move AppSettings to the right position and load the right page into the Bible
 * or commentary WebView. page reads the HTML last loaded into a WebView, and position formats the
 * current book, chapter and verse as book.chapter.verse for comparison. Each test begins with
 * Screens.restart, and the bookmark test restarts again after writing its row to the bookmarks
 * database.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bible.AppSettings;

/** Bookmarks and history opened through the tabs: a tapped row shows its passage or entry. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHistoryTest {
  @Before
  public void start() {
    Screens.restart();
  }

  private static String page(MainActivity activity, int webView) {
    return Shadows.shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().data;
  }

  private static String position() {
    AppSettings s = AppSettings.instance;
    return s.book + "." + s.chapter + "." + s.verse;
  }

  @Test
  public void bookmarkFromTheBibleTabShowsItsVerse() {
    // A Psalms 23:1 row goes straight into the bookmarks database's Bible table, and the database
    // is closed before the restart.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(AppSettings.instance.bookmarksDatabase.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("INSERT INTO Bible VALUES (19, 23, 1, 'KJV', 'Psalms 23:1', 'The LORD is my shepherd')");
    db.close();
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      Screens.click(activity, R.id.bible_bookmarks_button);
      RecyclerView list = activity.findViewById(R.id.bookmark_recyclerview);
      Screens.tap(list, 0); // selects the row
      Screens.tap(list, 0); // opens it
      assertEquals("19.23.1", position());
      // The Bible page must hold the element with id 19_23_1, the bookmarked verse.
      assertTrue(page(activity, R.id.bible_webview).contains("id=\"19_23_1\""));
    }
  }

  @Test
  public void historyListsOpenedChaptersNewestFirstAndOpensARow() {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      // the bundled KJV holds only chapter 3 of John: next goes to Acts 1, then Romans 1
      Screens.click(activity, R.id.bible_next_button);
      Screens.click(activity, R.id.bible_next_button);
      RecyclerView list = Screens.open(activity, R.id.menu_history_bible, R.id.history_recyclerview);
      // Three chapters have been opened, the starting John 3:16 and the two reached with next, and
      // they are listed newest first.
      assertEquals(3, list.getAdapter().getItemCount());
      assertEquals("Romans 1:1", AppSettings.instance.bibleHistory.get(0).path);
      assertEquals("Acts 1:1", AppSettings.instance.bibleHistory.get(1).path);
      assertEquals("John 3:16", AppSettings.instance.bibleHistory.get(2).path);
      // Tapping row 1 (Acts) opens 44.1.1 and moves that entry to the front of the history.
      Screens.tap(list, 1);
      assertEquals("44.1.1", position());
      assertEquals("Acts 1:1", AppSettings.instance.bibleHistory.get(0).path);
    }
  }

  @Test
  public void commentaryHistoryRowOpensInTheCommentaryTab() {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
      tabs.selectTab(tabs.getTabAt(1)); // John 3:16's verse note
      ShadowLooper.idleMainLooper();
      // Returning to the Bible tab lets the history tap show that it switches tabs.
      tabs.selectTab(tabs.getTabAt(0));
      ShadowLooper.idleMainLooper();
      RecyclerView list = Screens.open(activity, R.id.menu_history_commentary, R.id.history_recyclerview);
      assertEquals(1, list.getAdapter().getItemCount());
      assertEquals("John 3:16", AppSettings.instance.commentaryHistory.get(0).path);
      Screens.tap(list, 0);
      // The tapped commentary row switches to tab 1 and loads its entry there.
      assertEquals(1, tabs.getSelectedTabPosition());
      assertTrue(page(activity, R.id.commentary_webview).contains("<h1>John 3:16</h1>"));
    }
  }
}
