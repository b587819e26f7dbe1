/*
 * Shows the chapter records from the view model's shared globals as a divided vertical list and
 * marks the row whose title equals globals.referenceChapter as selected. onCreate obtains the view
 * model, onCreateView prepares the RecyclerView and onViewCreated attaches a ChapterAdapter. Each
 * of these reads a field the step before it set, and the fragment lifecycle calls them in that
 * order. A row tap posts a result, removes this fragment and shows the manager's first fragment in
 * one transaction that runs at once.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import androidx.core.os.BundleKt;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible2.ChapterViewModel;
import app.model.Record;
import net.fennelia.fennelia.R;

import java.util.List;

/**
 * Lists the chapter records held in the view model's globals. A tap reports the tapped chapter's
 * title back under "CHAPTER_RESULT_KEY".
 */
public final class ChapterFragment extends Fragment {

    /**
     * Assigned in onCreate and read by onViewCreated and by ChapterAdapter at bind time; reading
     * it while still null throws UninitializedPropertyAccessException.
     */
    public ChapterViewModel viewModel;

    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Passing false leaves adding the returned view to container to the fragment framework,
        // which attaches it after onCreateView returns.
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        TextView chapterTextView = view.findViewById(R.id.chapter_textview);
        RecyclerView recyclerView = view.findViewById(R.id.chapter_recyclerview);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "view.findViewById(R.id.chapter_recyclerview)");
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        // The divider's VERTICAL orientation matches the layout manager's default vertical layout,
        // drawing a line between stacked rows.
        recyclerView2.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // onCreate runs before onViewCreated, so viewModel is normally set here; the null check
        // only guards that ordering.
        ChapterViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // An empty list yields zero rows, because getItemCount returns this list's size directly.
        List<Record> list = model.globals.referenceChapters;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // The adapter keeps this same list reference, not a copy, so changes to
            // globals.referenceChapters appear only after the adapter is notified.
            recyclerView.setAdapter(new ChapterAdapter(list));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the model to this fragment, so the same instance comes
        // back across configuration changes but is not the one another fragment's provider
        // returns.
        ChapterViewModel model = new ViewModelProvider(this).get(ChapterViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "ViewModelProvider(this).\u2026entViewModel::class.java)");
        this.viewModel = model;
    }

    public final class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<Record> chapters;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            LayoutInflater inflater = ChapterFragment.this.getLayoutInflater();
            View view = inflater.inflate(R.layout.listitem_chapter, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            // No other view type is declared, so every holder made here is a ChapterViewHolder,
            // which is what lets onBindViewHolder cast without checking.
            return new ChapterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.chapters.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChapterViewHolder chapterHolder = (ChapterViewHolder) holder;
            // RecyclerView passes positions from 0 to getItemCount() - 1, so this get stays in
            // range while the list is unchanged.
            Record chapter = chapters.get(position);
            Intrinsics.checkNotNullParameter(chapter, "chapter");
            // The record is kept on the holder for onClick, which reads its title when the row is
            // tapped.
            chapterHolder.chapter = chapter;
            chapterHolder.titleTextView.setText(chapter.title);
            View view = chapterHolder.itemView;

            ChapterViewModel model = viewModel;
            if (model == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw  null;
            }
            String title = chapter.title;
            Intrinsics.checkNotNullParameter(title, "title");
            // Highlights the row whose title matches globals.referenceChapter exactly, case included.
            // The check runs at bind time, so a later title change needs a rebind to move the
            // highlight.
            view.setSelected(title.contentEquals(model.globals.referenceChapter));
        }

        /**
         * A null list throws here at construction rather than at the first getItemCount call.
         */
        public ChapterAdapter(List<Record> chapters) {
            Intrinsics.checkNotNullParameter(chapters, "chapters");
            this.chapters = chapters;
        }
    }

    public final class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView titleTextView;

        /**
         * Null until onBindViewHolder first sets it; a tap before any bind throws
         * UninitializedPropertyAccessException in onClick.
         */
        public Record chapter;

        @Override
        public void onClick(View view) {
            // requireActivity throws IllegalStateException when the fragment is not attached. Both
            // the result and the transaction go through the activity's manager, so a result
            // listener must be registered on that manager.
            FragmentManager fragmentManager = ChapterFragment.this.requireActivity().getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(fragmentManager, "requireActivity().supportFragmentManager");
            Pair[] pairs = new Pair[1];
            Record record = chapter;
            if (record == null) {
                Intrinsics.throwUninitializedPropertyAccessException("chapter");
                throw  null;
            }
            String title = record.title;
            // The result bundle carries one entry, "title", holding the tapped record's title.
            // Receivers must read that exact key.
            pairs[0] = new Pair<>("title", title);
            Bundle result = BundleKt.bundleOf(pairs);
            // The result is set before the transaction below removes this fragment. The manager
            // keeps only the latest result per key, so a second tap before any listener reads it
            // replaces the first.
            fragmentManager.setFragmentResult("CHAPTER_RESULT_KEY", result);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.remove(ChapterFragment.this);
            // Takes the first entry of the manager's list, so the list must not be empty; get(0)
            // on an empty list throws IndexOutOfBoundsException.
            transaction.show(fragmentManager.getFragments().get(0));
            // commit only schedules the transaction; executePendingTransactions on the next line
            // runs it now, so this fragment is gone and the other one shown when onClick returns.
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }

        public ChapterViewHolder(View itemView) {
            super(itemView);
            View titleTextView = itemView.findViewById(R.id.chapter_title_textview);
            Intrinsics.checkNotNullExpressionValue(titleTextView, "itemView.findViewById(R.id.chapter_title_textview)");
            this.titleTextView = (TextView) titleTextView;
            // The holder handles its own clicks. Every bind sets chapter, so a click reports the
            // record most recently bound to this row.
            itemView.setOnClickListener(this);
        }
    }
}
