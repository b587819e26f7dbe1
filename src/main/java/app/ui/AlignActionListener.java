/*
 * Runs one RichEditor formatting command on the note editor when its toolbar button is clicked,
 * chosen by the action given at construction.
 */
package app.ui;

import android.view.View;

import jp.wasabeef.richeditor.RichEditor;

/**
 * The note editor's remaining toolbar commands: 0 numbered list, 1 align right, 2 centre and
 * 3 italic.
 */
public final class AlignActionListener implements View.OnClickListener {
    // Selects which formatting command this listener runs.
    public final int action;
    public final NoteEditorFragment owner;

    public AlignActionListener(NoteEditorFragment noteEditorFragment, int action) {
        this.action = action;
        this.owner = noteEditorFragment;
    }

    @Override
    public final void onClick(View view) {
        // The editor is read at click time, so noteRichEditor must be set by the first click.
        RichEditor richEditor = this.owner.noteRichEditor;
        switch (this.action) {
            case 0:
                richEditor.setNumbers();
                break;
            case 1:
                richEditor.setAlignRight();
                break;
            case 2:
                richEditor.setAlignCenter();
                break;
            // Action 3 and any other unlisted value apply italic.
            default:
                richEditor.setItalic();
                break;
        }
    }
}
