/*
 * Starts the app process by creating two shared singletons, loading content into them, and then
 * restoring the user's saved choices. onCreate creates AppSettings.instance and
 * BibleDatabase.instance when they are missing and keeps them in globals and utilities. It then
 * hands a fixed list of file names to the database, calls scanModules and runs the database's read
 * and load calls. After that it reads the private "Settings" preferences: each volume kind takes
 * the saved volume or falls back to the first installed one, and tilde-separated names become the
 * compare and parallel lists. Theme, fonts, layout mode, display flags and the Bible position are
 * restored last. Application.onCreate runs once per process on the main thread, so this whole
 * sequence finishes before any other component of the app is created.
 */
package net.fennelia.fennelia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.FileHeader;
import app.model.Record;

import kotlin.jvm.internal.Intrinsics;

import modes.BibleModes;

import kotlin.text.StringsKt;

public final class FenneLiaApplication extends Application {
  /**
   * Public, and null until onCreate assigns the BibleDatabase singleton to it. Every later read in
   * onCreate goes through a local copy and a null guard.
   */
  public BibleDatabase utilities;

  /**
   * The AppSettings singleton, assigned in onCreate. Every restored preference and every value the
   * database calls return is written onto this object.
   */
  public AppSettings globals;

  /**
   * The steps run in a fixed order. The singletons exist before any database call. The load calls
   * come before any find lookup. The theme switch runs before the editor text color is seeded from
   * textColor, and body font and size are restored before the editor values are seeded from them.
   */
  @Override
  public final void onCreate() {
    super.onCreate();
    // The context is only null-checked here and then discarded. A null application context throws
    // NullPointerException before either singleton is touched.
    Intrinsics.checkNotNullExpressionValue(getApplicationContext(), "applicationContext");
    // Lazy creation: an existing instance is reused rather than replaced, so any state already on
    // it is carried into the restore steps below.
    if (AppSettings.instance == null) {
      AppSettings.instance = new AppSettings();
    }
    AppSettings settings = AppSettings.instance;
    // Re-reads the static field after the lazy creation and throws IllegalStateException if it is
    // still null, so globals is never assigned null here.
    if (settings == null) {
      throw new IllegalStateException("Globals must be initialized!");
    }
    globals = settings;
    Context applicationContext = getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
    // The same lazy pattern for the database. It is built from the application context, which was
    // null-checked again just above.
    if (BibleDatabase.instance == null) {
      BibleDatabase.instance = new BibleDatabase(applicationContext);
    }
    BibleDatabase database = BibleDatabase.instance;
    if (database == null) {
      throw new IllegalStateException("Utilities must be initialized!");
    }
    utilities = database;
    // utilities and globals are public fields, so each read in this method copies the field into a
    // local and throws UninitializedPropertyAccessException if it is null at that moment. This
    // guard is repeated before every use below.
    BibleDatabase bibleDatabase = utilities;
    if (bibleDatabase == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    // The names are passed one at a time in a fixed order. The ten .brpi plan files go through
    // copyReadingPlan, and every other file, the three .dat files included, goes through
    // copyAsset.
    bibleDatabase.copyAsset("kjv+.bbli");
    bibleDatabase.copyAsset("kjv.bbli");
    bibleDatabase.copyAsset("meyer.cmti");
    bibleDatabase.copyAsset("tsk.cmti");
    bibleDatabase.copyAsset("spurgeon.devi");
    bibleDatabase.copyAsset("smith.dcti");
    bibleDatabase.copyAsset("strong.lexi");
    bibleDatabase.copyAsset("the_ministry_of_jesus.refi");
    // The ten plan names carry numeric prefixes from 0 to 9 and are passed in that order.
    bibleDatabase.copyReadingPlan("0_balanced.brpi");
    bibleDatabase.copyReadingPlan("1_chronological.brpi");
    bibleDatabase.copyReadingPlan("2_old.brpi");
    bibleDatabase.copyReadingPlan("3_pentateuch.brpi");
    bibleDatabase.copyReadingPlan("4_history.brpi");
    bibleDatabase.copyReadingPlan("5_wisdom.brpi");
    bibleDatabase.copyReadingPlan("6_prophets.brpi");
    bibleDatabase.copyReadingPlan("7_new.brpi");
    bibleDatabase.copyReadingPlan("8_gospels.brpi");
    bibleDatabase.copyReadingPlan("9_letters.brpi");
    // These three .dat files are handed over after the plans, so every name in this list has been
    // passed before scanModules runs.
    bibleDatabase.copyAsset("harmony.dat");
    bibleDatabase.copyAsset("places.dat");
    bibleDatabase.copyAsset("random.dat");
    BibleDatabase bibleDatabase2 = utilities;
    if (bibleDatabase2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    // Runs before loadBooks, getCollator, readHtmlHeader and the load calls, which come after it
    // in this method.
    BibleDatabase.scanModules(bibleDatabase2);
    AppSettings appSettings = globals;
    if (appSettings == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    BibleDatabase bibleDatabase3 = utilities;
    if (bibleDatabase3 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    // The return values of loadBooks, getCollator and readHtmlHeader are stored on the shared
    // settings object as bibleBooks, collator and htmlHeader, one assignment each, and in that
    // order.
    appSettings.bibleBooks = bibleDatabase3.loadBooks();
    AppSettings appSettings2 = globals;
    if (appSettings2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    BibleDatabase bibleDatabase4 = utilities;
    if (bibleDatabase4 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    appSettings2.collator = bibleDatabase4.getCollator();
    AppSettings appSettings3 = globals;
    if (appSettings3 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    BibleDatabase bibleDatabase5 = utilities;
    if (bibleDatabase5 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    appSettings3.htmlHeader = bibleDatabase5.readHtmlHeader();
    BibleDatabase bibleDatabase6 = utilities;
    if (bibleDatabase6 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    // None of these load calls has its result kept. The restore steps below read installed lists
    // from globals and volumes through the find lookups on utilities, and all of those come after
    // the last load call.
    bibleDatabase6.loadBibles();
    BibleDatabase bibleDatabase7 = utilities;
    if (bibleDatabase7 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    bibleDatabase7.loadCommentaries();
    BibleDatabase bibleDatabase8 = utilities;
    if (bibleDatabase8 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    bibleDatabase8.loadDevotionals();
    BibleDatabase bibleDatabase9 = utilities;
    if (bibleDatabase9 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    bibleDatabase9.loadDictionaries();
    BibleDatabase bibleDatabase10 = utilities;
    if (bibleDatabase10 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    bibleDatabase10.loadLexicons();
    BibleDatabase bibleDatabase11 = utilities;
    if (bibleDatabase11 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    bibleDatabase11.loadReferences();
    BibleDatabase bibleDatabase12 = utilities;
    if (bibleDatabase12 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    bibleDatabase12.loadReadingPlans();
    BibleDatabase bibleDatabase13 = utilities;
    if (bibleDatabase13 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("utilities");
      throw null;
    }
    // loadData is the last database call before the preferences are read.
    bibleDatabase13.loadData();
    // Every saved value below is read from this one "Settings"
    // file.
    SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
    AppSettings appSettings4 = globals;
    if (appSettings4 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // The saved Bible name is looked up only when installedBibles has entries. Otherwise currentBible
    // is left as it is.
    if (!appSettings4.installedBibles.isEmpty()) {
      // Falls back to "KJV" when the key is absent. checkNotNull throws NullPointerException if
      // getString still yields null.
      String bibleName = sharedPreferences.getString("currentBibleVolume", "KJV");
      Intrinsics.checkNotNull(bibleName);
      BibleDatabase bibleDatabase15 = utilities;
      if (bibleDatabase15 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("utilities");
        throw null;
      }
      // The result is dereferenced without a null check, so a null return would throw
      // NullPointerException at the type test.
      FileHeader bible = bibleDatabase15.findBook(bibleName);
      // Any type other than 1 takes the found Bible. Type 1 (not found) falls back to the first entry of
      // installedBibles.
      if (bible.type != 1) {
        AppSettings appSettings5 = globals;
        if (appSettings5 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // The found path writes the field directly, while the fallback calls setCurrentBible, so
        // anything that setter does runs only when the saved name is not found. Commentary,
        // devotional, dictionary and lexicon follow the same split.
        appSettings5.currentBible = bible;
      } else {
        AppSettings appSettings6 = globals;
        if (appSettings6 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // Example: with installedBibles holding [A, B] and a lookup that returns type 1, A becomes
        // current through the setter, and B is not considered.
        if (appSettings6.installedBibles.size() > 0) {
          AppSettings appSettings7 = globals;
          if (appSettings7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          appSettings7.setCurrentBible(appSettings7.installedBibles.get(0));
        }
      }
    }
    // Tilde-separated list of Bible names, for example "KJV~KJV+", which gives two findBook
    // lookups. When the value is empty, every entry of installedBibles is marked compared and added
    // to compareBibles instead.
    String compareBibles = sharedPreferences.getString("compareBibles", "");
    Intrinsics.checkNotNull(compareBibles);
    // Only a missing or zero-length value reaches the fallback branch. Any other value, even a
    // single separator, goes through the split.
    if (compareBibles.length() > 0) {
      // Each piece is passed to findBook as it comes out of the split, with no trimming or empty
      // check here.
      for (String compareBibleName : StringsKt.split(compareBibles, new String[]{"~"}, false, 0)) {
        BibleDatabase bibleDatabase16 = utilities;
        if (bibleDatabase16 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("utilities");
          throw null;
        }
        // Each result is flagged and added whatever its type. The type 1 test used for the current
        // volumes is not made here, so there is one add call per piece of the split.
        FileHeader compareBible = bibleDatabase16.findBook(compareBibleName);
        compareBible.compared = true;
        AppSettings appSettings8 = globals;
        if (appSettings8 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        appSettings8.compareBibles.add(compareBible);
      }
    } else {
      AppSettings appSettings9 = globals;
      if (appSettings9 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("globals");
        throw null;
      }
      // The fallback walks installedBibles in list order and adds the same objects it iterates, so
      // the compared flag is set on the installed entries themselves.
      for (FileHeader fileHeader : appSettings9.installedBibles) {
        fileHeader.compared = true;
        AppSettings appSettings10 = globals;
        if (appSettings10 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        appSettings10.compareBibles.add(fileHeader);
      }
    }
    // Unlike compareBibles, an empty value has no fallback, so parallelBibles gets nothing added.
    String parallelBibles = sharedPreferences.getString("parallelBibles", "");
    Intrinsics.checkNotNull(parallelBibles);
    if (parallelBibles.length() > 0) {
      // The split uses the same "~" separator, ignoreCase false and limit 0, which means no limit
      // in Kotlin's split, so every piece becomes a findBook lookup.
      for (String parallelBibleName : StringsKt.split(parallelBibles, new String[]{"~"}, false, 0)) {
        BibleDatabase bibleDatabase17 = utilities;
        if (bibleDatabase17 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("utilities");
          throw null;
        }
        // As with the compare list, each result is flagged and added with no type check.
        FileHeader parallelBible = bibleDatabase17.findBook(parallelBibleName);
        // Parallel Bibles get parallel set to true, while the compare lists set compared.
        parallelBible.parallel = true;
        AppSettings appSettings11 = globals;
        if (appSettings11 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        appSettings11.parallelBibles.add(parallelBible);
      }
    }
    AppSettings appSettings12 = globals;
    if (appSettings12 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // Same pattern as the Bible: look up the saved commentary only when installedCommentaries is non-empty.
    // Type 1 falls back to its first entry.
    if (!appSettings12.installedCommentaries.isEmpty()) {
      String commentaryName = sharedPreferences.getString("currentCommentaryVolume", "F. B. Meyer");
      Intrinsics.checkNotNull(commentaryName);
      BibleDatabase bibleDatabase18 = utilities;
      if (bibleDatabase18 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("utilities");
        throw null;
      }
      FileHeader commentary = bibleDatabase18.findCommentary(commentaryName);
      if (commentary.type != 1) {
        AppSettings appSettings13 = globals;
        if (appSettings13 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // A found commentary is written straight to the field, so setCurrentCommentary runs only
        // on the fallback path that takes the first installed commentary.
        appSettings13.currentCommentary = commentary;
      } else {
        AppSettings appSettings14 = globals;
        if (appSettings14 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        if (appSettings14.installedCommentaries.size() > 0) {
          AppSettings appSettings15 = globals;
          if (appSettings15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          appSettings15.setCurrentCommentary(appSettings15.installedCommentaries.get(0));
        }
      }
    }
    AppSettings appSettings16 = globals;
    if (appSettings16 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // Devotional restore, keyed on installedDevotionals. A found devotional lands in currentDevotional, and the
    // fallback goes through setCurrentDevotional.
    if (!appSettings16.installedDevotionals.isEmpty()) {
      String devotionalName = sharedPreferences.getString("currentDevotionalVolume", "Morning & Evening");
      Intrinsics.checkNotNull(devotionalName);
      BibleDatabase bibleDatabase19 = utilities;
      if (bibleDatabase19 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("utilities");
        throw null;
      }
      FileHeader devotional = bibleDatabase19.findDevotional(devotionalName);
      if (devotional.type != 1) {
        AppSettings appSettings17 = globals;
        if (appSettings17 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // As with the other volumes, the setter runs only on the fallback path.
        appSettings17.currentDevotional = devotional;
      } else {
        AppSettings appSettings18 = globals;
        if (appSettings18 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        if (appSettings18.installedDevotionals.size() > 0) {
          AppSettings appSettings19 = globals;
          if (appSettings19 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          appSettings19.setCurrentDevotional(appSettings19.installedDevotionals.get(0));
        }
      }
    }
    AppSettings appSettings20 = globals;
    if (appSettings20 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // Dictionary restore, keyed on installedDictionaries. The result lands in currentDictionary.
    if (!appSettings20.installedDictionaries.isEmpty()) {
      String dictionaryName = sharedPreferences.getString("currentDictionaryVolume", "Smith");
      Intrinsics.checkNotNull(dictionaryName);
      BibleDatabase bibleDatabase20 = utilities;
      if (bibleDatabase20 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("utilities");
        throw null;
      }
      FileHeader dictionary = bibleDatabase20.findDictionary(dictionaryName);
      if (dictionary.type != 1) {
        AppSettings appSettings21 = globals;
        if (appSettings21 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // A found dictionary bypasses setCurrentDictionary. Only the first-entry fallback calls
        // it.
        appSettings21.currentDictionary = dictionary;
      } else {
        AppSettings appSettings22 = globals;
        if (appSettings22 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        if (appSettings22.installedDictionaries.size() > 0) {
          AppSettings appSettings23 = globals;
          if (appSettings23 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          appSettings23.setCurrentDictionary(appSettings23.installedDictionaries.get(0));
        }
      }
    }
    AppSettings appSettings24 = globals;
    if (appSettings24 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // Lexicon restore, keyed on installedLexicons. The result lands in currentLexicon.
    if (!appSettings24.installedLexicons.isEmpty()) {
      String lexiconName = sharedPreferences.getString("currentLexiconVolume", "Strong");
      Intrinsics.checkNotNull(lexiconName);
      BibleDatabase bibleDatabase21 = utilities;
      if (bibleDatabase21 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("utilities");
        throw null;
      }
      FileHeader lexicon = bibleDatabase21.findLexicon(lexiconName);
      if (lexicon.type != 1) {
        AppSettings appSettings25 = globals;
        if (appSettings25 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // A found lexicon bypasses setCurrentLexicon. Only the first-entry fallback calls it.
        appSettings25.currentLexicon = lexicon;
      } else {
        AppSettings appSettings26 = globals;
        if (appSettings26 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        if (appSettings26.installedLexicons.size() > 0) {
          AppSettings appSettings27 = globals;
          if (appSettings27 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          appSettings27.setCurrentLexicon(appSettings27.installedLexicons.get(0));
        }
      }
    }
    // Same scheme as compareBibles. An empty value falls back to every entry of installedLexicons, each
    // marked compared and added to compareLexicons.
    String compareLexicons = sharedPreferences.getString("compareLexicons", "");
    Intrinsics.checkNotNull(compareLexicons);
    if (compareLexicons.length() > 0) {
      for (String compareLexiconName : StringsKt.split(compareLexicons, new String[]{"~"}, false, 0)) {
        BibleDatabase bibleDatabase22 = utilities;
        if (bibleDatabase22 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("utilities");
          throw null;
        }
        // The same findLexicon lookup is used for each piece as for currentLexicon above. Each
        // result is flagged and added without a type check.
        FileHeader compareLexicon = bibleDatabase22.findLexicon(compareLexiconName);
        compareLexicon.compared = true;
        AppSettings appSettings28 = globals;
        if (appSettings28 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        appSettings28.compareLexicons.add(compareLexicon);
      }
    } else {
      AppSettings appSettings29 = globals;
      if (appSettings29 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("globals");
        throw null;
      }
      for (FileHeader fileHeader2 : appSettings29.installedLexicons) {
        fileHeader2.compared = true;
        AppSettings appSettings30 = globals;
        if (appSettings30 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        appSettings30.compareLexicons.add(fileHeader2);
      }
    }
    AppSettings appSettings31 = globals;
    if (appSettings31 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // Reference restore, keyed on installedReferenceBooks. Unlike the other volumes, it also picks a
    // chapter.
    if (!appSettings31.installedReferenceBooks.isEmpty()) {
      String referenceName = sharedPreferences.getString("currentReferenceVolume", "");
      Intrinsics.checkNotNull(referenceName);
      BibleDatabase bibleDatabase23 = utilities;
      if (bibleDatabase23 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("utilities");
        throw null;
      }
      FileHeader reference = bibleDatabase23.findReference(referenceName);
      if (reference.type != 1) {
        AppSettings appSettings32 = globals;
        if (appSettings32 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // Found path: the field is written directly, and then chapters are loaded for that same
        // book.
        appSettings32.currentReferenceBook = reference;
        BibleDatabase bibleDatabase24 = utilities;
        if (bibleDatabase24 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("utilities");
          throw null;
        }
        AppSettings appSettings33 = globals;
        if (appSettings33 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // currentReferenceBook must be assigned before this call, and referenceChapters is read only after it.
        // Keep that order in both branches.
        bibleDatabase24.loadReferenceChapters(appSettings33.currentReferenceBook);
        // A saved chapter wins. An empty value falls back to the title of the first Record in
        // referenceChapters. If referenceChapters is empty, setReferenceChapter is not called.
        String referenceChapter = sharedPreferences.getString("currentReferenceChapter", "");
        Intrinsics.checkNotNull(referenceChapter);
        if (referenceChapter.length() > 0) {
          AppSettings appSettings34 = globals;
          if (appSettings34 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          // The saved title is passed to setReferenceChapter as it is and is not checked against
          // referenceChapters here.
          appSettings34.setReferenceChapter(referenceChapter);
        } else {
          AppSettings appSettings35 = globals;
          if (appSettings35 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          if (appSettings35.referenceChapters.size() > 0) {
            AppSettings appSettings36 = globals;
            if (appSettings36 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("globals");
              throw null;
            }
            // Example: with referenceChapters holding Records titled X and Y and no saved chapter,
            // setReferenceChapter receives X.
            Record record = appSettings36.referenceChapters.get(0);
            AppSettings appSettings37 = globals;
            if (appSettings37 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("globals");
              throw null;
            }
            appSettings37.setReferenceChapter(record.title);
          }
        }
      } else {
        AppSettings appSettings38 = globals;
        if (appSettings38 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        if (appSettings38.installedReferenceBooks.size() > 0) {
          AppSettings appSettings39 = globals;
          if (appSettings39 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          // In the fallback path no saved chapter is consulted. The chapter always comes from the
          // first Record's title when referenceChapters has one.
          appSettings39.setCurrentReferenceBook(appSettings39.installedReferenceBooks.get(0));
          BibleDatabase bibleDatabase25 = utilities;
          if (bibleDatabase25 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("utilities");
            throw null;
          }
          AppSettings appSettings40 = globals;
          if (appSettings40 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          // Reads currentReferenceBook back from globals after the setter call, so chapters are
          // loaded for whatever setCurrentReferenceBook stored.
          bibleDatabase25.loadReferenceChapters(appSettings40.currentReferenceBook);
          AppSettings appSettings41 = globals;
          if (appSettings41 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          if (appSettings41.referenceChapters.size() > 0) {
            AppSettings appSettings42 = globals;
            if (appSettings42 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("globals");
              throw null;
            }
            Record record2 = appSettings42.referenceChapters.get(0);
            AppSettings appSettings43 = globals;
            if (appSettings43 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("globals");
              throw null;
            }
            appSettings43.setReferenceChapter(record2.title);
          }
        }
      }
    }
    AppSettings appSettings44 = globals;
    if (appSettings44 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // Reading plan restore, keyed on installedReadingPlans. Both branches go through setCurrentReadingPlan rather
    // than assigning a field.
    if (!appSettings44.installedReadingPlans.isEmpty()) {
      String readingPlanName = sharedPreferences.getString("currentReadingPlan", "");
      Intrinsics.checkNotNull(readingPlanName);
      BibleDatabase bibleDatabase26 = utilities;
      if (bibleDatabase26 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("utilities");
        throw null;
      }
      FileHeader readingPlan = bibleDatabase26.findReadingPlan(readingPlanName);
      if (readingPlan.type != 1) {
        AppSettings appSettings45 = globals;
        if (appSettings45 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // The found plan is handed to the setter rather than written to a field, which sets this
        // block apart from the other volume restores.
        appSettings45.setCurrentReadingPlan(readingPlan);
      } else {
        AppSettings appSettings46 = globals;
        if (appSettings46 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        if (appSettings46.installedReadingPlans.size() > 0) {
          AppSettings appSettings47 = globals;
          if (appSettings47 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("globals");
            throw null;
          }
          appSettings47.setCurrentReadingPlan(appSettings47.installedReadingPlans.get(0));
        }
      }
    }
    AppSettings appSettings48 = globals;
    if (appSettings48 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // The current theme is the default, so with no saved value the theme already on AppSettings is
    // kept and still drives the switch below.
    String colorScheme = sharedPreferences.getString("backgroundColorScheme", appSettings48.theme);
    Intrinsics.checkNotNull(colorScheme);
    appSettings48.theme = colorScheme;
    AppSettings appSettings49 = globals;
    if (appSettings49 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    String theme = appSettings49.theme;
    // theme cannot be null here, because checkNotNull above throws first, so this String switch
    // never receives null. Only the four named themes change colors. Any other string hits the
    // default case and leaves backgroundColor and textColor as they were.
    switch (theme) {
      case "lowlight": {
        AppSettings appSettings54 = globals;
        if (appSettings54 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        // Every named case writes background and text color together, so after a known theme both
        // values come from that same case.
        appSettings54.backgroundColor = "#121212";
        appSettings54.textColor = "#CFCFCF";
        break;
      }
      case "dimlight": {
        AppSettings appSettings50 = globals;
        if (appSettings50 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        appSettings50.backgroundColor = "#BDE7CF";
        appSettings50.textColor = "#221808";
        break;
      }
      case "lamplight": {
        AppSettings appSettings52 = globals;
        if (appSettings52 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        appSettings52.backgroundColor = "#FBF0D9";
        appSettings52.textColor = "#202638";
        break;
      }
      case "daylight": {
        AppSettings appSettings56 = globals;
        if (appSettings56 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("globals");
          throw null;
        }
        appSettings56.backgroundColor = "#FFFFFF";
        appSettings56.textColor = "#292F33";
        break;
      }
      default:
        break;
    }
    AppSettings appSettings58 = globals;
    if (appSettings58 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // Body font and size default to the values already on AppSettings, so keys that were never
    // saved keep those values.
    String fontFamily = sharedPreferences.getString("fontFamily", appSettings58.bodyFont);
    Intrinsics.checkNotNull(fontFamily);
    appSettings58.bodyFont = fontFamily;
    AppSettings appSettings59 = globals;
    if (appSettings59 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // SharedPreferences.getInt throws ClassCastException if the key holds a value of another type.
    appSettings59.bodySize = sharedPreferences.getInt("fontSize", appSettings59.bodySize);
    AppSettings appSettings60 = globals;
    if (appSettings60 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // The editor font is seeded from the body font before editorFontFamily is read. With fontFamily
    // "Serif" saved and no editorFontFamily, the default passed to getString is whatever editorFont
    // holds after this call. Keep this after bodyFont is restored.
    appSettings60.setEditorFont(appSettings60.bodyFont);
    AppSettings appSettings61 = globals;
    if (appSettings61 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    String editorFontFamily = sharedPreferences.getString("editorFontFamily", appSettings61.editorFont);
    Intrinsics.checkNotNull(editorFontFamily);
    appSettings61.editorFont = editorFontFamily;
    AppSettings appSettings62 = globals;
    if (appSettings62 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // The editor size starts from the restored body size. With fontSize 18 saved and no
    // editorFontSize, the editor size ends up 18. Swapping these two steps loses that.
    appSettings62.editorFontSize = appSettings62.bodySize;
    AppSettings appSettings63 = globals;
    if (appSettings63 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    appSettings63.editorFontSize = sharedPreferences.getInt("editorFontSize", appSettings63.editorFontSize);
    AppSettings appSettings64 = globals;
    if (appSettings64 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // Seeds the editor text color from textColor as left by the theme switch. Example: with theme
    // "lowlight" and no editorTextColor saved, the default passed below is whatever
    // setEditorTextColor stored from "#CFCFCF". Moving this step above the switch would seed it
    // from the color held before the theme was applied.
    appSettings64.setEditorTextColor(appSettings64.textColor);
    AppSettings appSettings65 = globals;
    if (appSettings65 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    String editorTextColor = sharedPreferences.getString("editorTextColor", appSettings65.editorTextColor);
    Intrinsics.checkNotNull(editorTextColor);
    appSettings65.editorTextColor = editorTextColor;
    AppSettings appSettings66 = globals;
    if (appSettings66 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // The layout mode is saved as an int. The default is the ordinal of the current layoutMode, so
    // with nothing saved the index looked up is that ordinal.
    int defaultMode = BibleModes.ordinal(appSettings66.layoutMode);
    int mode = sharedPreferences.getInt("bibleMode", defaultMode);
    AppSettings appSettings67 = globals;
    if (appSettings67 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // The saved int is used directly as an index into this array, so it must fall within the
    // array's bounds. An index outside them throws ArrayIndexOutOfBoundsException before
    // setLayoutMode runs.
    int[] modes = BibleModes.values(5);
    appSettings67.setLayoutMode(modes[mode]);
    AppSettings appSettings68 = globals;
    if (appSettings68 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // The display flags default to their current values on AppSettings, so only keys that were
    // saved change them.
    appSettings68.redLetters = sharedPreferences.getBoolean("redLetterBible", appSettings68.redLetters);
    AppSettings appSettings69 = globals;
    if (appSettings69 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    appSettings69.showPericopes = sharedPreferences.getBoolean("displayPericope", appSettings69.showPericopes);
    AppSettings appSettings70 = globals;
    if (appSettings70 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    appSettings70.showNavigation = sharedPreferences.getBoolean("displayNavigation", appSettings70.showNavigation);
    AppSettings appSettings71 = globals;
    if (appSettings71 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    // The Bible position is restored as three ints, with the current values as defaults. The saved
    // numbers are copied as they are, with no check against the loaded books.
    appSettings71.book = sharedPreferences.getInt("currentBibleBook", appSettings71.book);
    AppSettings appSettings72 = globals;
    if (appSettings72 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
    appSettings72.chapter = sharedPreferences.getInt("currentBibleChapter", appSettings72.chapter);
    AppSettings appSettings73 = globals;
    // The final read tests for non-null first, the reverse of the other guards, but throws the
    // same exception when globals is null.
    if (appSettings73 != null) {
      appSettings73.verse = sharedPreferences.getInt("currentBibleVerse", appSettings73.verse);
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("globals");
      throw null;
    }
  }
}
