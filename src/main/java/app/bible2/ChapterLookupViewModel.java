/*
 * Resolves a reference-book chapter title to a row, builds that chapter's HTML through
 * BibleDatabase.buildReferenceHtml, and records the opened chapter in the reference-book history.
 * Construction needs the AppSettings and BibleDatabase singletons to be set already.
 */
package app.bible2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.Record;

public final class ChapterLookupViewModel extends ViewModel
{
    public final AppSettings                    globals;
    public final BibleDatabase utilities;

    public ChapterLookupViewModel()
    {
        AppSettings settings = AppSettings.instance;
        if (settings == null)
        {
            throw new IllegalStateException("Globals must be initialized!");
        }
        globals = settings;

        BibleDatabase database = BibleDatabase.instance;
        if (database == null)
        {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        utilities = database;
    }

    @NonNull
    public String resolveChapter(@NonNull String title)
    {
        // Stays 0 when no chapter matches or the lookup fails. A 0 is still passed to
        // buildReferenceHtml, but it skips the history entry.
        int rowId = 0;

        if (title.isEmpty())
        {
            // An empty title opens the first loaded chapter, if there is one, and makes its title
            // the reference chapter without querying the database.
            if (globals.referenceChapters.size() > 0)
            {
                Record item = globals.referenceChapters.get(0);
                rowId = item.id;
                globals.setReferenceChapter(item.title);
            }
        }
        else
        {
            // Look up the row of the first reference whose chapter matches the title.
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                // The database is opened read-only on every call and is closed in finally together
                // with the cursor, even when the query throws.
                database = SQLiteDatabase.openDatabase(utilities.settings.currentReferenceBook.path, null, SQLiteDatabase.OPEN_READONLY);
                // Single quotes are doubled so that the title stays a single SQL string literal:
                // Paul's becomes 'Paul''s'. SQLite's LIKE ignores ASCII case, so the title
                // "psalms" matches "Psalms".
                cursor = database.rawQuery("SELECT rowid FROM [Reference] WHERE Chapter LIKE '"
                        + title.replace("'", "''") + "' LIMIT 1", null);
                if (cursor.moveToFirst())
                {
                    rowId = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                }
            }
            catch (SQLiteException e)
            {
                // Errors are only printed; rowId keeps 0, so the method still returns the HTML
                // built for row 0.
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null) cursor.close();
                if (database != null) database.close();
            }
        }

        String html = BibleDatabase.buildReferenceHtml(utilities, rowId);
        // A chapter that was found is the one opened: buildReferenceHtml set its title as referenceChapter.
        if (rowId > 0)
        {
            ContentValues values = new ContentValues();
            values.put("record", rowId);
            utilities.addHistory(globals.referenceBookHistory, globals.currentReferenceBook, globals.referenceChapter, values);
        }
        return html;
    }
}
