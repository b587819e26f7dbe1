/*
 * Holds the note list screen's notes, selected record and index, with the BibleDatabase singleton.
 * Construction throws IllegalStateException unless both AppSettings.instance and
 * BibleDatabase.instance are set.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.RecordDraft;

import java.util.ArrayList;

/**
 * [NoteListViewModel] holds a list, a record draft and the selected index.
 */
public final class NoteListViewModel extends ViewModel
{
    public final BibleDatabase utils;

    public ArrayList<RecordDraft> studyNotes;
    public RecordDraft selectedRecord;
    public int index;

    /**
     * Sets up NoteListViewModel.
     */
    public NoteListViewModel()
    {
        super();

        // AppSettings must exist even though no reference to it is kept.
        if(AppSettings.instance == null) {
            throw new IllegalStateException("Globals must be initialized!");
        }

        BibleDatabase db = BibleDatabase.instance;
        if(db != null) {
            utils = db;
        }
        else {
            throw new IllegalStateException("Utilities must be initialized!");
        }

        // selectedRecord starts as an empty draft, so it is never null before a row is picked.
        selectedRecord = new RecordDraft();
        // -1 means nothing is selected, and studyNotes stays null until assigned.
        this.index = -1;
    }
}
