/*
 * Sets the owning editor's changed flag on every text change and ignores the text itself.
 * SaveDialogPositiveListener clears the flag after a successful save.
 */
package app.ui;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Marks the note as changed whenever the editor's text changes, so that leaving asks to save.
 */
public final class OnTextChangeListener implements RichEditor.OnTextChangeListener {
    public final int action;
    public final NoteEditorFragment owner;

    public OnTextChangeListener(NoteEditorFragment noteEditorFragment, int action) {
        this.action = action;
        this.owner = noteEditorFragment;
    }

    @Override
    public final void onTextChange(String text) {
        this.owner.changed = true;
    }
}
