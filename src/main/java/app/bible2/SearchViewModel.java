/*
 * Runs text searches over module files and stores the outcome for a view. search picks a branch
 * from the mode index: it hands Bible and commentary searches to BibleDatabase and runs the
 * devotional, dictionary, lexicon and reference searches itself. Each of those four trims the
 * terms, builds a LIKE or GLOB prefilter from the words, then recounts matches per row with
 * wordRegex and keeps only the rows that pass the chosen test. Kept rows become RecordDraft items
 * in the matching results list on repository.settings, which is cleared first, and a count summary
 * goes into resultMessage. Each of those four databases is opened read-only and closed in finally.
 */
package app.bible2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;

import androidx.lifecycle.ViewModel;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import modes.BibleModes;
import app.model.RecordDraft;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import net.fennelia.fennelia.R;

public final class SearchViewModel extends ViewModel {
    public final AppSettings globals;
    public final BibleDatabase repository;
    /**
     * Starts empty. Every branch of search sets it except the default one, which leaves the
     * previous message; modes 3 to 5 set it inside their own methods.
     */
    public String resultMessage;

    /**
     * Throws IllegalStateException before any field is set if either shared instance is missing,
     * so the view model must be created after both exist.
     */
    public SearchViewModel() {
        AppSettings settings = AppSettings.instance;
        if (settings == null) {
            throw new IllegalStateException("Globals must be initialized!");
        }
        this.globals = settings;
        BibleDatabase database = BibleDatabase.instance;
        if (database == null) {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        this.repository = database;
        this.resultMessage = "";
    }

    /**
     * type selects 1 all words, 2 any word, 3 the whole phrase. caseSensitive switches the SQL
     * prefilter from LIKE to GLOB and, with partial, is passed on to wordRegex for the per-row count.
     */
    public final void search(int mode, String terms, int type, int scope, String book, boolean caseSensitive, boolean partial) {
        // Only the devotional branch uses this local, and it stays empty when the phrase is blank.
        String message = "";
        // mode indexes the array from BibleModes.values(8), so an index outside it throws
        // ArrayIndexOutOfBoundsException before any branch runs; the value from toMode then
        // selects the branch.
        switch (BibleModes.toMode(BibleModes.values(8)[mode])) {
            case 0:
            case 7:
                // Modes 0 and 7 have nothing to search, so they only clear the message and leave
                // every results list as it was.
                this.resultMessage = "";
                break;
            case 1: {
                // Bible and commentary searches are the only ones that take scope and a book, and
                // the book name is turned into a number by getBookNumber first.
                int bookNumber = this.repository.getBookNumber(book);
                // searchScriptures is called statically with the repository and the currently
                // selected Bible, and its returned string becomes the message.
                this.resultMessage = BibleDatabase.searchScriptures(this.repository, terms, type, scope, caseSensitive, partial, bookNumber, this.repository.settings.currentBible);
                break;
            }
            case 2: {
                int bookNumber = this.repository.getBookNumber(book);
                this.resultMessage = this.repository.searchComments(terms, type, scope, caseSensitive, partial, bookNumber);
                break;
            }
            case 3:
                // Modes 3 to 5 ignore scope and book, and these methods write resultMessage
                // themselves.
                this.searchDictionary(terms, type, caseSensitive, partial);
                break;
            case 4:
                this.searchLexicon(terms, type, caseSensitive, partial);
                break;
            case 5:
                this.searchReference(terms, type, caseSensitive, partial);
                break;
            case 6: {
                // Runs of spaces are collapsed to one and the ends trimmed. An all-blank
                // query gives an empty message and leaves the earlier results in place.
                String phrase = terms.replaceAll(" {2,}", " ").trim();
                if (phrase.length() != 0) {
                    // The phrase has single spaces and no blank ends, so splitting yields no empty
                    // words: "  grace   and peace " becomes grace, and, peace.
                    List<String> words = StringsKt.split(phrase, new String[]{" "}, false, 0);
                    // Cleared only once the phrase is known to be non-blank.
                    this.repository.settings.devotionalResults.clear();
                    // rows counts the kept records and totalMatches sums their per-row counts;
                    // both feed the final message.
                    int rows = 0;
                    int totalMatches = 0;
                    SQLiteDatabase database = null;
                    Cursor cursor = null;
                    try {
                        // The devotional file comes from settings.currentDevotional and is opened
                        // read-only, so a search never writes to it.
                        database = SQLiteDatabase.openDatabase(this.repository.settings.currentDevotional.path, null, SQLiteDatabase.OPEN_READONLY);
                        String sql = "SELECT rowid,* FROM [Devotional]";
                        int size = words.size();
                        for (int index = 0; index < size; index++) {
                            // Single quotes are doubled so the word stays inside its SQL literal:
                            // Jacob's becomes Jacob''s. Other characters pass through unchanged,
                            // so % and _ still act as LIKE wildcards, and *, ? and [ as GLOB ones.
                            String word = words.get(index).replace("'", "''");
                            if (index == 0) {
                                // In a LIKE pattern %% is just two wildcards in a row and matches
                                // the same as a single %, since no formatter ever processes this
                                // string. LIKE ignores ASCII case in SQLite and GLOB does not, so
                                // caseSensitive chooses between a case-blind and a case-sensitive
                                // prefilter.
                                sql = caseSensitive ? sql + " WHERE ((Devotion GLOB '*" + word + "*')"
                                        : sql + " WHERE ((Devotion LIKE '%%" + word + "%%')";
                            }
                            else if (caseSensitive) {
                                // Only type 2 joins the words with OR. Types 1 and 3 join with
                                // AND, so even a phrase search first needs every word somewhere in
                                // the row, in any order.
                                sql = type == 2 ? sql + " OR (Devotion GLOB '*" + word + "*')" : sql + " AND (Devotion GLOB '*" + word + "*')";
                            }
                            else if (type == 2) {
                                sql = sql + " OR (Devotion LIKE '%%" + word + "%%')";
                            }
                            else {
                                sql = sql + " AND (Devotion LIKE '%%" + word + "%%')";
                            }
                        }

                        // The closing parenthesis here balances the double one opened for the
                        // first word. For grace peace, type 1, not case-sensitive, the query is
                        // SELECT rowid,* FROM [Devotional] WHERE ((Devotion LIKE '%%grace%%') AND
                        // (Devotion LIKE '%%peace%%')) ORDER BY Month,Day.
                        cursor = database.rawQuery(sql + ") ORDER BY Month,Day", null);
                        // With no candidate rows the loop is skipped, and the message reports 0
                        // rows and 0 matches.
                        if (cursor.moveToFirst()) {
                            do {
                                int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                                int month = cursor.getInt(cursor.getColumnIndexOrThrow("Month"));
                                int day = cursor.getInt(cursor.getColumnIndexOrThrow("Day"));
                                String devotion = cursor.getString(cursor.getColumnIndexOrThrow("Devotion"));
                                // The SQL filter only narrows the rows. Whether a row is kept, and
                                // how many matches it shows, come from the wordRegex counts below,
                                // which are also the only place the partial flag is used.
                                int recordMatches = 0;
                                boolean matched = false;
                                // type 1: every word must occur, 2: any word, 3: the whole phrase
                                switch (type - 1) {
                                    // Starts as a match and fails on the first word that has no
                                    // hits. With grace found 3 times and peace 2, the row counts
                                    // 5; with peace absent, recordMatches is reset to 0 and the
                                    // row is dropped.
                                    case 0: {
                                        matched = true;
                                        Iterator<String> iterator = words.iterator();
                                        while (iterator.hasNext()) {
                                            Regex wordRegex = this.repository.wordRegex(iterator.next(), caseSensitive, partial);
                                            int count = SequencesKt.count(wordRegex.findAll(devotion, 0));
                                            if (count == 0) {
                                                recordMatches = 0;
                                                matched = false;
                                                break;
                                            }
                                            recordMatches += count;
                                        }
                                        break;
                                    }
                                    // Every word is counted, and any hit keeps the row: grace 0
                                    // and peace 2 gives a kept row with 2 matches.
                                    case 1: {
                                        Iterator<String> iterator = words.iterator();
                                        while (iterator.hasNext()) {
                                            Regex wordRegex = this.repository.wordRegex(iterator.next(), caseSensitive, partial);
                                            int count = SequencesKt.count(wordRegex.findAll(devotion, 0));
                                            if (count > 0) {
                                                matched = true;
                                            }
                                            recordMatches += count;
                                        }
                                        break;
                                    }
                                    // The whole phrase is one pattern, counted on the text
                                    // returned by stripHtmlTags, while types 1 and 2 count on the
                                    // raw column.
                                    case 2: {
                                        String text = this.repository.stripHtmlTags(devotion);
                                        recordMatches = SequencesKt.count(this.repository.wordRegex(phrase, caseSensitive, partial).findAll(text, 0));
                                        matched = recordMatches > 0;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                // A kept row always has at least one match, because each path sets
                                // matched only after a count above zero. So _MATCH covers exactly
                                // 1 and _MATCHES every other count.
                                if (matched) {
                                    RecordDraft record = new RecordDraft();
                                    // The record points at currentDevotional, the same file that
                                    // was opened above.
                                    record.setFileInfo(this.repository.settings.currentDevotional);
                                    // The year is 2000, a leap year, so that February 29 makes
                                    // its label; the year never shows, because
                                    // only month and day are formatted. Setting the month before
                                    // the day means the day is checked against the stored month
                                    // rather than January's.
                                    LocalDate date = LocalDate.of(2000, 1, 1);
                                    date = date.withMonth(month);
                                    date = date.withDayOfMonth(day);
                                    // Month 12 and Day 25 give "December 25" in an English locale.
                                    // A Month or Day out of range makes withMonth or
                                    // withDayOfMonth throw DateTimeException, which the
                                    // RuntimeException handler below catches.
                                    record.path = date.format(DateTimeFormatter.ofPattern("MMMM d"));
                                    String summary;
                                    if (recordMatches == 1) {
                                        summary = this.repository.context.getString(R.string._MATCH, recordMatches);
                                    }
                                    else {
                                        summary = this.repository.context.getString(R.string._MATCHES, recordMatches);
                                    }

                                    record.summary = summary;
                                    ContentValues values = new ContentValues();
                                    // values carries the row's rowid and its match count along
                                    // with the label.
                                    values.put("rowid", rowId);
                                    values.put("matches", recordMatches);
                                    record.values = values;
                                    this.repository.settings.devotionalResults.add(record);
                                    ++rows;
                                    totalMatches += recordMatches;
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                    catch (SQLiteException e) {
                        e.printStackTrace();
                        // Both counts are zeroed on failure, so the message reports 0 rows and 0
                        // matches.
                        rows = 0;
                        totalMatches = 0;
                    }
                    catch (RuntimeException e) {
                        e.printStackTrace();
                        rows = 0;
                        totalMatches = 0;
                    }
                    finally {
                        // The cursor is closed first, then the database, each only if it was
                        // opened.
                        if (cursor != null) cursor.close();
                        if (database != null) database.close();
                    }
                    // Built only for a non-blank phrase, with rows and totalMatches as its two
                    // arguments.
                    message = this.repository.context.getString(R.string._VERSES_FOUND_MATCHES, rows, totalMatches);
                }
                this.resultMessage = message;
                break;
            }
            default:
                // Any other value from toMode leaves resultMessage unchanged.
                break;
        }
    }

    /**
     * Same scheme as the devotional search, over the Definition column of the Dictionary table.
     * Hits go into dictionaryResults, and each one is labelled by its Topic.
     */
    public final void searchDictionary(String terms, int type, boolean caseSensitive, boolean partial) {
        String message;
        // Same normalization as the devotional branch; a blank phrase sets an empty message and
        // leaves dictionaryResults as it was.
        String phrase = terms.replaceAll(" {2,}", " ").trim();
        if (phrase.length() == 0) {
            message = "";
        }
        else {
            // A single-space split of the cleaned phrase: "holy  spirit" gives holy and spirit.
            List<String> words = StringsKt.split(phrase, new String[]{" "}, false, 0);
            // Cleared before the file is opened, so a new search never appends to old hits, and a
            // file that fails to open leaves the list empty.
            this.repository.settings.dictionaryResults.clear();
            int rows = 0;
            int totalMatches = 0;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                // The dictionary file comes from settings.currentDictionary and is opened read-only.
                database = SQLiteDatabase.openDatabase(this.repository.settings.currentDictionary.path, null, SQLiteDatabase.OPEN_READONLY);
                String sql = "SELECT rowid,* FROM [Dictionary]";
                int size = words.size();
                for (int index = 0; index < size; index++) {
                    // Quote doubling keeps each word inside its literal: Moses' becomes Moses''.
                    String word = words.get(index).replace("'", "''");
                    if (index == 0) {
                        // holy becomes (Definition GLOB '*holy*') when caseSensitive, else
                        // (Definition LIKE '%%holy%%'), and the first term opens the clause with a
                        // double parenthesis.
                        sql = caseSensitive ? sql + " WHERE ((Definition GLOB '*" + word + "*')"
                                : sql + " WHERE ((Definition LIKE '%%" + word + "%%')";
                    }
                    else if (caseSensitive) {
                        // OR is used only for type 2; types 1 and 3 require every word somewhere
                        // in the Definition.
                        sql = type == 2 ? sql + " OR (Definition GLOB '*" + word + "*')" : sql + " AND (Definition GLOB '*" + word + "*')";
                    }
                    else if (type == 2) {
                        sql = sql + " OR (Definition LIKE '%%" + word + "%%')";
                    }
                    else {
                        sql = sql + " AND (Definition LIKE '%%" + word + "%%')";
                    }
                }

                // Hits come back sorted by Topic ignoring case, so abel and Abel sort together.
                // For holy spirit, type 2, case-sensitive, the WHERE clause is ((Definition GLOB
                // '*holy*') OR (Definition GLOB '*spirit*')).
                cursor = database.rawQuery(sql + ") ORDER BY Topic COLLATE NOCASE", null);
                if (cursor.moveToFirst()) {
                    do {
                        int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                        String topic = cursor.getString(cursor.getColumnIndexOrThrow("Topic"));
                        String definition = cursor.getString(cursor.getColumnIndexOrThrow("Definition"));
                        // The prefilter is coarse, and the regex counts below decide which rows
                        // are kept.
                        int recordMatches = 0;
                        boolean matched = false;
                        // type 1: every word must occur, 2: any word, 3: the whole phrase
                        switch (type - 1) {
                            // All words: counts are summed, and the first word with none drops the
                            // row, as with holy 4 and spirit 0.
                            case 0: {
                                matched = true;
                                Iterator<String> iterator = words.iterator();
                                while (iterator.hasNext()) {
                                    Regex wordRegex = this.repository.wordRegex(iterator.next(), caseSensitive, partial);
                                    int count = SequencesKt.count(wordRegex.findAll(definition, 0));
                                    if (count == 0) {
                                        recordMatches = 0;
                                        matched = false;
                                        break;
                                    }
                                    recordMatches += count;
                                }
                                break;
                            }
                            // Any word: holy 0 and spirit 1 keeps the row with 1 match.
                            case 1: {
                                Iterator<String> iterator = words.iterator();
                                while (iterator.hasNext()) {
                                    Regex wordRegex = this.repository.wordRegex(iterator.next(), caseSensitive, partial);
                                    int count = SequencesKt.count(wordRegex.findAll(definition, 0));
                                    if (count > 0) {
                                        matched = true;
                                    }
                                    recordMatches += count;
                                }
                                break;
                            }
                            // The phrase is counted once, on the Definition after stripHtmlTags.
                            case 2: {
                                String text = this.repository.stripHtmlTags(definition);
                                recordMatches = SequencesKt.count(this.repository.wordRegex(phrase, caseSensitive, partial).findAll(text, 0));
                                matched = recordMatches > 0;
                                break;
                            }
                            default:
                                break;
                        }
                        if (matched) {
                            RecordDraft record = new RecordDraft();
                            record.setFileInfo(this.repository.settings.currentDictionary);
                            // Each result is labelled by its Topic and tied to currentDictionary,
                            // the file that was searched.
                            record.path = topic;
                            String summary;
                            // recordMatches is at least 1 here, so the singular string is used for
                            // exactly one match.
                            if (recordMatches == 1) {
                                summary = this.repository.context.getString(R.string._MATCH, recordMatches);
                            }
                            else {
                                summary = this.repository.context.getString(R.string._MATCHES, recordMatches);
                            }

                            record.summary = summary;
                            ContentValues values = new ContentValues();
                            values.put("rowid", rowId);
                            values.put("matches", recordMatches);
                            record.values = values;
                            // Appended in query order, which is by Topic.
                            this.repository.settings.dictionaryResults.add(record);
                            ++rows;
                            totalMatches += recordMatches;
                        }
                    } while (cursor.moveToNext());
                }
            }
            catch (SQLiteException e) {
                e.printStackTrace();
                // Counts are zeroed after any failure, so the message shows 0 and 0.
                rows = 0;
                totalMatches = 0;
            }
            catch (RuntimeException e) {
                e.printStackTrace();
                rows = 0;
                totalMatches = 0;
            }
            finally {
                // Closed in reverse order of opening, each only if it is non-null.
                if (cursor != null) cursor.close();
                if (database != null) database.close();
            }
            // Definitions-found text, filled with the kept rows and the total matches.
            message = this.repository.context.getString(R.string._DEFINITIONS_FOUND_MATCHES, rows, totalMatches);
        }

        // Set on both paths: empty for a blank phrase, the count text otherwise.
        this.resultMessage = message;
    }

    /**
     * Same scheme over the Definition column of the Lexicon table, from the currentLexicon file.
     * Hits go into settings.lexiconResults in rowid order, each labelled by its Topic.
     */
    public final void searchLexicon(String terms, int type, boolean caseSensitive, boolean partial) {
        String message;
        // A blank phrase sets an empty message and keeps lexiconResults unchanged.
        String phrase = terms.replaceAll(" {2,}", " ").trim();
        if (phrase.length() == 0) {
            message = "";
        }
        else {
            List<String> words = StringsKt.split(phrase, new String[]{" "}, false, 0);
            // Cleared before the file is opened, so a failure to open leaves the list empty.
            this.repository.settings.lexiconResults.clear();
            int rows = 0;
            int totalMatches = 0;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                // Opens currentLexicon read-only, the same file that is later set on each record.
                database = SQLiteDatabase.openDatabase(this.repository.settings.currentLexicon.path, null, SQLiteDatabase.OPEN_READONLY);
                String sql = "SELECT rowid,* FROM [Lexicon]";
                int size = words.size();
                for (int index = 0; index < size; index++) {
                    // Quote doubling keeps each word inside its SQL literal.
                    String word = words.get(index).replace("'", "''");
                    if (index == 0) {
                        // The first word opens the double parenthesis that is closed when the
                        // query runs.
                        sql = caseSensitive ? sql + " WHERE ((Definition GLOB '*" + word + "*')"
                                : sql + " WHERE ((Definition LIKE '%%" + word + "%%')";
                    }
                    else if (caseSensitive) {
                        // Case-sensitive join: OR for type 2, AND for types 1 and 3.
                        sql = type == 2 ? sql + " OR (Definition GLOB '*" + word + "*')" : sql + " AND (Definition GLOB '*" + word + "*')";
                    }
                    else if (type == 2) {
                        sql = sql + " OR (Definition LIKE '%%" + word + "%%')";
                    }
                    else {
                        sql = sql + " AND (Definition LIKE '%%" + word + "%%')";
                    }
                }

                // Rows come back in rowid order. For light darkness, type 1, not case-sensitive,
                // the WHERE clause is ((Definition LIKE '%%light%%') AND (Definition LIKE
                // '%%darkness%%')).
                cursor = database.rawQuery(sql + ") ORDER BY rowid", null);
                if (cursor.moveToFirst()) {
                    do {
                        int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                        String topic = cursor.getString(cursor.getColumnIndexOrThrow("Topic"));
                        String definition = cursor.getString(cursor.getColumnIndexOrThrow("Definition"));
                        int recordMatches = 0;
                        boolean matched = false;
                        // type 1: every word must occur, 2: any word, 3: the whole phrase
                        switch (type - 1) {
                            // Every word is needed: light 2 and darkness 1 gives 3 matches, and
                            // any zero drops the row.
                            case 0: {
                                matched = true;
                                Iterator<String> iterator = words.iterator();
                                while (iterator.hasNext()) {
                                    Regex wordRegex = this.repository.wordRegex(iterator.next(), caseSensitive, partial);
                                    int count = SequencesKt.count(wordRegex.findAll(definition, 0));
                                    if (count == 0) {
                                        recordMatches = 0;
                                        matched = false;
                                        break;
                                    }
                                    recordMatches += count;
                                }
                                break;
                            }
                            // Any word: light 0 and darkness 3 keeps the row with 3 matches.
                            case 1: {
                                Iterator<String> iterator = words.iterator();
                                while (iterator.hasNext()) {
                                    Regex wordRegex = this.repository.wordRegex(iterator.next(), caseSensitive, partial);
                                    int count = SequencesKt.count(wordRegex.findAll(definition, 0));
                                    if (count > 0) {
                                        matched = true;
                                    }
                                    recordMatches += count;
                                }
                                break;
                            }
                            // The whole phrase is counted once, on the Definition after
                            // stripHtmlTags.
                            case 2: {
                                String text = this.repository.stripHtmlTags(definition);
                                recordMatches = SequencesKt.count(this.repository.wordRegex(phrase, caseSensitive, partial).findAll(text, 0));
                                matched = recordMatches > 0;
                                break;
                            }
                            default:
                                break;
                        }
                        if (matched) {
                            RecordDraft record = new RecordDraft();
                            record.setFileInfo(this.repository.settings.currentLexicon);
                            // Labelled by the row's Topic and tied to currentLexicon.
                            record.path = topic;
                            String summary;
                            // Exactly one match takes the singular string, and any higher count
                            // the plural.
                            if (recordMatches == 1) {
                                summary = this.repository.context.getString(R.string._MATCH, recordMatches);
                            }
                            else {
                                summary = this.repository.context.getString(R.string._MATCHES, recordMatches);
                            }

                            record.summary = summary;
                            ContentValues values = new ContentValues();
                            values.put("rowid", rowId);
                            values.put("matches", recordMatches);
                            record.values = values;
                            this.repository.settings.lexiconResults.add(record);
                            ++rows;
                            totalMatches += recordMatches;
                        }
                    } while (cursor.moveToNext());
                }
            }
            catch (SQLiteException e) {
                e.printStackTrace();
                // A failure zeroes both counts, so the message shows 0 and 0.
                rows = 0;
                totalMatches = 0;
            }
            catch (RuntimeException e) {
                e.printStackTrace();
                rows = 0;
                totalMatches = 0;
            }
            finally {
                if (cursor != null) cursor.close();
                if (database != null) database.close();
            }
            // Uses the same definitions-found string as the dictionary search.
            message = this.repository.context.getString(R.string._DEFINITIONS_FOUND_MATCHES, rows, totalMatches);
        }

        // Set on both paths: empty for a blank phrase, the count text otherwise.
        this.resultMessage = message;
    }

    /**
     * Same scheme over the Content column of the Reference table, from the currentReferenceBook file. Hits
     * go into settings.referenceResults in rowid order, each labelled by its Chapter.
     */
    public final void searchReference(String terms, int type, boolean caseSensitive, boolean partial) {
        String message;
        // A blank phrase sets an empty message and leaves referenceResults untouched.
        String phrase = terms.replaceAll(" {2,}", " ").trim();
        if (phrase.length() == 0) {
            message = "";
        }
        else {
            List<String> words = StringsKt.split(phrase, new String[]{" "}, false, 0);
            // Cleared before the file is opened, so a failure to open leaves the list empty.
            this.repository.settings.referenceResults.clear();
            int rows = 0;
            int totalMatches = 0;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                // Opens currentReferenceBook read-only.
                database = SQLiteDatabase.openDatabase(this.repository.settings.currentReferenceBook.path, null, SQLiteDatabase.OPEN_READONLY);
                String sql = "SELECT rowid,* FROM [Reference]";
                int size = words.size();
                for (int index = 0; index < size; index++) {
                    // Quote doubling: Paul's becomes Paul''s, so it stays inside the literal.
                    String word = words.get(index).replace("'", "''");
                    if (index == 0) {
                        // Same terms as the other searches, built over the Content column.
                        sql = caseSensitive ? sql + " WHERE ((Content GLOB '*" + word + "*')"
                                : sql + " WHERE ((Content LIKE '%%" + word + "%%')";
                    }
                    else if (caseSensitive) {
                        // OR only for type 2; types 1 and 3 need every word in the Content.
                        sql = type == 2 ? sql + " OR (Content GLOB '*" + word + "*')" : sql + " AND (Content GLOB '*" + word + "*')";
                    }
                    else if (type == 2) {
                        sql = sql + " OR (Content LIKE '%%" + word + "%%')";
                    }
                    else {
                        sql = sql + " AND (Content LIKE '%%" + word + "%%')";
                    }
                }

                // Rows come back in rowid order. For temple gate, type 2, not case-sensitive, the
                // WHERE clause is ((Content LIKE '%%temple%%') OR (Content LIKE '%%gate%%')).
                cursor = database.rawQuery(sql + ") ORDER BY rowid", null);
                if (cursor.moveToFirst()) {
                    do {
                        int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                        // Chapter is read as a string and used as-is for the label.
                        String chapter = cursor.getString(cursor.getColumnIndexOrThrow("Chapter"));
                        String content = cursor.getString(cursor.getColumnIndexOrThrow("Content"));
                        int recordMatches = 0;
                        boolean matched = false;
                        // type 1: every word must occur, 2: any word, 3: the whole phrase
                        switch (type - 1) {
                            // All words: temple 2 and gate 2 gives 4 matches, while gate 0 drops
                            // the row.
                            case 0: {
                                matched = true;
                                Iterator<String> iterator = words.iterator();
                                while (iterator.hasNext()) {
                                    Regex wordRegex = this.repository.wordRegex(iterator.next(), caseSensitive, partial);
                                    int count = SequencesKt.count(wordRegex.findAll(content, 0));
                                    if (count == 0) {
                                        recordMatches = 0;
                                        matched = false;
                                        break;
                                    }
                                    recordMatches += count;
                                }
                                break;
                            }
                            // Any word: temple 1 and gate 0 keeps the row with 1 match.
                            case 1: {
                                Iterator<String> iterator = words.iterator();
                                while (iterator.hasNext()) {
                                    Regex wordRegex = this.repository.wordRegex(iterator.next(), caseSensitive, partial);
                                    int count = SequencesKt.count(wordRegex.findAll(content, 0));
                                    if (count > 0) {
                                        matched = true;
                                    }
                                    recordMatches += count;
                                }
                                break;
                            }
                            // The phrase is counted on the Content after stripHtmlTags, not on the
                            // raw column.
                            case 2: {
                                String text = this.repository.stripHtmlTags(content);
                                recordMatches = SequencesKt.count(this.repository.wordRegex(phrase, caseSensitive, partial).findAll(text, 0));
                                matched = recordMatches > 0;
                                break;
                            }
                            default:
                                break;
                        }
                        if (matched) {
                            RecordDraft record = new RecordDraft();
                            record.setFileInfo(this.repository.settings.currentReferenceBook);
                            // The label is the Chapter string, and the record points at
                            // currentReferenceBook.
                            record.path = chapter;
                            String summary;
                            // Exactly one match takes the singular string.
                            if (recordMatches == 1) {
                                summary = this.repository.context.getString(R.string._MATCH, recordMatches);
                            }
                            else {
                                summary = this.repository.context.getString(R.string._MATCHES, recordMatches);
                            }

                            record.summary = summary;
                            ContentValues values = new ContentValues();
                            values.put("rowid", rowId);
                            values.put("matches", recordMatches);
                            record.values = values;
                            this.repository.settings.referenceResults.add(record);
                            ++rows;
                            totalMatches += recordMatches;
                        }
                    } while (cursor.moveToNext());
                }
            }
            catch (SQLiteException e) {
                // A failure zeroes both counts, so the message shows 0 chapters and 0 matches.
                e.printStackTrace();
                rows = 0;
                totalMatches = 0;
            }
            catch (RuntimeException e) {
                e.printStackTrace();
                rows = 0;
                totalMatches = 0;
            }
            finally {
                if (cursor != null) cursor.close();
                if (database != null) database.close();
            }
            // Chapters-found text, filled with the kept rows and the total matches.
            message = this.repository.context.getString(R.string._CHAPTERS_FOUND_MATCHES, rows, totalMatches);
        }

        // Set on both paths: empty for a blank phrase, the count text otherwise.
        this.resultMessage = message;
    }
}
