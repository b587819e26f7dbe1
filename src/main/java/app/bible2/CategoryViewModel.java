/*
 * Holds the category screen's three lists and its selection, with the BibleDatabase singleton and
 * a fixed Verse snapshot. The constructor throws IllegalStateException if BibleDatabase.instance
 * is not set. It then copies the book, chapter and verse from the database's settings, not from
 * AppSettings.instance.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

import java.util.ArrayList;

/**
 * [CategoryViewModel] holds the category lists of the category screen: the tags in use (totals),
 * the tags of the current verse and the titles offered for it.
 */
public final class CategoryViewModel extends ViewModel
{
    public final BibleDatabase bibleDatabase;
    public final Verse verse;

    public ArrayList<String> taggedCategories = new ArrayList<>();
    public ArrayList<String> selectedCategories = new ArrayList<>();
    public ArrayList<String> categoryTitles = new ArrayList<>();
    // -1 means no row is selected.
    public int selectedPosition = -1;
    public String selectedCategory = "";

    /**
     * The verse the screen tags: the current verse when the screen opens.
     */
    public static final class Verse
    {
        public final int book;
        public final int chapter;
        public final int verse;

        /**
         * The values are copied once, so later moves of the current verse in the settings do not
         * change which verse this screen tags.
         */
        Verse(AppSettings settings)
        {
            book = settings.book;
            chapter = settings.chapter;
            verse = settings.verse;
        }
    }

    public CategoryViewModel()
    {
        BibleDatabase db = BibleDatabase.instance;
        if(db == null) {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        bibleDatabase = db;
        verse = new Verse(db.settings);
    }
}
