package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

import java.util.ArrayList;

public final class SearchViewModel extends ViewModel {
    public final AppSettings globals;
    public final BibleDatabase utils;

    public ArrayList results;
    public String query;
    public int selectedIndex;

    public SearchViewModel()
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

        query = "";
        // -1 marks no selection, and results stays null until clearSearch runs.
        selectedIndex = -1;
    }

    public void clearSearch()
    {
        // The cast requires getCategoryTitles to return an ArrayList; any other List type throws
        // ClassCastException.
        results = (ArrayList) utils.getCategoryTitles(false);
        query = "";
        selectedIndex = -1;
    }
}
