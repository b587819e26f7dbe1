/*
 * Keeps the tagged-verses screen's list and selection with the BibleDatabase singleton, throwing
 * IllegalStateException if BibleDatabase.instance is unset. selectedRecord starts as an empty
 * draft rather than null.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import app.bible.BibleDatabase;
import app.model.RecordDraft;

/** The verses of one tag, and the selected one (selectedPosition -1: none). */
public final class TaggedViewModel extends ViewModel {
    public final BibleDatabase bibleDatabase;
    public ArrayList<RecordDraft> taggedVerses = new ArrayList<>();
    public int selectedPosition = -1;
    public RecordDraft selectedRecord = new RecordDraft();

    public TaggedViewModel() {
        BibleDatabase database = BibleDatabase.instance;
        if (database == null) {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        bibleDatabase = database;
    }
}
