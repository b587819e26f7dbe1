/*
 * Holds shared dialog button listeners; CANCEL dismisses whichever dialog it is attached to.
 */
package app.dialog;

import android.content.DialogInterface;

/**
 * Dialog buttons that only close their dialog.
 */
public final class DialogActions {
    public static final DialogInterface.OnClickListener CANCEL = (dialog, which) -> dialog.dismiss();

    private DialogActions() {
    }
}
