/*
 * Writes the note for the current book, chapter and verse into the Notes table of the study
 * database. saveNote reads the location from the shared settings and looks for an existing row. It
 * then deletes, updates or inserts inside its own transaction, opening and closing the database on
 * each call. The return value tells the caller whether the database work failed.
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
 * [NoteViewModel] saves notes for the current location.
 */
public final class NoteViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utils;

    /**
     * Starts empty. saveNote takes its own text parameter, which shadows this field, so saving
     * never reads it.
     */
    public String text;

    public NoteViewModel()
    {
        super();

        AppSettings settings = AppSettings.instance;
        if(settings != null) {
            globals = settings;
        }
        else {
            throw new IllegalStateException("Globals must be initialized!");
        }

        BibleDatabase db = BibleDatabase.instance;
        if(db != null) {
            utils = db;
        }
        else {
            throw new IllegalStateException("Utilities must be initialized!");
        }

        text = "";
    }

    /**
     * Saves or removes a note for the selected location.
     *
     * @param text note text
     * @return false when the database failed, so that nothing was saved
     */
    public boolean saveNote(String text)
    {
        // A note is keyed by the Book, Chapter and Verse columns, filled from book,
        // chapter and verse. Only the first matching row is read, so any duplicates
        // after it are never updated or deleted.
        int book = utils.settings.book;
        int chapter = utils.settings.chapter;
        int verse = utils.settings.verse;

        SQLiteDatabase database = null;
        String query;
        Cursor cursor = null;
        // The note is stored as a complete HTML document: "Hi" gets the doctype and head and
        // becomes <body>Hi</body>. This value is written only on update or insert.
        String value = "<!DOCTYPE HTML><html lang=\"en\"><head><meta charset=\"utf-8\" />" + "</head><body>" + text + "</body></html>";

        try {
            // Opened read-write because every branch below changes the table; the path comes from
            // getStudyDatabase.
            database = SQLiteDatabase.openDatabase(utils.settings.getStudyDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            query = "SELECT rowid,* FROM [Notes] WHERE Book = " + book + " AND Chapter = " + chapter + " AND Verse = " + verse;
            cursor = database.rawQuery(query, null);
            if(cursor.moveToFirst()) {
                int rowID = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                // An empty text on an existing note removes the row instead of storing an empty
                // document.
                if(text.contentEquals("")) {
                    // endTransaction commits only when setTransactionSuccessful ran first, so an
                    // exception from delete rolls the change back and ends in the catch below.
                    database.beginTransaction();
                    try {
                        database.delete("Notes", "rowid = " + rowID, null);
                        database.setTransactionSuccessful();
                    }
                    finally {
                        database.endTransaction();
                    }
                }
                else {
                    ContentValues values = new ContentValues();
                    values.put("Note", value);
                    database.beginTransaction();
                    try {
                        database.update("Notes", values, "rowid = " + rowID, null);
                        database.setTransactionSuccessful();
                    }
                    finally {
                        database.endTransaction();
                    }
                }
            }
            else {
                // No row exists yet, so the location columns are written along with the note,
                // which lets a later call find this row.
                ContentValues values = new ContentValues();
                values.put("Book", book);
                values.put("Chapter", chapter);
                values.put("Verse", verse);
                values.put("Note", value);
                database.beginTransaction();
                try {
                    database.insert("Notes", null, values);
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
            }
        }
        catch(SQLiteException ex) {
            ex.printStackTrace();
            // Both catches return false, and the finally block still closes the cursor and the
            // database.
            return false;
        }
        catch(RuntimeException ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            if(cursor != null) cursor.close();
            if(database != null) database.close();
        }
        return true;
    }
}
