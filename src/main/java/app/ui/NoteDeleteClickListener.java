/*
 * Handles the notes list's delete button. When a row is selected, it deletes that note's row from
 * the Notes table of the study database in a transaction. It then removes the record from the view
 * model's list, resets the selection and rebuilds the list's adapter.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.View;

import app.bible2.NoteListViewModel;
import app.model.RecordDraft;

/**
 * The notes list's delete button: deletes the selected note from the study notes database and the
 * list, as ActionClickListener's tagged-verse case does for tags.
 */
public final class NoteDeleteClickListener implements View.OnClickListener
{
    public final int action;
    public final NoteFragment owner;

    public NoteDeleteClickListener(final NoteFragment instance, final int position)
    {
        action = position;
        owner = instance;
    }

    @Override
    public final void onClick(final View view)
    {
        final NoteListViewModel viewModel = owner.viewModel;

        // With no selected row (-1) there is nothing to delete.
        if (viewModel.index == -1)
            return;

        final RecordDraft record = viewModel.selectedRecord;

        try
        {
            // The database is opened read-write for this one delete and closed afterwards.
            SQLiteDatabase database = SQLiteDatabase.openDatabase(viewModel.utils.settings.getStudyDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);

            // The delete commits only if setTransactionSuccessful is reached; otherwise
            // endTransaction in the finally block rolls it back.
            database.beginTransaction();

            try
            {
                // The row is matched by the record's rowid, passed as a bound argument.
                database.delete("Notes", "rowid = ?", new String[]{record.values.getAsString("rowid")});

                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }

            database.close();
        }
        catch (SQLiteException e)
        {
            // A database error is printed and the method carries on to update the list.
            e.printStackTrace();
        }

        // The record is removed from studyNotes by equals, not by position.
        viewModel.studyNotes.remove(record);

        // An empty draft and index -1 clear the selection, so a second press returns at the check
        // above.
        viewModel.selectedRecord = new RecordDraft();

        viewModel.index = -1;

        // Rebuilding the adapter shows the shortened list.
        owner.setupAdapter();
    }
}
