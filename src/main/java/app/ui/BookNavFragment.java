/*
 * Shows the current Bible's books as a five-column grid of buttons and reports the tapped book
 * through the activity's fragment manager. onCreate gets the view model and onCreateView inflates
 * the layout and grid. onViewCreated then reads globals.bibleBooks, orders it by whether the
 * current Bible has the apocrypha, and hands the list to BookAdapter. BookAdapter binds each
 * record's abbreviation and picks a text colour from its id. Each BookViewHolder keeps its bound
 * record so a click can publish that record's id.
 */
package app.ui;

import android.os.Bundle;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import androidx.core.os.BundleKt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible2.BookNavViewModel;
import app.model.Record;

import net.fennelia.fennelia.R;

import java.util.List;

/**
 * Grid of book buttons. A tap publishes the chosen book's id under "bookId" with the result key
 * "BOOKNAV_RESULT_KEY".
 */
public final class BookNavFragment extends Fragment {
    /**
     * These view fields are filled in onCreateView and used in onViewCreated, so they stay null
     * until the view is inflated.
     */
    public ImageView backImageView;
    public RecyclerView bookList;
    /**
     * Scoped to this fragment by ViewModelProvider(this), so it outlives configuration changes
     * that recreate the view.
     */
    public BookNavViewModel viewModel;

    // View lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(BookNavViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_booknav, viewGroup, false);
        view.findViewById(R.id.booknav_textview);
        this.backImageView = view.findViewById(R.id.booknav_imageview);
        RecyclerView recyclerView = view.findViewById(R.id.booknav_recyclerview);
        this.bookList = recyclerView;
        // Five buttons per row: 66 books make 14 rows with one button in the last, and 78 books
        // make 16 rows with three in the last.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView imageView = this.backImageView;
        imageView.setOnClickListener(new BackClickListener(this, 0));
        BookNavViewModel bookNavViewModel = this.viewModel;
        // Read from the view model's shared globals each time the view is created, so the grid
        // follows the Bible current at that moment.
        List<Record> list = bookNavViewModel.globals.bibleBooks;
        // With apocrypha, bibleBooks must hold at least 78 records, otherwise 66; a shorter list
        // makes subList throw. The order becomes indexes 0–38 (39 books), then 66–77 (12), then
        // 39–65 (27), for 78 in all.
        if (bookNavViewModel.globals.currentBible.apocrypha) {
            // Old Testament, then the apocrypha, then the New Testament
            list = CollectionsKt.plus(CollectionsKt.plus(list.subList(0, 39), list.subList(66, 78)), list.subList(39, 66));
        } else {
            // The adapter keeps this subList view, which stays backed by globals.bibleBooks.
            list = list.subList(0, 66);
        }
        RecyclerView recyclerView = this.bookList;
        recyclerView.setAdapter(new BookAdapter(list));
    }

    public final class BookAdapter extends RecyclerView.Adapter {
        /**
         * Positions in the grid index straight into this list.
         */
        public List<Record> books;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // As an inner class, the adapter inflates each item with the enclosing fragment's
            // layout inflater.
            View view = BookNavFragment.this.getLayoutInflater().inflate(R.layout.button_navigator, viewGroup, false);
            return new BookViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            BookViewHolder bookViewHolder = (BookViewHolder) viewHolder;
            Record record = this.books.get(position);
            // Stored on the holder so a later click reports the book bound at that moment, even
            // after the holder is recycled for another position.
            bookViewHolder.book = record;
            bookViewHolder.navigatorButton.setText(record.abbreviation);
            // Colours go by id as a 1-based book number. 1–5 law, 6–17 history, 18–22 poetry,
            // 23–27 major, 28–39 minor, 40–43 gospels, 44 Acts, 45–57 Paul, 58–65 general, 66
            // prophecy, above 66 apocrypha.
            int bookId = bookViewHolder.book.id;
            // Stays true only for 58 <= id < 66. For example, id 60 keeps it and takes the general
            // colour, while id 67 clears it and reaches the apocrypha branch.
            boolean isGeneralEpistle = true;
            if (1 <= bookId && bookId < 6) {
                bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.lawTextColor));
            } else if (6 <= bookId && bookId < 18) {
                bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.historyTextColor));
            } else if (18 <= bookId && bookId < 23) {
                bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.poetryTextColor));
            } else if (23 <= bookId && bookId < 28) {
                bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.majorTextColor));
            } else if (28 <= bookId && bookId < 40) {
                bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.minorTextColor));
            } else if (40 <= bookId && bookId < 44) {
                bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.gospelsTextColor));
            } else if (bookId == 44) {
                bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.actsTextColor));
            } else if (45 <= bookId && bookId < 58) {
                bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.paulTextColor));
            } else {
                // Only ids below 1 and from 58 upward reach this branch. Ids below 1 match none of
                // the later tests, so their colour is not set here.
                if (58 > bookId || bookId >= 66) {
                    isGeneralEpistle = false;
                }
                if (isGeneralEpistle) {
                    bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.generalTextColor));
                } else if (bookId == 66) {
                    bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.prophecyTextColor));
                } else if (bookId > 66) {
                    bookViewHolder.navigatorButton.setTextColor(BookNavFragment.this.requireContext().getColor(R.color.apocryphaTextColor));
                }
            }
        }

        @Override
        public final int getItemCount() {
            // 66 books without the apocrypha, 78 with it.
            return this.books.size();
        }

        public BookAdapter(List<Record> list) {
            this.books = list;
        }
    }

    public final class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Record book;
        /**
         * Looked up once in the constructor so binding does not repeat the search.
         */
        public final Button navigatorButton;

        @Override
        public final void onClick(View view) {
            // The result goes to the activity's fragment manager, not to a parent fragment's, so
            // the listener must be registered there.
            FragmentManager supportFragmentManager = BookNavFragment.this.requireActivity().getSupportFragmentManager();
            Pair[] pairs = new Pair[1];
            Record record = this.book;
            // book is set in onBindViewHolder, which runs before the holder is shown and can be
            // tapped. The id goes into the bundle under "bookId".
            pairs[0] = new Pair<>("bookId", record.id);
            supportFragmentManager.setFragmentResult("BOOKNAV_RESULT_KEY", BundleKt.bundleOf(pairs));
        }

        public BookViewHolder(View view) {
            super(view);
            this.navigatorButton = view.findViewById(R.id.navigator_button);
            // The listener sits on the inflated item's root view, and this holder handles the
            // click.
            view.setOnClickListener(this);
        }
    }
}
