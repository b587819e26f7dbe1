/*
 * Drives the Bible tab's audio icon in Robolectric against a local download server and records the
 * actions of each PlaybackEvent posted on the default EventBus. The test registers itself as a
 * subscriber before building MainActivity, and the @After method unregisters it. Clicks on the
 * icon start and stop playback, and the recorded actions must run PLAY, STOP, PLAY, DONE. The main
 * looper is idled after each click so that the player and the icon state have been updated before
 * they are read.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.bible.AppSettings;
import app.bible.PlaybackController;
import app.bible.PlaybackEvent;
import net.fennelia.stubs.DownloadServer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
  /**
   * Filled by onPlaybackEvent in posting order; JUnit builds a new instance for each test, so the
   * list starts empty every time.
   */
  private final List<String> events = new ArrayList<>();

  @Subscribe
  public void onPlaybackEvent(PlaybackEvent event) {
    events.add(event.action);
  }

  @After
  public void stop() {
    // Runs even when the test fails, so the bus stops delivering into this instance's list once
    // the test is over.
    EventBus.getDefault().unregister(this);
  }

  @Test
  public void theIconPlaysAndStopsTheChapterFromTheStandInAndTheEndPostsDone() throws Exception {
    Screens.restart();
    // Registered before the activity is built, so the first PLAY can't be posted before the
    // subscriber exists.
    EventBus.getDefault().register(this);
    try (DownloadServer server = new DownloadServer(new File("stubs/catalog"), 0)) {
      AppSettings.instance.catalogAddress = server.base; // the Bible tab loads the audio list from it
      try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
        ImageView icon = c.get().findViewById(R.id.bible_audio_imageview);
        Screens.waitFor(() -> icon.getVisibility() == View.VISIBLE);
        assertEquals(server.base + "audio/kjv", AppSettings.instance.audioBible.path); // the KJV's, not the WEB's
        icon.performClick();
        ShadowLooper.idleMainLooper();
        // The URL is the audio path followed by "/43/3.mp3", which is book 43, chapter 3: the
        // chapter the Bible tab opens on after a restart.
        assertEquals(server.base + "audio/kjv/43/3.mp3",
            PlaybackController.instance.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(icon.isActivated());
        icon.performClick();
        ShadowLooper.idleMainLooper();
        // After stopping, the controller holds no player at all, and the icon is no longer
        // activated.
        assertNull(PlaybackController.instance.player);
        assertFalse(icon.isActivated());
        assertEquals(List.of("PLAY", "STOP"), events);
        icon.performClick(); // the stand-in's second of silence plays to its end, though no decoder sounds it
        // Bounded at 100 rounds, so at most 10 seconds of looper time. The short real sleep gives
        // other threads time to progress between rounds.
        for (int i = 0; i < 100 && !events.contains("DONE"); i++) {
          ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the player's clock is the looper's
          Thread.sleep(10);
        }
        // If DONE never arrived, this fails and shows the actions that were recorded.
        assertEquals(List.of("PLAY", "STOP", "PLAY", "DONE"), events);
        assertNull(PlaybackController.instance.player);
        assertFalse(icon.isActivated());
      }
    }
  }
}
