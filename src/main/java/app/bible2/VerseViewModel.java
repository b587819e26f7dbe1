/*
 * Hands the verse picker the BibleDatabase singleton. Creating the view model before
 * BibleDatabase.instance is set throws IllegalStateException instead of leaving bibleDatabase
 * null.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.BibleDatabase;

/**
 * [VerseViewModel] gives the verse picker the database for book names, verse counts and headings.
 */
public final class VerseViewModel extends ViewModel
{
    public final BibleDatabase bibleDatabase;

    public VerseViewModel()
    {
        super();

        BibleDatabase database = BibleDatabase.instance;
        if(database != null) {
            bibleDatabase = database;
        }
        else {
            throw new IllegalStateException("Utilities must be initialized!");
        }
    }
}
