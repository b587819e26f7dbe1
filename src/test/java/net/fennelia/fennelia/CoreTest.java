/*
 * Checks the app's core without any screen: Screens.restart brings up a fresh FenneLiaApplication,
 * and the tests drive its globals (AppSettings) and utilities (BibleDatabase) directly. Settings
 * written through Screens.savedSettings before the restart are what the start reads back, so each
 * test writes its preferences first and restarts after. The tests cover chapter rendering, the
 * installed module counts and the restored session, the fallback for an unknown saved Bible, and
 * reference parsing and passage building.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bible.AppSettings;
import app.bible.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
  @Test
  public void aChapterRendersThroughBibleDatabase() {
    FenneLiaApplication app = Screens.restart();
    // loadChapter takes its book and chapter from globals, so they are set before the call.
    app.globals.book = 43;
    app.globals.chapter = 3;
    String html = BibleDatabase.loadChapter(app.utilities);
    assertTrue(html.contains("verseid:43.3.16"));
    assertTrue(html.contains("For God so loved the world"));
    // The red class is present, so red-letter rendering is on in this fresh start.
    assertTrue(html.contains("class=\"red\""));
  }

  @Test
  public void theStartLoadsTheModulesAndRestoresTheSession() {
    // The session is written to preferences before the restart, and 19.23.1 is the position
    // expected back from it.
    Screens.savedSettings().putString("currentBibleVolume", "KJV+").putString("currentCommentaryVolume", "TSK")
        .putInt("currentBibleBook", 19).putInt("currentBibleChapter", 23).putInt("currentBibleVerse", 1).commit();
    AppSettings settings = Screens.restart().globals;
    // These counts pin every installed list, and each one changes if the start finds a module more
    // or fewer.
    assertEquals(2, settings.installedBibles.size());
    assertEquals(2, settings.installedCommentaries.size());
    assertEquals(1, settings.installedDictionaries.size());
    assertEquals(1, settings.installedLexicons.size());
    assertEquals(1, settings.installedReferenceBooks.size());
    assertEquals(1, settings.installedDevotionals.size());
    assertEquals(10, settings.installedReadingPlans.size());
    assertEquals("KJV+", settings.currentBible.name);
    assertEquals("TSK", settings.currentCommentary.name);
    assertEquals("Smith", settings.currentDictionary.name);
    assertEquals("Strong", settings.currentLexicon.name);
    assertEquals("Morning & Evening", settings.currentDevotional.name);
    assertEquals(19, settings.book);
    assertEquals(23, settings.chapter);
    assertTrue(settings.getStudyDatabase().exists() && settings.getBookmarksDatabase().exists());
  }

  @Test
  public void anUnknownSavedBibleFallsBackToTheFirst() {
    // A saved name that matches no installed Bible must still leave a current Bible: the first
    // installed one.
    Screens.savedSettings().putString("currentBibleVolume", "None").commit();
    AppSettings settings = Screens.restart().globals;
    assertEquals(settings.installedBibles.get(0), settings.currentBible);
  }

  @Test
  public void referenceRulesFollowEveryPartAndTheRightBook() {
    FenneLiaApplication app = Screens.restart();
    BibleDatabase db = app.utilities;
    assertEquals(45, db.parseBookNumber("RM"));  // Romans, not Acts
    app.globals.book = 43;
    app.globals.chapter = 3;
    // At position 43.3.20, matchesReference holds only through the third listed verse.
    app.globals.verse = 20;
    assertTrue(db.matchesReference("Joh 3:1,16,20"));  // the part after the second comma counts too
    // Each comma-separated verse adds its own text, and the three checks find verses 16, 18 and
    // 20.
    String verses = db.buildVersesHtml("Joh 3:16,18,20");
    assertTrue(verses.contains("For God so loved") && verses.contains("He that believeth on him")
        && verses.contains("For every one that doeth evil"));
    // The dotted form Joh.3.16-17 is parsed as well. The output must carry a 75% font size and no
    // doubled percent sign.
    String passage = BibleDatabase.buildPassageHtml(db, "Joh.3.16-17");
    assertTrue(passage.contains("font-size:75%;") && !passage.contains("%%"));
    app.globals.parallelBibles.add(new app.model.FileHeader("/nowhere.bbli"));  // a parallel Bible that can't be read
    // An unreadable parallel Bible still yields a closed table rather than an exception.
    assertTrue(db.parallelBibleHtml().contains("</table>"));
  }
}
