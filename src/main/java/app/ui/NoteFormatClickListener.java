/*
 * Runs one rich-text formatting command on a NoteEditorFragment's editor per click, with the
 * command fixed by the action given at construction. Each click reads the fragment's
 * noteRichEditor afresh, so the listener may be built before the editor exists but must not be
 * clicked until it is set.
 */
package app.ui;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

import jp.wasabeef.richeditor.RichEditor;

public final class NoteFormatClickListener implements View.OnClickListener {
    // Selects which formatting command this listener runs.
    public final int action;
    public final NoteEditorFragment owner;

    public NoteFormatClickListener(NoteEditorFragment noteEditorFragment, int action) {
        this.action = action;
        this.owner = noteEditorFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        // Mapping: 0 outdents, 1 underlines, 2 bolds, 3 removes formatting, and every other value,
        // negatives included, aligns left.
        if (action == 0) {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.setOutdent();
            } else {
                // With no editor yet, the click throws UninitializedPropertyAccessException naming
                // noteRichEditor instead of doing nothing; every branch behaves the same way.
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (action == 1) {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.setUnderline();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (action == 2) {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.setBold();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (action != 3) {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.setAlignLeft();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.removeFormat();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        }
    }
}
