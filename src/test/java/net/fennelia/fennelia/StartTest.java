/*
 * Checks that Robolectric created the app's own Application class and that MainActivity comes
 * through setup() with its drawer and fragment container in place. Unlike the other tests, it
 * doesn't call Screens.restart() first.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void theAppStarts() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof FenneLiaApplication);
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      assertNotNull(activity.drawerLayout);
      assertNotNull(activity.findViewById(R.id.activity_fragment_container));
    }
  }
}
