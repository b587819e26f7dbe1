/*
 * Manages user-defined categories stored in the custom database and their use as verse tags in the
 * verse database. reloadCategories must run before addEdit or delete, because both read
 * customCategories, which starts null. addEdit inserts a new title, or renames the selected title
 * and every matching tag, then reloads. delete removes the selected title and its tags and drops
 * the row from the list in place.
 */
package app.bible2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import net.fennelia.fennelia.R;

import java.util.ArrayList;

public final class CustomCategoryViewModel extends ViewModel {
    public final AppSettings globals;
    public final BibleDatabase utils;

    public ArrayList customCategories;
    public String selectedCategory;
    public int selectedIndex;

    public CustomCategoryViewModel()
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

        selectedCategory = "";
        // -1 marks no selection, and customCategories stays null until reloadCategories runs.
        selectedIndex = -1;
    }

    public void reloadCategories()
    {
        // The cast requires getCategoryTitles to return an ArrayList; any other List type throws
        // ClassCastException.
        customCategories = (ArrayList) utils.getCategoryTitles(false);
        selectedCategory = "";
        selectedIndex = -1;
    }

    /**
     * Adds a custom category, or renames the selected one (selectedCategory) together with its
     * tags. Double spaces are collapsed and the name trimmed; an empty name does nothing. Returns
     * null when saved or when there was nothing to do, else the message for a name that is already
     * a standard or custom category.
     */
    public String addEdit(String text)
    {
        String name = text.replace("  ", " ").trim();
        if (name.isEmpty()) {
            return null;
        }
        // A name already among the built-in categories from loadCategories or the custom list is
        // refused. So renaming the selected "Hope" to "Hope" also returns the message.
        if (utils.loadCategories().contains(name) || customCategories.contains(name)) {
            return utils.context.getString(R.string._IS_ALREADY_A_CATEGORY, name);
        }
        ContentValues values = new ContentValues();
        values.put("Title", name);
        SQLiteDatabase categories = SQLiteDatabase.openDatabase(globals.getCustomDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // With a row selected, the old title is renamed in Categories and every Tags row carrying
        // it is renamed too, so tagged verses follow the new name.
        if (selectedIndex != -1) {
            categories.update("Categories", values, "Title = ?", new String[]{selectedCategory});
            ContentValues tag = new ContentValues();
            tag.put("Tag", name);
            SQLiteDatabase tags = SQLiteDatabase.openDatabase(globals.getVerseDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            tags.update("Tags", tag, "Tag = ?", new String[]{selectedCategory});
            tags.close();
        } else {
            categories.insert("Categories", null, values);
        }
        categories.close();
        // Reloading also clears the selection, so the next addEdit adds rather than renames.
        reloadCategories();
        return null;
    }

    /** Deletes the selected custom category and removes it from every verse. */
    public void delete()
    {
        // Needs a selected row: selectedCategory names what is deleted, and selectedIndex is the
        // position removed from customCategories.
        SQLiteDatabase categories = SQLiteDatabase.openDatabase(globals.getCustomDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        categories.delete("Categories", "Title = ?", new String[]{selectedCategory});
        categories.close();
        utils.deleteTag(selectedCategory);
        // The list is updated in place instead of reloaded, and selectedCategory and selectedIndex
        // are left as they were.
        customCategories.remove(selectedIndex);
    }
}
