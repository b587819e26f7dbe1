/*
 * Checks tagging verses with custom categories, the tag totals, and adding, renaming and deleting
 * custom categories. The first test seeds two categories in the custom database, ticks both for a
 * verse, and then reads the totals. After that it deletes a tag and untags a verse through their
 * lists. The second test edits categories through the text field and the Add/Edit button, and
 * checks that a duplicate name brings up a dialog.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.AppSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
  @Before
  public void start() {
    Screens.restart(); // the singletons of an earlier test point at their files
  }

  @Test
  public void aVerseTaggedWithTwoCategoriesCountsInTheTotals() {
    // Written before the activity is built, so the category list shows these two custom
    // categories.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(AppSettings.instance.customDatabase.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("INSERT INTO Categories VALUES ('Faith'), ('Grace')");
    db.close();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      RecyclerView list = Screens.open(c.get(), R.id.menu_categories, R.id.category_recyclerview);
      ((SwitchCompat) c.get().findViewById(R.id.category_standard_switch)).setChecked(false); // the custom ones only
      ShadowLooper.idleMainLooper();
      // Ticks rows 0 and 1, so one verse gets both tags.
      for (int row = 0; row < 2; row++) {
        Screens.tap(list, row);
        Screens.tap(list, row); // a second tap ticks it
      }
      c.get().getSupportFragmentManager().popBackStackImmediate(); // leaving writes the tags
      RecyclerView totals = Screens.open(c.get(), R.id.menu_tag_totals, R.id.category_recyclerview);
      assertEquals(2, totals.getAdapter().getItemCount());
      // The one verse counts once under each of its two categories.
      assertEquals("Faith 1", row(totals, 0));
      assertEquals("Grace 1", row(totals, 1));
      // Selects Faith and deletes it from the totals, leaving only Grace.
      Screens.tap(totals, 0);
      Screens.click(c.get(), R.id.category_delete_imageview);
      assertEquals(1, totals.getAdapter().getItemCount());
      assertEquals("Grace 1", row(totals, 0));
      // a second tap lists the tag's verses; untagging empties the list
      Screens.tap(totals, 0);
      Screens.tap(totals, 0);
      // Runs the main-looper tasks due within the next 150 ms before the verse list is read.
      ShadowLooper.idleMainLooper(150, java.util.concurrent.TimeUnit.MILLISECONDS);
      RecyclerView verses = Screens.layout(c.get().findViewById(R.id.tagged_recyclerview));
      assertEquals(1, verses.getAdapter().getItemCount());
      // Selects the only tagged verse and untags it, which empties the list.
      Screens.tap(verses, 0);
      Screens.click(c.get(), R.id.tagged_delete_imageview);
      ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
      assertEquals(0, Screens.layout(c.get().findViewById(R.id.tagged_recyclerview)).getAdapter().getItemCount());
    }
  }

  @Test
  public void customCategoriesAreAddedRenamedAndDeletedAndADuplicateIsRefused() {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity a = c.get();
      RecyclerView list = Screens.open(a, R.id.menu_custom_categories, R.id.custom_recyclerview);
      TextView field = a.findViewById(R.id.custom_category_edittext);
      field.setText("Pilgrims");
      // With nothing selected the button adds a category; once a row is selected, it renames that
      // row.
      Screens.click(a, R.id.custom_addedit_button);
      // The list is looked up and laid out again after each change before its rows are read.
      list = Screens.layout(a.findViewById(R.id.custom_recyclerview));
      assertEquals(1, list.getAdapter().getItemCount());
      Screens.tap(list, 0);
      field.setText("Sojourners");
      Screens.click(a, R.id.custom_addedit_button);
      list = Screens.layout(a.findViewById(R.id.custom_recyclerview));
      assertEquals("Sojourners", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.custom_title_textview)).getText().toString());
      field.setText("Sojourners");
      // The same name again is refused. The dialog's message is the _IS_ALREADY_A_CATEGORY string
      // formatted with that name.
      Screens.click(a, R.id.custom_addedit_button);
      assertEquals(a.getString(R.string._IS_ALREADY_A_CATEGORY, "Sojourners"),
          ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
      Screens.tap(list, 0);
      Screens.click(a, R.id.custom_delete_imageview);
      assertEquals(0, Screens.layout(a.findViewById(R.id.custom_recyclerview)).getAdapter().getItemCount());
    }
  }

  /**
   * Returns a row's title and count joined by a space, for example "Faith 1".
   */
  private static String row(RecyclerView list, int row) {
    android.view.View item = Screens.layout(list).findViewHolderForAdapterPosition(row).itemView;
    return ((TextView) item.findViewById(R.id.category_title_textview)).getText() + " "
        + ((TextView) item.findViewById(R.id.category_quantity_textview)).getText();
  }
}
