package app.bible2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.FileHeader;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * [LexiconViewModel] looks up lexicon entries and selects the active lexicon.
 */
public final class LexiconViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utils;

    public LexiconViewModel()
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

    public String getLexiconAbbreviation()
    {
        // Reads the name of currentLexicon, the lexicon chosen by setLexicon.
        return globals.currentLexicon.name;
    }

    public String lookupStrongs(String number)
    {
        String message = utils.buildEmptyPage();
        // Input of the form "lexiconnum:<key>.<topic>", with the prefix matched ignoring case,
        // switches the lexicon to key and returns that topic's entry. For example,
        // "lexiconnum:Strong.12" selects Strong and looks up "12". The prefix must occur exactly
        // once, in any case, or the empty page is returned.
        if(number.regionMatches(true,0,"lexiconnum:",0,11)) {
            List<String> list = Arrays.asList(number.split("(?i)" + Pattern.quote("lexiconnum:"),-1));
            if(list.size() == 2) {
                // The remainder needs a dot, else the empty page is returned, and only the first
                // two pieces are used.
                list = Arrays.asList(list.get(1).split(Pattern.quote("."),-1));
                if(list.size() > 1) {
                    setLexicon(list.get(0));
                    message = utils.getLexiconEntry(list.get(1));
                }
            }
        }
        else {
            // Other input is looked up in the current lexicon as a bound argument, so quotes need
            // no escaping, but % and _ still act as wildcards.
            FileHeader lexicon = utils.settings.currentLexicon;
            message = utils.buildEmptyPage();
            utils.settings.lexiconTopic = "";
            if(!number.isEmpty()) {
                SQLiteDatabase database = null;
                Cursor cursor = null;
                try {
                    database = SQLiteDatabase.openDatabase(lexicon.path, null, SQLiteDatabase.OPEN_READONLY);
                    String query = "SELECT rowid,* FROM [Lexicon] WHERE Topic LIKE ? LIMIT 1";
                    cursor = database.rawQuery(query, new String[]{number});
                    if(cursor.moveToFirst()) {
                        utils.settings.lexiconIndex = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                        utils.settings.lexiconTopic = cursor.getString(cursor.getColumnIndexOrThrow("Topic"));
                        String entry = cursor.getString(cursor.getColumnIndexOrThrow("Definition"));
                        entry = "<h1>" + utils.settings.lexiconTopic + "</h1>" + entry;
                        ContentValues values = new ContentValues();
                        values.put("record", utils.settings.lexiconIndex);
                        utils.addHistory(globals.lexiconHistory, lexicon, utils.settings.lexiconTopic, values);

                        // link to total KJV occurrences of Strong's number
                        if(lexicon.name.contentEquals("Strong")) {
                            // Only the lexicon named exactly Strong gets this link. Counts of 1 to
                            // 4 digits are kept through $1, e.g. "Total KJV occurrences: 27"
                            // becomes a link to biblesearch:KJV+.<number>.
                            Pattern regex = Pattern.compile("Total KJV occurrences: ([0-9]{1,4})");
                            String replacement = "<a href=\"biblesearch:KJV+." + number + "\" style=\"color:#0071EE; " + "text-decoration:underline;\">Total KJV occurrences: $1</a>";
                            entry = regex.matcher(entry).replaceAll(replacement);
                        }

                        String header = utils.settings.htmlHeader + "<body style=\"font-family:'" + utils.settings.bodyFont + "'; " + "font-size:" + utils.settings.bodySize + "px; " + "text-align:left; " + "color:" + utils.settings.textColor + "; " + "background-color:" + utils.settings.backgroundColor + ";\" id=\"body\">\n";
                        // if the conversion fails, the page header alone is returned
                        message = header;
                        message = header + utils.toHtml(entry, false) + "\n</body></html>";
                    }
                    else {
                        // lexiconIndex is 0 after a miss; lexiconTopic was already cleared above.
                        utils.settings.lexiconIndex = 0;
                    }
                }
                catch(SQLiteException ex) {
                    ex.printStackTrace();
                }
                catch(RuntimeException ex) {
                    ex.printStackTrace();
                }
                finally {
                    if(cursor != null) cursor.close();
                    if(database != null) database.close();
                }
            }
        }
        return message;
    }

    public void setLexicon(String key)
    {
        FileHeader lexicon = utils.findLexicon(key);
        // Headers of type 1 are never adopted, and currentLexicon then keeps its previous value.
        if(lexicon.type != 1) {
            globals.currentLexicon = lexicon;
        }
    }

    public void openLexiconNumber(String topic)
    {
        if(topic.isEmpty()) {
            return;
        }
        // Needs exactly one dot. A type-1 key leaves the old lexicon active while the topic is
        // still selected.
        List<String> list = Arrays.asList(topic.split(Pattern.quote("."),-1));
        if(list.size() == 2) {
            setLexicon(list.get(0));
            globals.lexiconTopic = list.get(1);
        }
    }
}
