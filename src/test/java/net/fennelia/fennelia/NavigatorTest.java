/*
 * Checks the passage navigator in the END drawer. openNavigator taps the Bible tab's navigator
 * button and expects a BookNavFragment in the navigation container. clickAt scrolls a list so the
 * wanted holder exists before tapping it, and bookPosition finds a book's place in the grid rather
 * than assuming the grid is in book order. The tests walk book, chapter and verse, or book,
 * heading and verse, then check AppSettings, the Bible page and the drawer; another test checks
 * that every chapter counted for books 1 to 66 holds verses.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.Record;
import app.ui.BookNavFragment;

/** The passage pickers in the END drawer: book, then chapter or heading, then verse. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
  /** Opens the navigator from the Bible tab, as a user does. */
  private MainActivity openNavigator(ActivityController<MainActivity> c) {
    MainActivity activity = c.get();
    ShadowLooper.idleMainLooper();
    activity.findViewById(R.id.bible_navigator_button).performClick();
    // Idling 150 ms also runs work the button posts with a delay up to that long, before the
    // fragment is checked.
    ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_bible_navigation) instanceof BookNavFragment);
    return activity;
  }

  private static void clickAt(MainActivity activity, int recyclerId, int position) {
    RecyclerView list = activity.findViewById(recyclerId);
    // Scrolling first makes sure a holder is bound, since findViewHolderForAdapterPosition returns
    // null for rows that are not laid out.
    list.scrollToPosition(position);
    ShadowLooper.idleMainLooper();
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    ShadowLooper.idleMainLooper();
  }

  private static int bookPosition(MainActivity activity, int book) {
    RecyclerView books = activity.findViewById(R.id.booknav_recyclerview);
    // It reads the adapter's books list directly and throws instead of returning -1, so a missing
    // book fails with its number.
    List<Record> shown = ((BookNavFragment.BookAdapter) books.getAdapter()).books;
    for (int i = 0; i < shown.size(); i++) if (shown.get(i).id == book) return i;
    throw new AssertionError("book " + book + " is not in the book grid");
  }

  @Test
  public void everyChapterTheGridOffersHoldsVerses() {
    BibleDatabase db = Screens.restart().utilities;
    for (int book = 1; book <= 66; book++) {
      // getChapterCount bounds the loop, so every chapter the grid can offer is asked for its
      // verse count. The assert message names the failing book and chapter.
      for (int chapter = 1; chapter <= db.getChapterCount(book); chapter++) {
        assertTrue(book + "." + chapter, BibleDatabase.getVerseCount(db, book, chapter) > 0);
      }
    }
  }

  @Test
  public void pickBookChapterVerse() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = openNavigator(c);
      RecyclerView books = activity.findViewById(R.id.booknav_recyclerview);
      Button genesis = (Button) books.findViewHolderForAdapterPosition(bookPosition(activity, 1)).itemView;
      // Genesis is drawn in the law text colour.
      assertEquals(activity.getColor(R.color.lawTextColor), genesis.getCurrentTextColor());
      clickAt(activity, R.id.booknav_recyclerview, bookPosition(activity, 1));
      assertEquals(BibleDatabase.instance.getBookName(1), ((TextView) activity.findViewById(R.id.chapternav_textview)).getText().toString());
      // Position 0 is chapter 1.
      clickAt(activity, R.id.chapternav_recyclerview, 0);
      assertEquals(BibleDatabase.instance.getBookName2(1) + " 1", ((TextView) activity.findViewById(R.id.versenav_textview)).getText().toString());
      RecyclerView verses = activity.findViewById(R.id.versenav_recyclerview);
      // Genesis 1 offers 31 verses.
      assertEquals(31, verses.getAdapter().getItemCount());
      // Position 25 is verse 26, as AppSettings.verse then shows.
      clickAt(activity, R.id.versenav_recyclerview, 25);
      AppSettings settings = AppSettings.instance;
      assertEquals(1, settings.book);
      assertEquals(1, settings.chapter);
      assertEquals(26, settings.verse);
      assertTrue(BibleTabTest.page(activity).contains("Let us make man in our image"));
      // Picking a verse closes the drawer.
      assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.END));
    }
  }

  @Test
  public void headingGoesToItsVerseAndBackShowsTheBooks() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = openNavigator(c);
      clickAt(activity, R.id.booknav_recyclerview, bookPosition(activity, 43));
      TabLayout tabs = activity.findViewById(R.id.chapternav_tablayout);
      // Tab 1 switches the chapter picker to headings.
      tabs.selectTab(tabs.getTabAt(1));
      ShadowLooper.idleMainLooper();
      // John's second heading: "For God So Loved the World", John 3:16
      clickAt(activity, R.id.chapternav_recyclerview, 1);
      assertEquals(16, AppSettings.instance.verse);
      assertTrue(BibleTabTest.page(activity).contains("For God so loved the world"));
      assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.END));

      // The navigator is reopened and the same book picked, this time to test going back.
      openNavigator(c);
      clickAt(activity, R.id.booknav_recyclerview, bookPosition(activity, 43));
      // back leaves the chapter picker for the book grid; the book picker's button closes the navigator
      activity.findViewById(R.id.chapternav_imageview).performClick();
      ShadowLooper.idleMainLooper();
      Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.activity_bible_navigation);
      assertTrue(shown instanceof BookNavFragment);
      assertTrue(shown.isVisible());
      activity.findViewById(R.id.booknav_imageview).performClick();
      ShadowLooper.idleMainLooper();
      // Closing with the book picker's button leaves the navigation container empty and the drawer
      // shut.
      assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.activity_bible_navigation));
      assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.END));
    }
  }
}
