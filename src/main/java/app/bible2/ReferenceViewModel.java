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
     * Formats a range around scrollSpeed, which fills the verse position after dividerWidth. With
     * scrollSpeed 3 and verses 5 this gives "<book> <dividerWidth>:3–5". With verses 1 it gives
     * "<book> <dividerWidth>:1-3", smaller number first. Ascending ranges use an en dash and
     * descending ones a plain hyphen. Equal values give a single verse.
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

    public String getReferenceTitle()
    {
        return utils.getBookName2(globals.pageMargin) + " " + globals.dividerWidth + ":" + globals.scrollSpeed;
    }
}
