package net.fennelia.fennelia;

import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowLooper;

/** Opens a screen the way a user does: from MainActivity's options menu. */
final class Screens {
  private Screens() {}

  static void open(MainActivity activity, int menuItem) {
    // The menu opens its screens over fragments[0]; until MainFragment is in the build, an empty
    // fragment stands in for it.
    if (activity.getSupportFragmentManager().getFragments().isEmpty()) {
      activity.getSupportFragmentManager().beginTransaction()
          .add(R.id.activity_fragment_container, new Fragment()).commitNow();
    }
    shadowOf(activity).clickMenuItem(menuItem);
    ShadowLooper.idleMainLooper();
  }

  /** Starts the app again as a new process would: fresh singletons, then Application.onCreate. */
  static void restart() {
    app.bible.AppSettings.instance = null;
    app.bible.BibleDatabase.instance = null;
    org.robolectric.RuntimeEnvironment.getApplication().onCreate();
  }
}
