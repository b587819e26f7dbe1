/*
 * Loads every row of the Notes table in the study database, sorted by book, chapter and verse,
 * into RecordDraft entries on a NoteListViewModel, then shows them in a RecyclerView. onCreate
 * fills viewModel.studyNotes before any view exists, and onViewCreated hands that list to a
 * NoteAdapter, so the load must come first. The view holder's click handler and the adapter's
 * binding both use viewModel.index and viewModel.selectedRecord as the shared selection state.
 * Clicking an already selected row posts its record as a fragment result under "NOTE_RESULT_KEY",
 * removes this fragment and shows the first fragment in the manager.
 */
package app.ui;

import android.content.ContentValues;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import androidx.fragment.app.Fragment;
import androidx.core.os.BundleKt;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible2.NoteListViewModel;
import app.model.RecordDraft;
import net.fennelia.fennelia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class NoteFragment extends Fragment {
   /**
    * Set to 0 in the static initializer at the end of the class.
    */
   public static final int DEFAULT_POSITION;

   public NoteListViewModel viewModel;
   public ImageView deleteImageView;
   public RecyclerView recyclerView;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      viewModel = new ViewModelProvider(this).get(NoteListViewModel.class);
      final var viewModel = this.viewModel;
      final var utils = viewModel.utils;
      // Throws NullPointerException before the database is opened if the view model has no utils.
      Objects.requireNonNull(utils);
      // Rows are gathered here, and the list is still published at the end even when the query
      // fails partway, so it may hold only the rows read before the failure.
      final var notes = new ArrayList<RecordDraft>();
      try {
         // The outer finally closes this after the cursor has been closed in the inner finally.
         final SQLiteDatabase database = SQLiteDatabase.openDatabase(utils.settings.getStudyDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
         try {
            // rowid is named explicitly because * does not include it; it is kept in the record's
            // values below.
            final Cursor cursor = database.rawQuery("SELECT rowid,* FROM Notes ORDER BY Book,Chapter,Verse", null);
            try {
               while (cursor.moveToNext()) {
                  final int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                  final int book = cursor.getInt(cursor.getColumnIndexOrThrow("Book"));
                  final int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"));
                  final int verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"));
                  // Only a text Note column is used; for any other type, including NULL, note
                  // stays empty, and for a blob the value is fetched but not kept.
                  final int type = cursor.getType(cursor.getColumnIndexOrThrow("Note"));
                  String note = "";
                  if (type != Cursor.FIELD_TYPE_STRING) {
                     if (type == Cursor.FIELD_TYPE_BLOB) {
                        cursor.getBlob(cursor.getColumnIndexOrThrow("Note"));
                     }
                  } else {
                     note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                  }
                  final var record = new RecordDraft();
                  record.setFileInfo(utils.settings.getCurrentBible());
                  final String bookKey = utils.getBookName(book);
                  // The path joins the current Bible's name, the book key, the chapter and the
                  // verse with dots; for chapter 3, verse 16 it ends in ".3.16".
                  record.setPath(utils.settings.getCurrentBible().name + "." + bookKey + "." + chapter + "." + verse);
                  // The display title uses the second book-name lookup plus "chapter:verse", such
                  // as "<book> 3:16".
                  record.setTitle(utils.getBookName2(book) + " " + chapter + ":" + verse);
                  record.summary = utils.getPreview(note);
                  // The numeric location and rowid travel with the record so later code can find
                  // the matching Notes row.
                  final var values = new ContentValues();
                  values.put("book", Integer.valueOf(book));
                  values.put("chapter", Integer.valueOf(chapter));
                  values.put("verse", Integer.valueOf(verse));
                  values.put("rowid", Integer.valueOf(rowId));
                  record.values = values;
                  notes.add(record);
               }
            } finally {
               cursor.close();
            }
         } finally {
            database.close();
         }
      } catch (SQLiteException e) {
         e.printStackTrace();
      } catch (RuntimeException e) {
         e.printStackTrace();
      }
      viewModel.studyNotes = (ArrayList<RecordDraft>) CollectionsKt.toMutableList(notes);
   }

   @NonNull
   @Override
   public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                 @Nullable final Bundle savedInstanceState) {
      // Inflated without attaching; the fragment attaches the returned view itself.
      final var view = inflater.inflate(R.layout.fragment_note, container, false);

      final TextView noteTitleTextView = view.findViewById(R.id.note_textview);
      deleteImageView = view.findViewById(R.id.note_delete_imageview);
      // The adapter is not set here; onViewCreated does it through setupAdapter.
      recyclerView = view.findViewById(R.id.note_recyclerview);

      //noinspection ConstantConditions
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      //noinspection ConstantConditions
      recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

      return view;
   }

   public void setupAdapter() {
      // The adapter receives this list itself, so changes to it show once the adapter is notified.
      final var studyNotes = viewModel.studyNotes;

      //noinspection ConstantConditions
      recyclerView.setAdapter(new NoteAdapter(studyNotes));
   }

   @Override
   @SuppressWarnings("ConstantConditions")
   public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
      // The delete icon's behaviour lives in NoteDeleteClickListener, which is given this
      // fragment.
      deleteImageView.setOnClickListener(new NoteDeleteClickListener(this, 2));

      // recyclerView must already have been assigned in onCreateView, or this throws.
      setupAdapter();
   }

   /**
    * A row that remembers its bound record and handles selection and confirmation clicks for it.
    */
   public final class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public RecordDraft record;
      public final TextView titleTextView;
      public final TextView detailsTextView;

      public NoteViewHolder(@NonNull final View itemView) {
         super(itemView);

         titleTextView = itemView.findViewById(R.id.note_title_textview);
         detailsTextView = itemView.findViewById(R.id.note_details_textview);

         itemView.setOnClickListener(this);
      }

      @SuppressWarnings("ConstantConditions")
      @Override
      public void onClick(final View view) {
         // Read before viewModel.index is changed below so the later comparison sees the old
         // selection.
         final var previousIndex = viewModel.index;
         //noinspection ConstantConditions
         if (previousIndex > -1) {
            // A null holder means there is no view to deselect. onBindViewHolder reapplies the selection from
            // viewModel.index whenever a row is bound.
            final var previousHolder = recyclerView.findViewHolderForAdapterPosition(previousIndex);
            final View previousView = previousHolder != null ? previousHolder.itemView : null;
            if (previousView != null) {
               previousView.setSelected(false);
            }
            final var adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyItemChanged(previousIndex);
            }
         }
         // If this row has no holder at its position, the method returns before the selection
         // state is updated.
         final var holder = recyclerView.findViewHolderForAdapterPosition(getAdapterPosition());
         if (holder == null) {
            return;
         }
         holder.itemView.setSelected(true);

         // Example: with index 2, a click on row 5 clears row 2 and sets index to 5; a second
         // click on row 5 then sends the result.
         final int position = getAdapterPosition();
         viewModel.selectedRecord = record;
         viewModel.index = position;
         // A second click on the selected note returns it to the first fragment
         if (previousIndex == getAdapterPosition()) {
            final var fragmentManager = NoteFragment.this.requireActivity().getSupportFragmentManager();
            // The listener registered for this key receives the clicked record under "record".
            fragmentManager.setFragmentResult("NOTE_RESULT_KEY", BundleKt.bundleOf(
                  new Pair[]{new Pair<>("record", record)}
            ));

            // fragmentManager.getFragments() must hold at least one entry, or the get throws.
            final var transaction = fragmentManager.beginTransaction();
            // This fragment is removed and the first fragment in the manager is shown in one
            // transaction.
            transaction.setReorderingAllowed(true);
            transaction.remove(NoteFragment.this);
            transaction.show(fragmentManager.getFragments().get(0));
            transaction.commit();
            // Runs the transaction at once, so the fragment is gone before onClick returns.
            fragmentManager.executePendingTransactions();
         }
      }
   }

   /**
    * Binds records to NoteViewHolder rows, drawing the highlight from viewModel.index.
    */
   public final class NoteAdapter extends RecyclerView.Adapter {

      public List<RecordDraft> records;

      public NoteAdapter(final List<RecordDraft> records) {
         this.records = records;
      }

      @Override
      public int getItemCount() {
         return records.size();
      }

      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
         // Uses the fragment's inflater, so rows are inflated in the fragment's context.
         final var view = NoteFragment.this.getLayoutInflater().inflate(R.layout.listitem_note, parent, false);
         return new NoteViewHolder(view);
      }

      @Override
      @SuppressWarnings("ConstantConditions")
      public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
         final var noteViewHolder = (NoteViewHolder) holder;
         final var record = records.get(position);
         noteViewHolder.record = record;
         noteViewHolder.titleTextView.setText(record.title);
         // The summary is rendered as HTML in compact mode, so markup from the preview is shown
         // styled.
         noteViewHolder.detailsTextView.setText(Html.fromHtml(noteViewHolder.record.summary, Html.FROM_HTML_MODE_COMPACT));

         // Recomputed on every bind so a recycled view never keeps another row's highlight.
         noteViewHolder.itemView.setSelected(viewModel.index == position);
      }
   }

   static {
      DEFAULT_POSITION = 0;
   }
}
