/*
 * Uses the reference-book, devotional and reading-plan tabs, selected by index 4, 5 and 6, through
 * their buttons, their pickers and their WebViews. Each test restarts, builds MainActivity and
 * reads the tab's page markup through Tabs.page, or a control's label through Tabs.text. The
 * reference test and the reading-plan test also check the AppSettings fields that the buttons
 * change.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bible.AppSettings;

/** The reference-book, devotional and reading-plan tabs (jobs 12 to 14), used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class BookTabsTest {
  @Test
  public void referenceShowsAChapterAndTheChapterListChangesIt() {
    AppSettings settings = Screens.restart().globals;
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      Tabs.select(activity, 4);
      assertTrue(Tabs.page(activity, R.id.reference_webview).contains("<h1>The Baptism in Jordan</h1>"));
      assertEquals("The Baptism in Jordan", Tabs.text(activity, R.id.reference_chapter_button));
      Screens.click(activity, R.id.reference_next_button);
      // The chapter list starts with "The Baptism in Jordan" at index 0, and next moves to index
      // 1, "The Teacher Come from God".
      assertTrue(Tabs.page(activity, R.id.reference_webview).contains("<h1>The Teacher Come from God</h1>"));

      Screens.click(activity, R.id.reference_chapter_button);
      // Picking index 2 stores that chapter's title as the current chapter. The title is then both
      // the page heading and the button label.
      Screens.tap(activity.findViewById(R.id.chapter_recyclerview), 2);
      assertEquals(settings.referenceChapters.get(2).title, settings.referenceChapter);
      assertTrue(Tabs.page(activity, R.id.reference_webview).contains("<h1>" + settings.referenceChapter + "</h1>"));
      assertEquals(settings.referenceChapter, Tabs.text(activity, R.id.reference_chapter_button));
      // Going back from index 2 lands on index 1, which has the title checked below.
      Screens.click(activity, R.id.reference_previous_button);
      assertEquals("The Teacher Come from God", settings.referenceChapter);
    }
  }

  @Test
  public void devotionalShowsTodayPagesByFlingAndOpensItsLinks() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      Tabs.select(activity, 5);
      // Headings read, for example, "January 1". The expected value follows the test machine's
      // date, since the devotional opens on today.
      DateTimeFormatter heading = DateTimeFormatter.ofPattern("MMMM d");
      String page = Tabs.page(activity, R.id.devotional_webview);
      assertTrue(page.contains("<h1>" + LocalDate.now().format(heading) + "</h1><h2>Morning</h2>"));
      // A forward fling shows the next day; plusDays also moves across month and year ends, so
      // December 31 expects January 1.
      Tabs.fling(activity, R.id.devotional_webview, true);
      assertTrue(Tabs.page(activity, R.id.devotional_webview).contains("<h1>" + LocalDate.now().plusDays(1).format(heading) + "</h1>"));

      Screens.click(activity, R.id.devotional_abbreviation_button);
      assertEquals("Devotionals", Tabs.text(activity, R.id.volume_textview));
      Tabs.pick(activity, "Morning & Evening");
      Tabs.follow(activity, R.id.devotional_webview, "ref:Jos.1.9");
      // A ref link in a devotional opens its popup in the current Bible, whose abbreviation is the
      // popup's title.
      assertEquals("KJV", Tabs.text(activity, R.id.tooltip_textview));
      assertTrue(Tabs.page(activity, R.id.tooltip_webview).contains("Be strong and of a good courage"));
    }
  }

  @Test
  public void readingPlanPagesDaysTicksThemAndResets() {
    AppSettings settings = Screens.restart().globals;
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      Tabs.select(activity, 6);
      assertEquals("Gospels", Tabs.text(activity, R.id.reading_abbreviation_button));
      assertTrue(Tabs.page(activity, R.id.reading_webview).contains("<h2>Matthew 3</h2>"));
      assertTrue(Tabs.page(activity, R.id.reading_webview).contains("Completed Reading 1 of 4"));
      Screens.click(activity, R.id.reading_next_button);
      assertTrue(Tabs.page(activity, R.id.reading_webview).contains("<h2>Mark 1</h2>"));
      Screens.click(activity, R.id.reading_previous_button);
      // Day 1 shows Matthew 3 and day 2 shows Mark 1, so previous returns the day to 1.
      assertEquals(1, settings.readingPlanDay);

      // the checkbox script marks days 1 and 2 read; the plan then opens on day 3
      Tabs.follow(activity, R.id.reading_webview, "reading:1.1");
      Tabs.follow(activity, R.id.reading_webview, "reading:2.1");
      Screens.click(activity, R.id.reading_abbreviation_button);
      assertEquals("Reading Plans", Tabs.text(activity, R.id.volume_textview));
      // Reopening the plan lands on the first day not marked read, day 3, which shows Luke 3.
      Tabs.pick(activity, "Gospels");
      assertTrue(Tabs.page(activity, R.id.reading_webview).contains("<h2>Luke 3</h2>"));
      // Reset sets the day back to 1, so Matthew 3 is shown again.
      Screens.click(activity, R.id.reading_reset_button);
      assertEquals(1, settings.readingPlanDay);
      assertTrue(Tabs.page(activity, R.id.reading_webview).contains("<h2>Matthew 3</h2>"));
    }
  }
}
