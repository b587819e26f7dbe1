/*
 * Shows one kind of module catalog as a selectable list and downloads the selected entry from its
 * owner url into the app's files directory. onViewCreated binds whatever catalog the settings
 * already hold, starts a catalog fetch for kind + 1, and binds again on the main thread when that
 * job ends. Every bind resets the selection. A row click stores the entry and its position in the
 * view model, and the download icon reads them back. download marks the entry pinned while a
 * worker thread copies the stream, then clears the flag on the main thread and hands the finished
 * file to loadModuleFile.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.bible2.BookFilterViewModel;
import app.bible2.KeyValidatorViewModel;
import app.dialog.DialogActions;
import app.model.ScheduleEntry;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import net.fennelia.fennelia.R;

/**
 * Lists the download catalog of one module kind (TYPE: 1 Bibles ... 6 devotionals), fetched from
 * settings.catalogAddress, and downloads the selected module into filesDir, where importFiles
 * finds it, loading it into its kind's list. Modules that are not free stay locked behind the key
 * check.
 */
public final class BookFilterFragment extends Fragment {

    /**
     * Holds the catalog list, the selected entry and its position, and the settings and database
     * handles used throughout. It is assigned in onCreate, so anything that reads it earlier finds
     * null.
     */
    public BookFilterViewModel viewModel;
    /** The kind listed, as matchesAbbreviation takes it. */
    public int moduleKind;
    /**
     * Assigned in onCreateView. bindCatalog replaces its adapter each time, so the view holders
     * and the download callback always reach the current adapter through this field.
     */
    private RecyclerView recyclerView;

