/*
 * Hands the chapter picker the BibleDatabase singleton. Creating the view model before
 * BibleDatabase.instance is set throws IllegalStateException instead of leaving repository null.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.BibleDatabase;

/**
 * [ChapterNavViewModel] gives the chapter picker the database for book names, chapter counts and
 * headings.
 */
public final class ChapterNavViewModel extends ViewModel
{
    public final BibleDatabase repository;

    public ChapterNavViewModel()
    {
        super();

        BibleDatabase database = BibleDatabase.instance;
        if(database != null) {
            repository = database;
        }
        else {
            throw new IllegalStateException("Utilities must be initialized!");
        }
    }
}
