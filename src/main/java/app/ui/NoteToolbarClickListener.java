package app.ui;

import android.view.View;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import android.webkit.WebView;

import app.bible2.NoteViewModel;
import jp.wasabeef.richeditor.RichEditor;

public final class NoteToolbarClickListener implements View.OnClickListener {
    // Selects which toolbar command this listener runs.
    public final int action;
    public final NoteEditorFragment owner;

    public NoteToolbarClickListener(NoteEditorFragment noteEditorFragment, int i) {
        this.action = i;
        this.owner = noteEditorFragment;
    }

    @Override
    public final void onClick(View view) {
        // The branches run in the order 0 save, 1 redo, 3 bullets, 4 indent, 2 undo. Any other
        // value reads the current selection.
        int i = this.action;
        String str2 = "this$0";
        if (i == 0) {
            NoteEditorFragment noteEditorFragment = this.owner;
            int i2 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment, str2);
            // Saving needs both viewModel and the editor; if either is missing, the branch throws
            // before anything is saved.
            NoteViewModel noteViewModel = noteEditorFragment.viewModel;
            if (noteViewModel != null) {
                RichEditor richEditor = noteEditorFragment.noteRichEditor;
                String str4 = "noteRichEditor";
                if (richEditor != null) {
                    String html = richEditor.getHtml();
                    Intrinsics.checkNotNullExpressionValue(html, "noteRichEditor.html");
                    // The flag is cleared only when saveNote succeeds, so a failed save leaves
                    // the note marked as changed.
                    if (noteViewModel.saveNote(html))
                        noteEditorFragment.changed = false;
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException(str4);
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        } else if (i == 1) {
            NoteEditorFragment noteEditorFragment2 = this.owner;
            int i3 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment2, str2);
            RichEditor richEditor2 = noteEditorFragment2.noteRichEditor;
            if (richEditor2 != null) {
                richEditor2.redo();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (i == 3) {
            NoteEditorFragment noteEditorFragment6 = this.owner;
            int i7 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment6, str2);
            RichEditor richEditor5 = noteEditorFragment6.noteRichEditor;
            if (richEditor5 != null) {
                richEditor5.setBullets();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (i != 4) {
            // Action 2 is checked inside this branch, so only values outside 0 to 4 reach the
            // selection read.
            if (i != 2) {
                NoteEditorFragment noteEditorFragment3 = this.owner;
                int i4 = NoteEditorFragment.EMPTY_FLAG;
                Intrinsics.checkNotNullParameter(noteEditorFragment3, str2);
                // Holds the selected text once the JavaScript call returns.
                final Ref.ObjectRef objectRef = new Ref.ObjectRef<>();
                objectRef.element = "";
                // Here the editor is used as a plain WebView.
                WebView webView = noteEditorFragment3.noteRichEditor;
                if (webView != null) {
                    // evaluateJavascript is asynchronous, so this returns before SelectionCallback
                    // runs. The result comes back JSON-encoded, so selecting abc yields "abc" with
                    // the quotes.
                    webView.evaluateJavascript("window.getSelection().toString();", new SelectionCallback(objectRef, noteEditorFragment3));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
            NoteEditorFragment noteEditorFragment4 = this.owner;
            int i5 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment4, str2);
            RichEditor richEditor3 = noteEditorFragment4.noteRichEditor;
            if (richEditor3 != null) {
                richEditor3.undo();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else {
            NoteEditorFragment noteEditorFragment5 = this.owner;
            int i6 = NoteEditorFragment.EMPTY_FLAG;
            Intrinsics.checkNotNullParameter(noteEditorFragment5, str2);
            RichEditor richEditor4 = noteEditorFragment5.noteRichEditor;
            if (richEditor4 != null) {
                richEditor4.setIndent();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        }
    }
}
