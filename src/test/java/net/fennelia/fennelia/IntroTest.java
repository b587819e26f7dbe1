/*
 * Checks the intro pager on a first start: it has five pages, next moves one page on, done removes
 * it, a second activity start does not show it again, and the intro menu item brings it back. Both
 * activities run in one test because the second start's check depends on the first having finished
 * the intro, and no Screens.restart runs between them.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The intro: all pages on the first start, next and done, and again from the menu. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
  @Test
  public void firstStartShowsTheIntroOnce() {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      ShadowLooper.idleMainLooper();
      ViewPager2 pager = activity.findViewById(R.id.intro_viewpager);
      assertEquals(5, pager.getAdapter().getItemCount());
      pager.setCurrentItem(3, false);  // swiped to the fourth page
      ShadowLooper.idleMainLooper();
      // Next on the fourth page (index 3) moves to index 4, the last page.
      activity.findViewById(R.id.intro4_next_textview).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(4, pager.getCurrentItem());
      // Done on the last page takes the pager out of the view hierarchy, so findViewById returns
      // null.
      activity.findViewById(R.id.intro5_done_textview).performClick();
      ShadowLooper.idleMainLooper();
      assertNull(activity.findViewById(R.id.intro_viewpager));
    }
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      ShadowLooper.idleMainLooper();
      assertNull(activity.findViewById(R.id.intro_viewpager));
      // clickMenuItem runs the activity's handling of the intro menu item as a tap would.
      Shadows.shadowOf(activity).clickMenuItem(R.id.menu_intro);
      ShadowLooper.idleMainLooper();
      assertNotNull(activity.findViewById(R.id.intro_viewpager));
    }
  }
}
