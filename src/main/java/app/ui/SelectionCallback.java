/*
 * Receives the editor's selection from a JavaScript call and strips its surrounding JSON quotes.
 * It stores the text in the shared holder and inserts it as a link whose text and target are both
 * the selection.
 */
package app.ui;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Ref;

/**
 * Receives the editor's selected text and makes it a link to itself.
 */
public final class SelectionCallback implements ValueCallback<String> {
    // Holds the selected text once the JavaScript call returns.
    public final Ref.ObjectRef selection;
    public final NoteEditorFragment owner;

    public SelectionCallback(Ref.ObjectRef selection, NoteEditorFragment noteEditorFragment) {
        this.selection = selection;
        this.owner = noteEditorFragment;
    }

    @Override
    public final void onReceiveValue(String value) {
        // The result comes back JSON-encoded: selecting abc yields "abc" with the quotes.
        String text = value == null ? "" : value;
        // Only one outer pair of quotes is removed and any escapes inside stay as written. The
        // length check keeps a single quote character intact.
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1);
        }
        // The holder is set even when the selection is empty.
        this.selection.element = text;
        // With nothing selected there is nothing to link.
        if (!text.isEmpty()) {
            this.owner.noteRichEditor.insertLink(text, text);
        }
    }
}
