package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.n_2;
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
        o2.a_2.r(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        TextView chapterTextView = view.findViewById(R.id.chapter_textview);
        RecyclerView recyclerView = view.findViewById(R.id.chapter_recyclerview);
        o2.a_2.q(recyclerView, "view.findViewById(R.id.chapter_recyclerview)");
        this.recyclerView = recyclerView;
        j();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            o2.a_2.Y("recyclerView");
            throw null;
        }
        Context context = j();
        recyclerView2.g(new androidx.recyclerview.widget.n_2(context));
        return view;
    }

    @Override
    public void L(View view) {
        o2.a_2.r(view, "view");
        ChapterViewModel model = this.viewModel;
        if (model == null) {
            o2.a_2.Y("viewModel");
            throw null;
        }
        List<Record> list = model.globals.chapters;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // The adapter keeps this same list reference, not a copy, so changes to
            // globals.chapters appear only after the adapter is notified.
            recyclerView.setAdapter(new ChapterAdapter(list));
        } else {
            o2.a_2.Y("recyclerView");
            throw null;
        }
    }

    @Override
    public void C(Bundle savedInstanceState) {
        super.C(savedInstanceState);
        // The provider is keyed on this fragment, so this view model belongs to this fragment's
        // scope rather than the activity's.
        ViewModel model = new ViewModelProvider(this).get(ChapterViewModel.class);
        o2.a_2.q(model, "ViewModelProvider(this).\u2026entViewModel::class.java)");
        this.viewModel = (ChapterViewModel) model;
    }

    public final class ChapterAdapter extends RecyclerView.e_2 {

        public List<Record> books;

        @Override
        public RecyclerView.b0_2 n(ViewGroup parent, int viewType) {
            o2.a_2.r(parent, "parent");
            LayoutInflater inflater = ChapterFragment.this.n();
            View view = inflater.inflate(R.layout.listitem_chapter, parent, false);
            o2.a_2.q(view, "view");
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
            o2.a_2.r(book, "book");
            holder1.book = book;
            holder1.titleTextView.setText(book.tag);
            View view = holder1.f;

            ChapterViewModel model = viewModel;
            if (model == null) {
                o2.a_2.Y("viewModel");
                throw  null;
            }
            String title = book.tag;
            o2.a_2.r(title, "title");
            // Highlights the row whose tag matches globals.currentTitle exactly, case included.
            // The check runs at bind time, so a later title change needs a rebind to move the
            // highlight.
            view.setSelected(title.contentEquals(model.globals.currentTitle));
        }

        public ChapterAdapter(List<Record> books) {
            o2.a_2.r(books, "books");
            this.books = books;
        }
    }

    public final class ChapterViewHolder extends RecyclerView.b0_2 implements View.OnClickListener {

        public final TextView titleTextView;

        public Record book;

        @Override
        public void onClick(View view) {
            FragmentManager fragmentManager = ChapterFragment.this.T().q();
            o2.a_2.q(fragmentManager, "requireActivity().supportFragmentManager");
            w4.b_2[] pairs = new w4.b_2[1];
            Record record = book;
            if (record == null) {
                o2.a_2.Y("book");
                throw  null;
            }
            String title = record.tag;
            // The result bundle carries one entry, "title", holding the tapped record's tag.
            // Receivers must read that exact key.
            pairs[0] = new w4.b_2<>("title", title);
            Bundle result = o2.a_2.i(pairs);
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
            o2.a_2.q(titleTextView, "itemView.findViewById(R.id.chapter_title_textview)");
            this.titleTextView = (TextView) titleTextView;
            // The holder handles its own clicks. Every bind sets book, so a click reports the
            // record most recently bound to this row.
            itemView.setOnClickListener(this);
        }
    }
}
