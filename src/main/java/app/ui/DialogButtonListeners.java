/*
 * Shared dialog button listeners. Each one only dismisses the dialog it is attached to, whichever
 * button index it receives, and does nothing else.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Dialog buttons that only close their dialog.
 */
public final class DialogButtonListeners {
    // The "no" answer of the note editor's save dialog: nothing is saved.
    public static final DialogInterface.OnClickListener NEGATIVE_LISTENER = (dialog, which) -> dialog.dismiss();
    public static final DialogInterface.OnClickListener DOWNLOAD_COMPLETED = (dialog, which) -> dialog.dismiss();
    public static final DialogInterface.OnClickListener CATEGORY_EXISTS = (dialog, which) -> dialog.dismiss();

    /**
     * The private constructor keeps the class from being instantiated outside itself; it exists
     * only to hold these static listeners.
     */
    private DialogButtonListeners() {
    }
}
