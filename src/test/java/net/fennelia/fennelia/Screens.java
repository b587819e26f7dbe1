/*
 * Helpers that drive the app's screens under Robolectric the way a user would. Each action (menu
 * click, row tap, view click) ends by idling the main looper, so the app's posted work has run
 * before the test reads the results. restart() clears the AppSettings, BibleDatabase and EventBus
 * singletons and runs the application's onCreate again, so tests call it before building an
 * activity. layout() gives a RecyclerView a fixed size, because rows get view holders only after a
 * layout pass, and tap() and Tabs.pick depend on that. bible() writes a minimal SQLite module with
 * one Details row and one Bible row.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.bible.AppSettings;
import app.bible.BibleDatabase;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the tests of the menu's screens share: opening them, tapping rows, restarting, modules. */
final class Screens {
  private Screens() {
  }

  /** Opens a screen the way a user does: from MainActivity's options menu. */
  static void open(Activity activity, int menuItem) {
    Shadows.shadowOf(activity).clickMenuItem(menuItem);
    ShadowLooper.idleMainLooper();
  }

  /** Picks a menu item and returns the list the screen shows. */
  static RecyclerView open(Activity activity, int menuItem, int list) {
    Shadows.shadowOf(activity).clickMenuItem(menuItem);
    // Idling lets work the menu handler posted, such as a committed fragment transaction, put the
    // screen's views in place before findViewById looks for the list.
    ShadowLooper.idleMainLooper();
    return layout(activity.findViewById(list));
  }

  /**
   * Measures and lays the list out at exactly 480 by 1600 pixels. Without this pass the
   * RecyclerView binds no rows, and findViewHolderForAdapterPosition returns null.
   */
  static RecyclerView layout(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 1600);
    return list;
  }

  static void tap(RecyclerView list, int position) {
    // The list is laid out again first, because the adapter's data may have changed since the last
    // pass. A position whose row falls outside the 1600-pixel height has no holder, so the lookup
    // throws a NullPointerException.
    layout(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    ShadowLooper.idleMainLooper();
  }

  static void click(Activity activity, int view) {
    activity.findViewById(view).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Runs the main looper until the condition holds (work on other threads posts back to it). */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // 1200 rounds with a 25 ms sleep give about 30 seconds before the test fails. The looper is
    // idled before each check, so results that worker threads post back are delivered first.
    for (int i = 0; i < 1200; i++) {
      ShadowLooper.idleMainLooper();
      if (condition.getAsBoolean()) return;
      Thread.sleep(25);
    }
    fail("timed out");
  }

  /**
   * Starts the app again on the files of the last run, as a new process would. The singletons
   * live in static fields, which outlast one test in Robolectric's sandbox, so each test begins
   * with this too.
   */
  static FenneLiaApplication restart() {
    AppSettings.instance = null;
    BibleDatabase.instance = null;
    try { // EventBus too: a delivery to the main thread still queued when a test ends is dropped with
      // the looper's messages, and its main-thread poster then waits for it, delivering nothing more
      Field bus = EventBus.class.getDeclaredField("defaultInstance");
      bus.setAccessible(true);
      bus.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    FenneLiaApplication app = (FenneLiaApplication) RuntimeEnvironment.getApplication();
    // onCreate is called by hand on the same Application object that Robolectric created for the
    // sandbox, which runs the app's start-up again.
    app.onCreate();
    return app;
  }

  /** The saved session ("Settings") that the next start restores. */
  static SharedPreferences.Editor savedSettings() {
    // The caller must commit or apply the returned editor before restart(), or nothing is saved.
    return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
  }

  /** A Bible module with one verse, John 3:16. */
  static File bible(File file, String abbreviation, String title) {
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    // Only these columns are created. The values go through ? placeholders, so an abbreviation or
    // title containing a quote needs no escaping. Book 43, chapter 3, verse 16 is the single verse
    // row.
    db.execSQL("CREATE TABLE Details (Abbreviation TEXT, Information TEXT, Apocrypha INT, NewTestament INT, OldTestament INT, Strongs INT, Title TEXT)");
    db.execSQL("INSERT INTO Details VALUES (?, '', 0, 1, 1, 0, ?)", new Object[] {abbreviation, title});
    db.execSQL("CREATE TABLE Bible (Book INT, Chapter INT, Verse INT, Scripture TEXT)");
    db.execSQL("INSERT INTO Bible VALUES (43, 3, 16, 'For God so loved the world')");
    db.close();
    return file;
  }
}
