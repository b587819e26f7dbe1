/*
 * Looks up one dictionary entry by topic in the current dictionary file and returns it as an HTML
 * page. On a hit it stores the row id and topic on the shared settings and adds a history entry.
 * It then wraps the definition, headed by its topic, in a body styled from the settings' font,
 * size and colors. A failure is printed, and the page built so far is returned.
 */
package app.bible2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.FileHeader;

/**
 * [DictionaryViewModel] looks up dictionary entries and builds their HTML page.
 */
public final class DictionaryViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utils;

    public DictionaryViewModel()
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
    }

    /**
     * Returns the empty page unless a Dictionary row matches topic. dictionaryTopic is cleared first,
     * so a miss or an empty topic leaves it empty. dictionaryIndex becomes the row id on a hit and
     * 0 on a miss, and is left unchanged for an empty topic.
     */
    public String lookupDictionary(String topic)
    {
        FileHeader dictionary = utils.settings.currentDictionary;
        // The default result: a miss, an empty topic or a failure before the header is built all
        // return this page.
        String message = utils.buildEmptyPage();
        utils.settings.dictionaryTopic = "";
        if(!topic.isEmpty()) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                // Opened read-only; the file is the one held in currentDictionary when the method
                // started.
                database = SQLiteDatabase.openDatabase(dictionary.path, null, SQLiteDatabase.OPEN_READONLY);
                // Single quotes are doubled so the topic stays one SQL literal: Moses' rod becomes
                // 'Moses'' rod'. With no wildcards added, LIKE matches the whole topic while
                // ignoring ASCII case, though a % or _ inside topic still acts as a wildcard.
                String query = "SELECT rowid,* FROM [Dictionary] WHERE Topic LIKE '" + topic.replace("'", "''") + "' LIMIT 1";
                cursor = database.rawQuery(query, null);
                if(cursor.moveToFirst()) {
                    utils.settings.dictionaryIndex = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                    utils.settings.dictionaryTopic = cursor.getString(cursor.getColumnIndexOrThrow("Topic"));
                    String entry = cursor.getString(cursor.getColumnIndexOrThrow("Definition"));
                    entry = "<h1>" + utils.settings.dictionaryTopic + "</h1>" + entry;
                    ContentValues values = new ContentValues();
                    values.put("record", utils.settings.dictionaryIndex);
                    // History gets the dictionary, the stored topic as its label and the row id
                    // under record.
                    utils.addHistory(globals.dictionaryHistory, dictionary, utils.settings.dictionaryTopic, values);
                    String header = utils.settings.htmlHeader + "<body style=\"font-family:'" + utils.settings.bodyFont + "'; " + "font-size:" + utils.settings.bodySize + "px; " + "text-align:left; " + "color:" + utils.settings.textColor + "; " + "background-color:" + utils.settings.backgroundColor + ";\" id=\"body\">\n";
                    // if the conversion fails, the page header alone is returned
                    message = header;
                    message = header + utils.toHtml(entry, false) + "\n</body></html>";
                }
                else {
                    utils.settings.dictionaryIndex = 0;
                }
            }
            catch(SQLiteException ex) {
                // Failures are only printed, and the caller receives the page built so far.
                ex.printStackTrace();
            }
            catch(RuntimeException ex) {
                ex.printStackTrace();
            }
            finally {
                // The cursor is closed before its database, and each only if it was opened.
                if(cursor != null) cursor.close();
                if(database != null) database.close();
            }
        }
        return message;
    }
}
