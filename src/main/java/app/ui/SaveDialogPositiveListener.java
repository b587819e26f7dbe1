/*
 * Saves the editor's current html through the view model when the save dialog's "yes" button is
 * pressed. The changed flag is cleared only when saveNote reports success.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * The "yes" answer of the save-before-leaving dialog: saves the editor's note, as the save button
 * does.
 */
public final class SaveDialogPositiveListener implements DialogInterface.OnClickListener {
    public final NoteEditorFragment owner;

    public SaveDialogPositiveListener(NoteEditorFragment noteEditorFragment) {
        this.owner = noteEditorFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A failed save leaves the note marked as changed.
        if (this.owner.viewModel.saveNote(this.owner.noteRichEditor.getHtml()))
            this.owner.changed = false;
    }
}
