package net.fennelia.fennelia;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.bible.AppSettings;
import app.bible.BibleDatabase;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the tests of the menu's screens share: opening them, tapping rows, restarting, modules. */
final class Screens {
  private Screens() {
  }

  /** Picks a menu item and returns the list the screen shows. */
  static RecyclerView open(Activity activity, int menuItem, int list) {
    Shadows.shadowOf(activity).clickMenuItem(menuItem);
    ShadowLooper.idleMainLooper();
    return layout(activity.findViewById(list));
  }

  static RecyclerView layout(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 1600);
    return list;
  }

  static void tap(RecyclerView list, int position) {
    layout(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    ShadowLooper.idleMainLooper();
  }

  static void click(Activity activity, int view) {
    activity.findViewById(view).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Runs the main looper until the condition holds (work on other threads posts back to it). */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 400; i++) {
      ShadowLooper.idleMainLooper();
      if (condition.getAsBoolean()) return;
      Thread.sleep(25);
    }
    fail("timed out");
  }

  /** Starts the app again on the files of the last run, as a new process would. */
  static void restart() {
    AppSettings.instance = null;
    BibleDatabase.instance = null;
    RuntimeEnvironment.getApplication().onCreate();
  }

  /** A Bible module with one verse, John 3:16. */
  static File bible(File file, String abbreviation, String title) {
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    db.execSQL("CREATE TABLE Details (Abbreviation TEXT, Information TEXT, Apocrypha INT, NewTestament INT, OldTestament INT, Strongs INT, Title TEXT)");
    db.execSQL("INSERT INTO Details VALUES (?, '', 0, 1, 1, 0, ?)", new Object[] {abbreviation, title});
    db.execSQL("CREATE TABLE Bible (Book INT, Chapter INT, Verse INT, Scripture TEXT)");
    db.execSQL("INSERT INTO Bible VALUES (43, 3, 16, 'For God so loved the world')");
    db.close();
    return file;
  }
}
