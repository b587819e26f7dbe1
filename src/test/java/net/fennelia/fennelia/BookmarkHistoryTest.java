/*
 * Checks the bookmark list and the dictionary history screens. Rows are put into the bookmarks
 * database or a dictionary file before MainActivity is built. The lists are then opened from their
 * menu items through Screens.open. A fragment-result listener catches the bundle each screen sends
 * when an entry is opened, and the record in that bundle is then inspected.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bible.AppSettings;
import app.bible2.DictionaryViewModel;
import app.model.FileHeader;
import app.model.RecordDraft;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {
  @Before
  public void start() {
    Screens.restart(); // the singletons of an earlier test point at its files
  }

  @Test
  public void bibleBookmarksLoadAtStartOpenAndStayDeleted() {
    // The values are in column order: book, chapter, verse, Bible abbreviation, label and text.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(AppSettings.instance.bookmarksDatabase.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("INSERT INTO Bible VALUES (1, 1, 1, 'KJV', 'Genesis 1:1', 'In the beginning')");
    db.execSQL("INSERT INTO Bible VALUES (43, 3, 16, 'KJV', 'John 3:16', 'For God so loved')");
    db.close();
    // Restarted again, so that the bookmarks are read at start with these two rows in place.
    Screens.restart();
    List<Bundle> opened = new ArrayList<>();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      c.get().getSupportFragmentManager().setFragmentResultListener("BOOKMARK_RESULT_KEY", c.get(), (key, result) -> opened.add(result));
      RecyclerView list = Screens.open(c.get(), R.id.menu_bookmarks_bible, R.id.bookmark_recyclerview);
      assertEquals(2, list.getAdapter().getItemCount());
      Screens.click(c.get(), R.id.bookmark_delete_imageview); // nothing selected: nothing happens
      // The first tap selects Genesis 1:1 and delete removes it, leaving only John 3:16.
      Screens.tap(list, 0);
      Screens.click(c.get(), R.id.bookmark_delete_imageview);
      assertEquals(1, list.getAdapter().getItemCount());
      // A second tap on the selected row opens it, and the sent record's path is the bookmark's
      // label.
      Screens.tap(list, 0);
      Screens.tap(list, 0);
      assertEquals("John 3:16", ((RecordDraft) opened.get(0).getParcelable("record")).path);
    }
    // After a fresh start only the remaining bookmark, book 43, is loaded, so the delete was
    // stored.
    Screens.restart();
    assertEquals(1, AppSettings.instance.bookmarks.size());
    assertEquals(43, (int) AppSettings.instance.bookmarks.get(0).values.getAsInteger("book"));
  }

  @Test
  public void historyListsOpenedEntriesNewestFirst() {
    // Builds a two-topic dictionary in the cache directory and makes it the current dictionary, so
    // that the lookups below read from it.
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smith.dcti");
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("CREATE TABLE Dictionary (Topic TEXT, Definition TEXT)");
    db.execSQL("INSERT INTO Dictionary VALUES ('Aaron', 'Brother of Moses'), ('Abel', 'Son of Adam')");
    db.close();
    FileHeader dictionary = new FileHeader(file.getPath());
    dictionary.name = "Smith";
    AppSettings.instance.currentDictionary = dictionary;
    List<Bundle> opened = new ArrayList<>();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      DictionaryViewModel viewModel = new ViewModelProvider(c.get()).get(DictionaryViewModel.class);
      // Looked up in the order Aaron, then Abel. The history lists the newest first, so Abel is
      // row 0 and Aaron is row 1.
      viewModel.lookupDictionary("Aaron");
      viewModel.lookupDictionary("Abel");
      c.get().getSupportFragmentManager().setFragmentResultListener("HISTORY_RESULT_KEY", c.get(), (key, result) -> opened.add(result));
      RecyclerView list = Screens.open(c.get(), R.id.menu_history_dictionary, R.id.history_recyclerview);
      assertEquals(2, list.getAdapter().getItemCount());
      assertEquals("Abel", AppSettings.instance.dictionaryHistory.get(0).path);
      // In this list one tap opens the entry, so row 1 sends Aaron.
      Screens.tap(list, 1);
      assertEquals("Aaron", ((RecordDraft) opened.get(0).getParcelable("record")).path);
    }
  }
}
