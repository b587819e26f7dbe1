package net.fennelia.fennelia;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import app.bible.AppSettings;
import app.bible.BibleDatabase;

/**
 * The app's singletons live in static fields, which outlast one test in Robolectric's sandbox:
 * each test starts the app afresh, as a new process would, after writing the saved session it
 * wants.
 */
final class AppStart {
  private AppStart() {
  }

  static SharedPreferences.Editor savedSettings() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
  }

  static FenneLiaApplication fresh() {
    AppSettings.instance = null;
    BibleDatabase.instance = null;
    FenneLiaApplication app = (FenneLiaApplication) RuntimeEnvironment.getApplication();
    app.onCreate();
    return app;
  }
}
