package net.fennelia.fennelia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: opens the app as a user would (MainActivity under Robolectric), prints the text on
 * the screen and writes target/screenshots/intro.png (the first start) and main.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  @Test
  public void start() throws Exception {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      // setup() already takes the activity to resumed. Idling once more lets work posted during
      // start-up finish before the first screenshot.
      ShadowLooper.idleMainLooper();
      View root = c.get().getWindow().getDecorView();
      save(root, "intro.png");
      // the first start shows the intro over the main screen; back closes it
      c.get().getOnBackPressedDispatcher().onBackPressed();
      ShadowLooper.idleMainLooper();
      print(root);
      save(root, "main.png");
    }
  }

  private static void save(View root, String name) throws Exception {
    // The bitmap takes the decor view's laid-out size: at xhdpi, 360 by 640 dp is 720 by 1280
    // pixels. createBitmap throws if either size is zero.
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    // The path is relative to the working directory of the test run.
    File out = new File("target/screenshots", name);
    out.getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(out)) {
      // PNG is lossless, so Android ignores the quality value 100.
      b.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("screenshot: " + out.getAbsolutePath());
  }

  private static void print(View v) {
    // A hidden or gone view returns before the recursion below, so none of its children are
    // printed.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(((TextView) v).getText());
    } else if (v instanceof android.webkit.WebView) {
      // A WebView that has loaded nothing prints an empty line.
      String html = Shadows.shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL() == null ? ""
          : Shadows.shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL().data;
      // Script and style blocks are removed along with their content, then every other tag becomes
      // a space and runs of whitespace collapse. For example, "<h1>John</h1><p>3:16</p>" prints
      // "John 3:16".
      System.out.println(html.replaceAll("(?s)<(script|style).*?</\\1>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
  }
}
