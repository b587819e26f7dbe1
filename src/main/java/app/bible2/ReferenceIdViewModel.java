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
     * Same format as the range in the reference view: scrollSpeed 3 and verses 5 give "<book>
     * <dividerWidth>:3–5" with an en dash. Verses 1 gives "<book> <dividerWidth>:1-3" with a
     * hyphen.
     */
    public String formatRange(int verses)
    {
        String range;
        if(verses > globals.scrollSpeed) {
            range = utils.getBookName2(globals.pageMargin) + " " + globals.dividerWidth + ":" + globals.scrollSpeed + "–" + verses;
        }
        else {
            if(verses < globals.scrollSpeed) {
                range = utils.getBookName2(globals.pageMargin) + " " + globals.dividerWidth + ":" + verses + "-" + globals.scrollSpeed;
            }
            else {
                range = utils.getBookName2(globals.pageMargin) + " " + globals.dividerWidth + ":" + globals.scrollSpeed;
            }
        }
        return range;
    }

    public String getReferenceId()
    {
        // No book name is used here: pageMargin 1, dividerWidth 3 and scrollSpeed 16 give
        // "1.3.16".
        return globals.pageMargin + "." + globals.dividerWidth + "." + globals.scrollSpeed;
    }
}
