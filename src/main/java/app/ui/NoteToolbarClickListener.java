/*
 * Runs one toolbar command of a NoteEditorFragment per click: saving the note's HTML through the
 * fragment's NoteViewModel, undo, redo, bullets, indent, or reading the current text selection.
 * The command is fixed by action at construction, and every branch reads the fragment's editor,
 * and for saving its view model, at click time. The selection branch is asynchronous: it asks the
 * editor's WebView for the selection through JavaScript and leaves the follow-up work to
 * SelectionCallback, which gets both the result holder and the fragment.
 */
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

    public NoteToolbarClickListener(NoteEditorFragment noteEditorFragment, int action) {
        this.action = action;
        this.owner = noteEditorFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        // Mapping: 0 saves, 1 redoes, 2 undoes, 3 sets bullets, 4 indents, and any other value
        // reads the selection.
        if (action == 0) {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            NoteViewModel noteViewModel = fragment.viewModel;
            // viewModel is checked before the editor, so when both are missing the error names
            // viewModel.
            if (noteViewModel != null) {
                RichEditor editor = fragment.noteRichEditor;
                if (editor != null) {
                    // The editor's full HTML is what gets saved.
                    String html = editor.getHtml();
                    Intrinsics.checkNotNullExpressionValue(html, "noteRichEditor.html");
                    // The flag is cleared only when saveNote succeeds, so a failed save leaves
                    // the note marked as changed.
                    if (noteViewModel.saveNote(html))
                        fragment.changed = false;
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        } else if (action == 1) {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.redo();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (action == 3) {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.setBullets();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else if (action != 4) {
            // Values 1, 3 and 4 were split off above; this nested test sends 2 to undo and every
            // remaining value, negatives included, to the selection branch.
            if (action != 2) {
                NoteEditorFragment fragment = this.owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Holds the selected text once the JavaScript call returns.
                final Ref.ObjectRef selection = new Ref.ObjectRef<>();
                selection.element = "";
                WebView webView = fragment.noteRichEditor;
                if (webView != null) {
                    // evaluateJavascript returns at once; the callback runs later on the main
                    // thread with the script's result as a JSON-encoded string, so any use of the
                    // selection must happen inside SelectionCallback, not after this call.
                    webView.evaluateJavascript("window.getSelection().toString();", new SelectionCallback(selection, fragment));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.undo();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        } else {
            NoteEditorFragment fragment = this.owner;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            RichEditor editor = fragment.noteRichEditor;
            if (editor != null) {
                editor.setIndent();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("noteRichEditor");
                throw null;
            }
        }
    }
}
