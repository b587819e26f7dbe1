package app.ui;

import android.content.DialogInterface;

/**
 * The buttons of notices that only close their dialog.
 */
public final class DialogButtonListeners {
    public static final DialogInterface.OnClickListener DOWNLOAD_COMPLETED = (dialog, which) -> dialog.dismiss();

    private DialogButtonListeners() {
    }
}
