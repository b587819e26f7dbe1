package app.ui;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

import jp.wasabeef.richeditor.RichEditor;

public final class NoteFormatClickListener implements View.OnClickListener {
    // Selects which formatting command this listener runs.
    public final int action;
    public final NoteEditorFragment owner;

    public NoteFormatClickListener(NoteEditorFragment noteEditorFragment, int i) {
        this.action = i;
        this.owner = noteEditorFragment;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 outdents, 1 underlines, 2 bolds and 3 removes formatting. Every other value
        // left-justifies, so an unknown action still changes the note.
        int i = this.action;
        String str2 = "this$0";
        if (i == 0) {
            NoteEditorFragment noteEditorFragment = this.owner;
            int i2 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment, str2);
            // The editor is read at click time rather than captured, so a click before
            // noteRichEditor is set ends in a throw.
            RichEditor richEditor = noteEditorFragment.noteRichEditor;
            if (richEditor != null) {
                richEditor.setOutdent();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (i == 1) {
            NoteEditorFragment noteEditorFragment2 = this.owner;
            int i3 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment2, str2);
            RichEditor richEditor2 = noteEditorFragment2.noteRichEditor;
            if (richEditor2 != null) {
                richEditor2.setUnderline();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (i == 2) {
            NoteEditorFragment noteEditorFragment3 = this.owner;
            int i4 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment3, str2);
            RichEditor richEditor3 = noteEditorFragment3.noteRichEditor;
            if (richEditor3 != null) {
                richEditor3.setBold();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (i != 3) {
            NoteEditorFragment noteEditorFragment4 = this.owner;
            int i5 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment4, str2);
            RichEditor richEditor4 = noteEditorFragment4.noteRichEditor;
            if (richEditor4 != null) {
                richEditor4.setAlignLeft();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else {
            NoteEditorFragment noteEditorFragment5 = this.owner;
            int i6 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment5, str2);
            RichEditor richEditor5 = noteEditorFragment5.noteRichEditor;
            if (richEditor5 != null) {
                richEditor5.removeFormat();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        }
    }
}
