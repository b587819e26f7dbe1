/*
 * Builds the commentary tab's HTML for one of three scopes and records each page that found an
 * entry in the commentary history. buildHtml stores the mode in the shared settings, then
 * findEntry looks up the matching entry's rowid in the current commentary's own SQLite file.
 * buildHtml then loads the HTML through BibleDatabase and calls addHistory. Both the AppSettings
 * and BibleDatabase singletons must be set before construction.
 */
package app.bible2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.lifecycle.ViewModel;

import app.bible.AppSettings;
import app.bible.BibleDatabase;

/**
 * The commentary tab's page: the current commentary (currentCommentary) on the current book, chapter
 * or verse, as commentaryMode says (1 book, 2 chapter, 3 verse). commentaryIndex keeps the shown
 * entry for previous / next.
 */
public final class CommentaryViewModel extends ViewModel {
    public final AppSettings settings;
    public final BibleDatabase database;

    public CommentaryViewModel() {
        AppSettings globals = AppSettings.instance;
        if (globals == null) {
            throw new IllegalStateException("Globals must be initialized!");
        }
        settings = globals;
        BibleDatabase utilities = BibleDatabase.instance;
        if (utilities == null) {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        database = utilities;
    }

    /**
     * The page of the given mode, which becomes the current one. A page that shows an entry is
     * recorded at the front of the commentary history, with values mode and record (the entry's
     * rowid) as commentary bookmarks have them.
     */
    public String buildHtml(int mode) {
        // Saved before any lookup, so the mode is current even when no entry exists and nothing is
        // recorded.
        settings.commentaryMode = mode;
        String book = String.valueOf(settings.book);
        String chapter = String.valueOf(settings.chapter);
        String verse = String.valueOf(settings.verse);
        String path = database.getBookName2(settings.book);
        String html;
        int entry;
        switch (mode) {
            case 1:
                entry = findEntry("SELECT rowid FROM [BookCommentary] WHERE Book = ? LIMIT 1", book);
                html = BibleDatabase.loadCommentary(database);
                break;
            case 2:
                entry = findEntry("SELECT rowid FROM [ChapterCommentary] WHERE Book = ? AND Chapter = ?", book, chapter);
                html = database.loadChapterCommentary(entry);
                path += " " + chapter;
                break;
            default:
                // Any value other than 1 or 2 falls here, and the history values record it as
                // verse mode 3.
                mode = 3;
                // Picks the lowest-rowid entry whose range covers the verse. For 3:16, an entry
                // spanning 2:20 to 3:21 matches: ChapterBegin 2 < 3, and ChapterEnd 3 = 3 with
                // VerseEnd 21 >= 16.
                entry = findEntry("SELECT rowid FROM [VerseCommentary] WHERE Book = ?"
                        + " AND (ChapterBegin < ? OR (ChapterBegin = ? AND VerseBegin <= ?))"
                        + " AND (ChapterEnd > ? OR (ChapterEnd = ? AND VerseEnd >= ?)) ORDER BY rowid",
                        book, chapter, chapter, verse, chapter, chapter, verse);
                html = database.loadCommentary(entry);
                path += " " + chapter + ":" + verse;
                break;
        }
        // A rowid of 0 means no entry or a failed query, so nothing is added to the history.
        if (entry > 0) {
            ContentValues values = new ContentValues();
            values.put("mode", mode);
            values.put("record", entry);
            database.addHistory(settings.commentaryHistory, settings.currentCommentary, path, values);
        }
        return html;
    }

    /** The rowid of the first entry the query finds in the current commentary, or 0. */
    private int findEntry(String query, String... arguments) {
        // Opens the commentary file read-only for each lookup. An SQLiteException is printed and
        // yields 0, which buildHtml treats as no entry.
        int rowid = 0;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(settings.currentCommentary.path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(query, arguments);
            if (cursor.moveToFirst()) {
                rowid = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return rowid;
    }
}