    /**
     * The download icon: asks before a reinstall, tells when a download is done, and otherwise
     * downloads the selected module unless one is under way (pinned).
     */
    private final class DownloadClickListener implements View.OnClickListener {
        /**
         * Each read of viewModel is null-checked, and a null one throws the uninitialized-property
         * exception for viewModel rather than a plain NullPointerException.
         */
        @Override
        public void onClick(View view) {
            final AlertDialog.Builder builder;

            final BookFilterFragment fragment = BookFilterFragment.this;

            final BookFilterViewModel viewModel = fragment.viewModel;

            if (viewModel == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                throw null;
            }

            // The entry and position are copied here, and these copies are what the confirmation
            // listener and the download methods receive.
            final ScheduleEntry entry = viewModel.entry;

            final int selection = viewModel.selected;

            // Nothing happens until the entry has a non-empty owner and a row is selected; -1
            // means no selection.
            if ((entry.owner.length() == 0) || (selection == -1))
                return;

            final BookFilterViewModel viewModel1 = fragment.viewModel;

            if (viewModel1 != null)
            {
                // The checks run in order and only the first match acts. An installed module
                // asks for confirmation, a finished download shows a notice, an unpinned entry
                // starts a download, and a pinned entry does nothing.
                if (viewModel1.matchesAbbreviation(fragment.moduleKind, entry.name))
                {
                    builder = new AlertDialog.Builder(view.getContext());

                    String message = view.getContext().getString(R.string._IS_ALREADY_INSTALLED_ARE_YOU_SURE_YOU, new Object[]{entry.notes});

                    builder.setMessage(message);

                    // The dialog is not cancelable, so it closes only through one of its two
                    // buttons.
                    builder.setCancelable(false);

                    // The reinstall continues only through DownloadDialogListener, and this method
                    // returns without downloading anything itself.
                    builder.setPositiveButton(R.string.YES, new DownloadDialogListener(fragment, entry, selection));

                    builder.setNegativeButton(R.string.NO, DialogActions.CANCEL);

                    builder.show();

                    return;
                }
                // download sets enabled once a fetch succeeds, so a later tap on a finished module
                // only repeats the completion notice.
                if (entry.enabled)
                {
                    builder = new AlertDialog.Builder(view.getContext());

                    builder.setMessage(R.string.DOWNLOAD_COMPLETED);

                    builder.setCancelable(false);

                    builder.setPositiveButton(android.R.string.ok, DialogButtonListeners.DOWNLOAD_COMPLETED);

                    builder.show();

                    return;
                }
                // pinned stays true from the start of download until its main-thread callback, so
                // taps during a transfer fall through to the bare return and no second thread
                // starts.
                if (!entry.pinned)
                {
                    final BookFilterViewModel viewModel2 = fragment.viewModel;

                    if (viewModel2 != null)
                    {
                        // The archived flag is read from the view model's current entry, not
                        // from the local copy taken above, though both come from the same
                        // field.
                        if (viewModel2.entry.archived)
                        {
                            // Archived entries download at once. Any other entry goes through the
                            // key prompt in downloadModule, which calls downloadArchive only if
                            // the key validates.
                            fragment.downloadArchive(entry, selection);

                            return;
                        }
                        fragment.downloadModule(entry, selection);

                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");

            throw null;
        }
    }

    /**
     * Binds rows straight from viewModel.entries, so bindCatalog installs a new adapter whenever
     * it points the view model at another list.
     */
    private final class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        @NonNull
        @Override
        public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EntryViewHolder(getLayoutInflater().inflate(R.layout.listitem_book_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
            ScheduleEntry entry = viewModel.entries.get(position);
            holder.entry = entry;
            holder.abbreviationTextView.setText(entry.name);
            holder.titleTextView.setText(entry.notes);
            // Only the row whose position equals selected is marked. With selected at -1, no row
            // matches.
            holder.itemView.setSelected(viewModel.selected == position);
        }

        @Override
        public int getItemCount() {
            return viewModel.entries.size();
        }
    }

    /**
     * Keeps the entry it bound last, so a click can hand it to the view model without looking it
     * up by position.
     */
    private final class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView abbreviationTextView;
        final TextView titleTextView;
        ScheduleEntry entry;

        EntryViewHolder(View itemView) {
            super(itemView);
            abbreviationTextView = itemView.findViewById(R.id.book_filter_abbreviation_textview);
            titleTextView = itemView.findViewById(R.id.book_filter_title_textview);
            itemView.setOnClickListener(this);
        }

        /**
         * Selects the module the download icon acts on.
         */
        @Override
        public void onClick(View view) {
            int oldPosition = viewModel.selected;
            viewModel.entry = entry;
            viewModel.selected = getAdapterPosition();
            // Only the old and new rows are rebound. Selecting row 2 after row 5 redraws row 5,
            // then row 2. The old row is skipped when nothing was selected (-1).
            if (oldPosition > -1) {
                recyclerView.getAdapter().notifyItemChanged(oldPosition);
            }
            recyclerView.getAdapter().notifyItemChanged(viewModel.selected);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(BookFilterViewModel.class);
        // TYPE must be in the arguments as an Integer. requireArguments throws when there are no
        // arguments, and unboxing a missing value throws a NullPointerException.
        moduleKind = (Integer) requireArguments().getSerializable("TYPE");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_filter, container, false);
        TextView titleTextView = view.findViewById(R.id.book_filter_textview);
        int[] titles = {R.string.BIBLES, R.string.COMMENTARIES, R.string.DICTIONARIES, R.string.LEXICONS, R.string.REFERENCE_BOOKS, R.string.DEVOTIONALS};
        // Titles follow kinds 1 to 6 in order, so kind 3 shows DICTIONARIES. A kind outside 1 to 6
        // throws ArrayIndexOutOfBoundsException here.
        titleTextView.setText(titles[moduleKind - 1]);
        ImageView downloadImageView = view.findViewById(R.id.book_filter_download_imageview);
        downloadImageView.setOnClickListener(new DownloadClickListener());
        recyclerView = view.findViewById(R.id.book_filter_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The catalog fetched last is shown at once, and again when the fetch (a module type is
        // the kind + 1) is over.
        bindCatalog();
        // A completion handler can run on whatever thread finishes the job, so the rebind is
        // posted to the main looper before it touches views.
        Handler handler = new Handler(Looper.getMainLooper());
        Job job = viewModel.utils.downloadModuleList(moduleKind + 1);
        // With a null job no second bind is scheduled, and the list stays as first bound.
        if (job != null) {
            job.invokeOnCompletion(cause -> {
                handler.post(this::bindCatalog);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Every call also drops the user's pick, because the entry is replaced and selected goes back
     * to -1.
     */
    private void bindCatalog() {
        // The screen may have been left before the catalog came in.
        if (getView() == null) {
            return;
        }
        AppSettings settings = viewModel.globals;
        List<ScheduleEntry> catalog;
        // Each kind maps to the settings list named here. The list is assigned, not copied, so the
        // adapter reads whatever that list holds when it binds.
        switch (moduleKind) {
            case 1: catalog = settings.crossReferences; break;
            case 2: catalog = settings.translations; break;
            case 3: catalog = settings.translationOrder; break;
            case 4: catalog = settings.noteTags; break;
            case 5: catalog = settings.chapterList; break;
            case 6: catalog = settings.selectedTranslations; break;
            default: catalog = Collections.emptyList();
        }
        viewModel.entries = catalog;
        viewModel.entry = new ScheduleEntry();
        viewModel.selected = -1;
        recyclerView.setAdapter(new EntryAdapter());
    }

    /**
     * A free module (or one unlocked by its key) downloads at once, announced or in the
     * background as the settings say.
     */
    public void downloadArchive(ScheduleEntry entry, int position) {
        // backgroundDownload only decides whether the finished download is announced. Both paths
        // run the same download.
        if (viewModel.globals.backgroundDownload) {
            startBackgroundDownload(entry, position);
        } else {
            startDownload(entry, position);
        }
    }

    /**
     * A module that is not free is locked: it downloads only with a key that passes the key check
     * against its catalog password (the checksum) and recover (the index) fields.
     */
    public void downloadModule(ScheduleEntry entry, int position) {
        // A key that fails isValidKey closes the dialog without a message, and nothing downloads.
        EditText keyEditText = new EditText(requireContext());
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.ENTER_THE_KEY_FOR_, entry.notes))
                .setView(keyEditText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The validator is scoped to this fragment, so repeated prompts get the same
                    // instance from the provider.
                    KeyValidatorViewModel keyValidator = new ViewModelProvider(this).get(KeyValidatorViewModel.class);
                    // The typed text is checked together with entry.startTime and entry.location,
                    // passed in that order.
                    if (keyValidator.isValidKey(keyEditText.getText().toString(), entry.startTime, entry.location)) {
                        downloadArchive(entry, position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, DialogActions.CANCEL)
                .show();
    }

    /** Downloads the module and says so when it is installed. */
    public void startDownload(ScheduleEntry entry, int position) {
        download(entry, position, true);
    }

    /** Downloads the module without a word; its row and lists change when it is installed. */
    public void startBackgroundDownload(ScheduleEntry entry, int position) {
        download(entry, position, false);
    }

    /**
     * Fetches entry.owner (the module's url) on a worker thread into a part file, which then takes
     * the module's name in filesDir, and loads it on the main thread, in place of an installed copy.
     */
    private void download(ScheduleEntry entry, int position, boolean announce) {
        // pinned is set on the calling thread before the worker starts, so the click listener's
        // pinned check blocks a second download of this entry at once.
        entry.pinned = true;
        // The local name is the url's last path segment: an owner of x/y/abc.bbl gives abc.bbl in
        // filesDir. An owner with no slash is used whole, since lastIndexOf returns -1 and
        // substring starts at 0.
        File file = new File(requireContext().getFilesDir(), entry.owner.substring(entry.owner.lastIndexOf('/') + 1));
        // Bytes go to abc.bbl.part first, so a broken transfer never leaves a partial file under
        // the module's own name.
        File part = new File(file.getPath() + ".part");
        BibleDatabase utils = viewModel.utils;
        // The application context outlives the fragment, so the failure toast can still show after
        // the screen is gone.
        Context context = requireContext().getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String failure = null;
            // try-with-resources closes both streams on every exit, including a failure partway
            // through, before the rename is attempted.
            try (InputStream input = new URL(entry.owner).openStream(); OutputStream output = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KiB chunks until read reports the end of the stream.
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }
            } catch (IOException e) {
                // String.valueOf turns a null exception message into the text null, so a failure
                // can never look like success, which is a null failure.
                failure = String.valueOf(e.getMessage());
            }
            // A failed rename reports the target file name as the error, and the part file is
            // deleted below.
            if (failure == null && !part.renameTo(file)) {
                failure = file.getName();
            }
            final String error = failure;
            // Everything from here runs on the main thread, where the entry flags and the adapter
            // are changed.
            handler.post(() -> {
                // pinned clears on both outcomes, so a failed download can be retried with another
                // tap.
                entry.pinned = false;
                if (error != null) {
                    part.delete();
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    return;
                }
                entry.enabled = true;
                // The module is loaded even when the screen is gone. Only the row refresh and the
                // notice need the view.
                utils.loadModuleFile(file);
                if (getView() == null) {
                    return;
                }
                // Rebinds only the row at the position captured when the download started.
                recyclerView.getAdapter().notifyItemChanged(position);
                if (announce) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage(R.string.DOWNLOAD_COMPLETED)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, DialogButtonListeners.DOWNLOAD_COMPLETED)
                            .show();
                }
            });
        }).start();
    }
}
