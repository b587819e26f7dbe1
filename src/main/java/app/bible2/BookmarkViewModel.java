/*
 * Keeps the bookmark screen's state across configuration changes: the shown list, the selected row
 * and record, and both the AppSettings and BibleDatabase singletons. Each singleton must exist
 * before construction, or the constructor throws IllegalStateException naming the missing one.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.RecordDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * [BookmarkViewModel] holds the bookmark list shown (one of the settings' bookmark lists) and the
 * selected row.
 */
public final class BookmarkViewModel extends ViewModel
{
    public final AppSettings settings;
    public final BibleDatabase bibleDatabase;

    public List<RecordDraft> bookmarks = new ArrayList<>();
    // -1 means no row is selected.
    public int selectedPosition = -1;
    /**
     * Starts as an empty draft rather than null, so it can be read before any row is picked.
     */
    public RecordDraft selectedRecord = new RecordDraft();

    public BookmarkViewModel()
    {
        AppSettings globals = AppSettings.instance;
        if(globals == null) {
            throw new IllegalStateException("Globals must be initialized!");
        }
        settings = globals;

        BibleDatabase db = BibleDatabase.instance;
        if(db == null) {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        bibleDatabase = db;
    }
}
