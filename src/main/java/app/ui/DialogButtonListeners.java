package app.ui;

import android.content.DialogInterface;

/**
 * Dialog button listeners that only close the dialog.
 */
public final class DialogButtonListeners {
    // The "no" answer of the note editor's save dialog: nothing is saved.
    public static final DialogInterface.OnClickListener NEGATIVE_LISTENER = (dialog, which) -> dialog.dismiss();

    private DialogButtonListeners() {
    }
}
