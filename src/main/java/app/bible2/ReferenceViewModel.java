package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

/**
 * [ReferenceViewModel] holds reference state and formats the current verse reference.
 */
public final class ReferenceViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utils;

    /** Abbreviate the book names, and append the Bible's name. */
    public boolean abbreviateBook;
    public boolean translationName;
    public boolean textFormatting;
    public int formatStyle;

    public ReferenceViewModel()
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

        translationName = true;
        textFormatting = true;
        formatStyle = 1;
    }

    /**
     * Formats a range around verse, which fills the verse position after chapter. With
     * verse 3 and verses 5 this gives "<book> <chapter>:3–5". With verses 1 it gives
     * "<book> <chapter>:1-3", smaller number first. Ascending ranges use an en dash and
     * descending ones a plain hyphen. Equal values give a single verse.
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

    public String getReferenceTitle()
    {
        return utils.getBookName2(globals.book) + " " + globals.chapter + ":" + globals.verse;
    }
}
