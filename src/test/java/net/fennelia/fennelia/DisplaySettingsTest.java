/*
 * Checks that display choices made on the display screen reach its preview, are found in the
 * Settings preferences once the screen is left, and come back into AppSettings and the Bible tab
 * on the next start. Order matters here. The screen is popped and the looper idled before the
 * preferences are read, and Screens.restart runs before AppSettings.instance is checked, so the
 * values checked are the ones restored.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.bible.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {
  @Test
  public void themeFontAndRedLettersAreSavedAndRestoredAtStart() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity a = c.get();
      Screens.open(a, R.id.menu_display);
      a.findViewById(R.id.display_lowlight_button).performClick();
      ((SeekBar) a.findViewById(R.id.display_fontsize_seekbar)).setProgress(10);
      ((SwitchCompat) a.findViewById(R.id.display_redletter_switch)).setChecked(false);
      // Idling lets the preview reload with all three changes before it is read.
      ShadowLooper.idleMainLooper();

      assertEquals("Font size: 22", ((TextView) a.findViewById(R.id.display_fontsize_textview)).getText().toString());
      String preview = shadowOf((WebView) a.findViewById(R.id.display_preview_webview)).getLastLoadDataWithBaseURL().data;
      assertTrue(preview.contains("font-size:22px"));
      assertTrue(preview.contains("background-color:#121212"));
      assertTrue(preview.contains("Verily, verily"));
      assertFalse(preview.contains("class=\"red\""));

      // The screen is left before the preference reads below.
      a.getSupportFragmentManager().popBackStack();
      ShadowLooper.idleMainLooper();
    }
    // Mode 0 is MODE_PRIVATE. Each read's default differs from the value expected, so a missing
    // key fails its assert.
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    assertEquals("lowlight", prefs.getString("backgroundColorScheme", ""));
    assertEquals(22, prefs.getInt("fontSize", 0));
    assertFalse(prefs.getBoolean("redLetterBible", true));

    Screens.restart();
    // AppSettings.instance is read after the restart, so it reflects what was restored.
    AppSettings settings = AppSettings.instance;
    assertEquals("lowlight", settings.theme);
    assertEquals("#121212", settings.backgroundColor);
    assertEquals(22, settings.bodySize);
    assertFalse(settings.redLetters);
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      ShadowLooper.idleMainLooper();
      // The Bible tab's page must carry the restored colour and size and no red class.
      String page = BibleTabTest.page(c.get());
      assertTrue(page.contains("background-color:#121212") && page.contains("font-size:22px"));
      assertFalse(page.contains("class=\"red\""));
    }
  }
}
