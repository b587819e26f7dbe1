/*
 * Starts a download once the user confirms the dialog, then closes it. The owner's
 * backgroundDownload global decides whether the entry and its list position go to the fragment's
 * background download or its foreground download.
 */
package app.ui;

import android.content.DialogInterface;

import app.bible2.BookFilterViewModel;
import app.model.ScheduleEntry;

public final class DownloadDialogListener implements DialogInterface.OnClickListener{
    public final BookFilterFragment owner;
    public final ScheduleEntry download;
    public final int position;

    public DownloadDialogListener(BookFilterFragment owner, ScheduleEntry download, int position){
        this.owner = owner;
        this.download = download;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog,int which){
        BookFilterViewModel viewModel = this.owner.viewModel;
        if (viewModel.globals.backgroundDownload) {
            this.owner.startBackgroundDownload(this.download, this.position);
        } else {
            this.owner.startDownload(this.download, this.position);
        }
        // The dialog is closed only after the chosen download has been started. The button index
        // in which is never read, so every click handled here starts a download.
        dialog.dismiss();
    }
}
