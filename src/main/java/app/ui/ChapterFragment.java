package app.ui;

import android.content.Context;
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
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible2.ChapterViewModel;
import app.model.Record;
import net.fennelia.fennelia.R;

import java.util.List;

/**
 * Lists the chapter records held in the view model's globals. A tap reports the tapped chapter's
 * tag back under "CHAPTER_RESULT_KEY".
 */
public final class ChapterFragment extends n_2 {

    public ChapterViewModel viewModel;

    public RecyclerView recyclerView;

    @Override
    public View D(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        TextView chapterTextView = view.findViewById(R.id.chapter_textview);
        RecyclerView recyclerView = view.findViewById(R.id.chapter_recyclerview);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "view.findViewById(R.id.chapter_recyclerview)");
        this.recyclerView = recyclerView;
        j();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        Context context = j();
        recyclerView2.g(new androidx.recyclerview.widget.n_2(context));
        return view;
    }

    @Override
    public void L(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ChapterViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        List<Record> list = model.globals.chapters;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // The adapter keeps this same list reference, not a copy, so changes to
            // globals.chapters appear only after the adapter is notified.
            recyclerView.setAdapter(new ChapterAdapter(list));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
    }

    @Override
    public void C(Bundle savedInstanceState) {
        super.C(savedInstanceState);
        // The provider is keyed on this fragment, so this view model belongs to this fragment's
        // scope rather than the activity's.
        ViewModel model = new ViewModelProvider(this).get(ChapterViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "ViewModelProvider(this).\u2026entViewModel::class.java)");
        this.viewModel = (ChapterViewModel) model;
    }

    public final class ChapterAdapter extends RecyclerView.e_2 {

        public List<Record> books;

        @Override
        public RecyclerView.b0_2 n(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            LayoutInflater inflater = ChapterFragment.this.n();
            View view = inflater.inflate(R.layout.listitem_chapter, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new ChapterViewHolder(view);
        }

        @Override
        public int e() {
            return this.books.size();
        }

        @Override
        public void m(RecyclerView.b0_2 holder, int position) {
            ChapterViewHolder holder1 = (ChapterViewHolder) holder;
            Record book = books.get(position);
            Intrinsics.checkNotNullParameter(book, "book");
            holder1.book = book;
            holder1.titleTextView.setText(book.tag);
            View view = holder1.f;

            ChapterViewModel model = viewModel;
            if (model == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw  null;
            }
            String title = book.tag;
            Intrinsics.checkNotNullParameter(title, "title");
            // Highlights the row whose tag matches globals.currentTitle exactly, case included.
            // The check runs at bind time, so a later title change needs a rebind to move the
            // highlight.
            view.setSelected(title.contentEquals(model.globals.currentTitle));
        }

        public ChapterAdapter(List<Record> books) {
            Intrinsics.checkNotNullParameter(books, "books");
            this.books = books;
        }
    }

    public final class ChapterViewHolder extends RecyclerView.b0_2 implements View.OnClickListener {

        public final TextView titleTextView;

        public Record book;

        @Override
        public void onClick(View view) {
            FragmentManager fragmentManager = ChapterFragment.this.T().q();
            Intrinsics.checkNotNullExpressionValue(fragmentManager, "requireActivity().supportFragmentManager");
            Pair[] pairs = new Pair[1];
            Record record = book;
            if (record == null) {
                Intrinsics.throwUninitializedPropertyAccessException("book");
                throw  null;
            }
            String title = record.tag;
            // The result bundle carries one entry, "title", holding the tapped record's tag.
            // Receivers must read that exact key.
            pairs[0] = new Pair<>("title", title);
            Bundle result = BundleKt.bundleOf(pairs);
            fragmentManager.c0("CHAPTER_RESULT_KEY", result);

            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.e();
            transaction.l(ChapterFragment.this);
            // Takes the first entry of the manager's list and casts it, so the list must not be
            // empty; get(0) on an empty list throws IndexOutOfBoundsException.
            transaction.n((n_2) fragmentManager.I().get(0));
            transaction.g();
            fragmentManager.S();
        }

        public ChapterViewHolder(View itemView) {
            super(itemView);
            View titleTextView = itemView.findViewById(R.id.chapter_title_textview);
            Intrinsics.checkNotNullExpressionValue(titleTextView, "itemView.findViewById(R.id.chapter_title_textview)");
            this.titleTextView = (TextView) titleTextView;
            // The holder handles its own clicks. Every bind sets book, so a click reports the
            // record most recently bound to this row.
            itemView.setOnClickListener(this);
        }
    }
}
