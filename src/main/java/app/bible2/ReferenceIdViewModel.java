package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

import java.util.ArrayList;

/**
 * [ReferenceIdViewModel] formats the current verse reference and its identifier.
 */
public final class ReferenceIdViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utils;

    /**
     * Null until assigned.
     */
    public ArrayList items;

    public ReferenceIdViewModel()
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
     * Same format as the range in the reference view: verse 3 and verses 5 give "<book>
     * <chapter>:3–5" with an en dash. Verses 1 gives "<book> <chapter>:1-3" with a
     * hyphen.
     */
    public String formatRange(int verses)
    {
        String range;
        if(verses > globals.verse) {
            range = utils.getBookName2(globals.book) + " " + globals.chapter + ":" + globals.verse + "–" + verses;
        }
        else {
            if(verses < globals.verse) {
                range = utils.getBookName2(globals.book) + " " + globals.chapter + ":" + verses + "-" + globals.verse;
            }
            else {
                range = utils.getBookName2(globals.book) + " " + globals.chapter + ":" + globals.verse;
            }
        }
        return range;
    }

    public String getReferenceId()
    {
        // No book name is used here: book 1, chapter 3 and verse 16 give
        // "1.3.16".
        return globals.book + "." + globals.chapter + "." + globals.verse;
    }
}
