/*
 * Shows one bookmark list, chosen by a mode ordinal passed in the arguments, and lets the user
 * select, reorder and delete its rows. onCreate picks the list from viewModel.settings and stores
 * it in viewModel.bookmarks. The adapter reads that list, while the drag callback and the delete
 * listener change it; all of them also share viewModel.selectedPosition and selectedRecord.
 * onCreateView must run before onViewCreated and bindAdapter, because they use its lateinit views.
 * On pause the list goes back to its settings field, and then either the database is rebuilt
 * (VERSION) or one bookmarks table is cleared and refilled.
 */
package app.ui

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.RecordDraft
import app.bible2.BookmarkViewModel
import modes.BibleModes
import net.fennelia.fennelia.R

/**
 * Shows one bookmark list picked by volumeType, and on onPause writes that list back to its settings
 * field and to the matching database table.
 */
class BookmarkFragment : Fragment() {
    /**
     * The drag and delete listeners reach the bookmark list and the selection through this field,
     * so it must be set in onCreate before either of them runs.
     */
    lateinit var viewModel: BookmarkViewModel
    /**
     * This view and the next two are assigned in onCreateView; onViewCreated, bindAdapter and the
     * holder's onClick read them, and reading one earlier throws.
     */
    lateinit var textView: TextView
    lateinit var deleteImageView: ImageView
    lateinit var recyclerView: RecyclerView
    /**
     * Ordinal into BibleModes.values(), and the same index is used again in onPause and onViewCreated.
     */
    var volumeType = 0
    /**
     * The callback is built on first access in onCreateView. It keeps a reference to this fragment
     * so that onMove can reach viewModel.bookmarks.
     */
    val touchHelperLazy = lazy { ItemTouchHelper(BookmarkItemListener(this)) }

    /**
     * Reads the volume type and selects its bookmark list
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The provider is scoped to this fragment, so the bookmarks and selection held here belong
        // to this fragment alone.
        this.viewModel = ViewModelProvider(this).get(BookmarkViewModel::class.java)
        // The arguments must hold an Int under "TYPE", because a missing value makes the cast
        // throw. An ordinal outside BibleModes.values() makes the lookups here, in onPause and in
        // onViewCreated throw.
        this.volumeType = (arguments?.getSerializable("TYPE") as Int)
        // Any mode not listed gets a fresh empty list that no settings field holds, and onPause writes
        // nothing back for it.
        val bookmarks: MutableList<RecordDraft> =
            when (BibleModes.values()[volumeType]) {
                // Example: newInstance stores BibleModes.VERSION.ordinal, so the fragment it
                // builds edits settings.bookmarks.
                BibleModes.VERSION -> viewModel.settings.bookmarks
                BibleModes.COMMENTARY -> viewModel.settings.commentaryBookmarks
                BibleModes.DICTIONARY -> viewModel.settings.dictionaryBookmarks
                BibleModes.LEXICON -> viewModel.settings.lexiconBookmarks
                BibleModes.EBOOK -> viewModel.settings.referenceBookmarks
                BibleModes.EVENT -> viewModel.settings.devotionalBookmarks
                else -> mutableListOf()
            }
        // The adapter and onPause both read viewModel.bookmarks, so this must be set before the view is
        // bound.
        viewModel.bookmarks = bookmarks
    }

    /**
     * Override standard method called on view creation
     */
    override fun onCreateView(
        inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View {
        // Do view inflations here
        val fragmentView = inflater.inflate(
            R.layout.fragment_bookmark, viewGroup, false
        )
        // Locate controls
        textView = fragmentView.findViewById(R.id.bookmark_textview)
        deleteImageView = fragmentView.findViewById(R.id.bookmark_delete_imageview)
        recyclerView = fragmentView.findViewById(R.id.bookmark_recyclerview)
        // The default orientation is vertical, which matches the vertical divider and the UP/DOWN
        // drag directions of BookmarkItemListener.
        val lm = LinearLayoutManager(context)
        recyclerView.apply {
            layoutManager = lm
            addItemDecoration(
                DividerItemDecoration(
                    this@BookmarkFragment.context, DividerItemDecoration.VERTICAL
                )
            )
        }
        // Attach the lazily created helper to the list
        touchHelperLazy.value.attachToRecyclerView(recyclerView)
        return fragmentView
    }

    /**
     * Writes the bookmark list back to settings
     */
    override fun onPause() {
        // Write the results back to settings and rebuild database table
        when (BibleModes.values()[volumeType]) {
            BibleModes.VERSION -> {
                // The edited list is assigned before the rebuild is called, so settings already
                // holds the new order and deletions when rebuildBibleDatabase runs.
                viewModel.settings.bookmarks = viewModel.bookmarks
                viewModel.bibleDatabase.rebuildBibleDatabase()
            }

            BibleModes.COMMENTARY -> {
                viewModel.settings.commentaryBookmarks = viewModel.bookmarks
                val bibleDatabase = viewModel.bibleDatabase
                // SQLiteException and any other runtime failure are only printed. The settings
                // assignment above has already happened by then, so settings keeps the edited list
                // whatever happens to the table.
                try {
                    // Opens the file read-write. If it cannot be opened, a SQLiteException lands
                    // in the catch below and nothing in the table changes.
                    val database = SQLiteDatabase.openDatabase(
                        bibleDatabase.settings.bookmarksDatabase.path, null, SQLiteDatabase.OPEN_READWRITE
                    )
                    // The delete commits in its own transaction before any insert, so the table is
                    // already empty if the insert loop stops partway.
                    database.beginTransaction()
                    try {
                        database.delete("Commentary", null, null)
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                    // Rows come from bibleDatabase.settings.commentaryBookmarks, not from
                    // viewModel.bookmarks directly.
                    for (bookmark in bibleDatabase.settings.commentaryBookmarks) {
                        val values = ContentValues()
                        // getAsInteger yields null when the key is missing or cannot be converted,
                        // and a null Integer is stored as NULL. Only the Commentary table gets a
                        // Mode column.
                        values.put("Mode", bookmark.values.getAsInteger("mode"))
                        values.put("Record", bookmark.values.getAsInteger("record"))
                        values.put("Volume", bookmark.fileInfo.name)
                        values.put("Title", bookmark.path)
                        values.put("Details", bookmark.summary)
                        // Each row gets its own transaction, so rows inserted before a failing one
                        // stay committed. Example: three bookmarks give three separate commits of
                        // one row each.
                        database.beginTransaction()
                        try {
                            database.insert("Commentary", null, values)
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    }
                    // This is reached only when nothing above threw.
                    database.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }

            // Same steps as the commentary branch, run against the Dictionary table with no Mode
            // column. Rows come from bibleDatabase.settings.dictionaryBookmarks.
            BibleModes.DICTIONARY -> {
                viewModel.settings.dictionaryBookmarks = viewModel.bookmarks
                val bibleDatabase = viewModel.bibleDatabase
                try {
                    val database = SQLiteDatabase.openDatabase(
                        bibleDatabase.settings.bookmarksDatabase.path, null, SQLiteDatabase.OPEN_READWRITE
                    )
                    database.beginTransaction()
                    try {
                        database.delete("Dictionary", null, null)
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                    for (bookmark in bibleDatabase.settings.dictionaryBookmarks) {
                        val values = ContentValues()
                        values.put("Record", bookmark.values.getAsInteger("record"))
                        values.put("Volume", bookmark.fileInfo.name)
                        values.put("Title", bookmark.path)
                        values.put("Details", bookmark.summary)
                        database.beginTransaction()
                        try {
                            database.insert("Dictionary", null, values)
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    }
                    database.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }

            // Same steps as the dictionary branch, run against the Lexicon table, with rows from
            // bibleDatabase.settings.lexiconBookmarks.
            BibleModes.LEXICON -> {
                viewModel.settings.lexiconBookmarks = viewModel.bookmarks
                val bibleDatabase = viewModel.bibleDatabase
                try {
                    val database = SQLiteDatabase.openDatabase(
                        bibleDatabase.settings.bookmarksDatabase.path, null, SQLiteDatabase.OPEN_READWRITE
                    )
                    database.beginTransaction()
                    try {
                        database.delete("Lexicon", null, null)
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                    for (bookmark in bibleDatabase.settings.lexiconBookmarks) {
                        val values = ContentValues()
                        values.put("Record", bookmark.values.getAsInteger("record"))
                        values.put("Volume", bookmark.fileInfo.name)
                        values.put("Title", bookmark.path)
                        values.put("Details", bookmark.summary)
                        database.beginTransaction()
                        try {
                            database.insert("Lexicon", null, values)
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    }
                    database.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }

            // EBOOK pairs with referenceBookmarks and the Reference table; the steps are otherwise
            // those of the dictionary branch.
            BibleModes.EBOOK -> {
                viewModel.settings.referenceBookmarks = viewModel.bookmarks
                val bibleDatabase = viewModel.bibleDatabase
                try {
                    val database = SQLiteDatabase.openDatabase(
                        bibleDatabase.settings.bookmarksDatabase.path, null, SQLiteDatabase.OPEN_READWRITE
                    )
                    database.beginTransaction()
                    try {
                        database.delete("Reference", null, null)
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                    for (bookmark in bibleDatabase.settings.referenceBookmarks) {
                        val values = ContentValues()
                        values.put("Record", bookmark.values.getAsInteger("record"))
                        values.put("Volume", bookmark.fileInfo.name)
                        values.put("Title", bookmark.path)
                        values.put("Details", bookmark.summary)
                        database.beginTransaction()
                        try {
                            database.insert("Reference", null, values)
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    }
                    database.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }

            // EVENT pairs with devotionalBookmarks and the Devotional table, and rows come from
            // bibleDatabase.settings.devotionalBookmarks.
            BibleModes.EVENT -> {
                viewModel.settings.devotionalBookmarks = viewModel.bookmarks
                val bibleDatabase = viewModel.bibleDatabase
                try {
                    val database = SQLiteDatabase.openDatabase(
                        bibleDatabase.settings.bookmarksDatabase.path, null, SQLiteDatabase.OPEN_READWRITE
                    )
                    database.beginTransaction()
                    try {
                        database.delete("Devotional", null, null)
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                    for (bookmark in bibleDatabase.settings.devotionalBookmarks) {
                        val values = ContentValues()
                        values.put("Record", bookmark.values.getAsInteger("record"))
                        values.put("Volume", bookmark.fileInfo.name)
                        values.put("Title", bookmark.path)
                        values.put("Details", bookmark.summary)
                        database.beginTransaction()
                        try {
                            database.insert("Devotional", null, values)
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    }
                    database.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }

            else -> {}
        }
        // The superclass is called only after all the writes, so the whole save runs inside this
        // fragment's pause.
        super.onPause()
    }

    /**
     * Sets the title, the delete handler and the list content
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set title
        textView.text = when (BibleModes.values()[volumeType]) {
            // Each title follows the same mode mapping used in onCreate and onPause.
            BibleModes.VERSION -> requireContext().getString(R.string.BIBLE_BOOKMARKS)
            BibleModes.COMMENTARY -> requireContext().getString(R.string.COMMENTARY_BOOKMARKS)
            BibleModes.DICTIONARY -> requireContext().getString(R.string.DICTIONARY_BOOKMARKS)
            BibleModes.LEXICON -> requireContext().getString(R.string.LEXICON_BOOKMARKS)
            BibleModes.EBOOK -> requireContext().getString(R.string.REFERENCE_BOOK_BOOKMARKS)
            BibleModes.EVENT -> requireContext().getString(R.string.DEVOTIONAL_BOOKMARKS)
            else -> ""
        }
        // Assign event handler to delete button
        deleteImageView.setOnClickListener(BookmarkDeleteClickListener(this, 0))
        // Assign content to recyclerview
        bindAdapter()
    }

    /**
     * Binds the bookmark list to the recyclerview
     */
    fun bindAdapter() {
        // Each call builds a new adapter over viewModel.bookmarks and redraws every row. The
        // delete listener uses this after removing a row instead of notifying one position.
        recyclerView.adapter = BookmarkAdapter(viewModel.bookmarks)
    }

    // Adapter
    inner class BookmarkAdapter(
        var records: MutableList<RecordDraft>
    )
        : RecyclerView.Adapter<BookmarkViewHolder>() {

        /**
         * Override method called on creation to inflate views
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
            // attachToRoot is false because RecyclerView adds the row view itself.
            val view = this@BookmarkFragment.layoutInflater.inflate(
                R.layout.listitem_bookmark, parent, false
            )
            return BookmarkViewHolder(view)
        }

        /**
         * Override standard method getItemCount
         */
        override fun getItemCount(): Int {
            // records is the list passed in by bindAdapter. Drags and deletes done through
            // viewModel.bookmarks show up in this count once the adapter is notified or rebuilt.
            return this@BookmarkAdapter.records.size
        }

        /**
         * Binds a record to a holder
         */
        override fun onBindViewHolder(
            holder: BookmarkViewHolder, position: Int
        ) {
            // Positions run from 0 to size minus one, and each indexes records directly.
            val record = records[position]
            holder.record = record
            // Populate views
            holder.titleView.text = record.path
            // A blank summary is parsed as HTML only when its file has Strong's numbers (as in the
            // search results). Otherwise it is cleared, so a
            // recycled row never shows stale details.
            if (record.summary.isBlank()) {
                if (holder.record.fileInfo.strongs) {
                    holder.detailsView.text = Html.fromHtml(
                        holder.record.summary, Html.FROM_HTML_MODE_COMPACT
                    )
                }
                else
                    holder.detailsView.text = ""
            }
            else {
                // A non-blank summary is always parsed as HTML.
                // Html.fromHtml with flags needs API level 24 or higher.
                holder.detailsView.text = Html.fromHtml(
                    holder.record.summary, Html.FROM_HTML_MODE_COMPACT
                )
            }
            // The highlight is taken from viewModel.selectedPosition, not from the holder, so a
            // recycled holder bound to another position loses a stale highlight. Example: with
            // selectedPosition 2, only the row bound at position 2 is selected.
            holder.itemView.isSelected = viewModel.selectedPosition == position
        }
    }

    // Holder
    inner class BookmarkViewHolder(
        view: View
    )
        : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Both text views are looked up once per holder and reused every time the holder is
         * rebound.
         */
        val titleView: TextView = itemView.findViewById(R.id.bookmark_title_textview)
        val detailsView: TextView = itemView.findViewById(R.id.bookmark_details_textview)
        /**
         * onBindViewHolder sets this before the row can be clicked, and onClick copies it into
         * viewModel.selectedRecord.
         */
        lateinit var record: RecordDraft

        init {
            // The whole row is the click target, and this holder handles the click.
            view.setOnClickListener(this)
        }

        /**
         * Override standard onClick
         */
        override fun onClick(v: View) {
            // Read before the update below, so the double-click check can compare the old position
            // with the new one.
            val oldPosition = viewModel.selectedPosition
            // -1 means no row is selected. The lookup returns null when the old row is off-screen,
            // so only a visible holder is cleared here.
            if (oldPosition > -1) {
                recyclerView.findViewHolderForAdapterPosition(oldPosition)?.itemView?.isSelected = false
                // The rebind this schedules runs on a later layout pass, after selectedPosition
                // changes below, so onBindViewHolder draws the old row unselected.
                recyclerView.adapter?.notifyItemChanged(oldPosition)
            }
            // While the holder has no adapter position, the lookup returns null and the click is
            // ignored without changing the selection.
            val clickedHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition) ?: return
            clickedHolder.itemView.isSelected = true
            val selectedRecord = record
            val selectedPosition = adapterPosition
            viewModel.selectedRecord = selectedRecord
            viewModel.selectedPosition = selectedPosition
            // Toggle a second click as double-click action
            if (oldPosition == selectedPosition) {
                val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
                // A listener registered for this key on the activity's fragment manager receives
                // the record. bundleOf throws IllegalArgumentException for a value type it cannot
                // store.
                fragmentManager.setFragmentResult(
                    "BOOKMARK_RESULT_KEY", bundleOf("record" to selectedRecord)
                )
                // One transaction removes this fragment and shows the first fragment in the
                // manager's list; the pop below is queued after it.
                val transaction = fragmentManager.beginTransaction()
                transaction.setReorderingAllowed(true)
                transaction.remove(this@BookmarkFragment)
                transaction.show(fragmentManager.fragments[0])
                transaction.commit()
                fragmentManager.popBackStack()
            }
        }
    }

    /**
     * Companion object
     */
    companion object {
        // Static factory method
        fun newInstance(): BookmarkFragment {
            // Only the VERSION list comes from this factory; showing any other list needs a bundle
            // with a different ordinal under "TYPE".
            val bookmarkFragment = BookmarkFragment()
            bookmarkFragment.arguments = Bundle().apply {
                putSerializable("TYPE", BibleModes.VERSION.ordinal)
            }
            return bookmarkFragment
        }
    }
}

/**
 * Moves a bookmark row when it is dragged up or down; the list is written back on leaving.
 */
class BookmarkItemListener(val fragment: BookmarkFragment) :
    ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

    /**
     * ItemTouchHelper calls this each time the dragged row crosses another row, so one long drag
     * arrives as several single-step moves.
     */
    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        val viewModel = fragment.viewModel
        // Example: for [A, B, C], dragging A over B gives from 0 and to 1. removeAt(0) returns A
        // and leaves [B, C], and add(1, A) gives [B, A, C].
        viewModel.bookmarks.add(to, viewModel.bookmarks.removeAt(from))
        // The highlight follows the selected row.
        if (viewModel.selectedPosition == from) viewModel.selectedPosition = to
        recyclerView.adapter?.notifyItemMoved(from, to)
        // Returning true tells ItemTouchHelper the move was applied, so it keeps the dragged view
        // on its new row.
        return true
    }

    /**
     * The swipe directions passed to SimpleCallback are 0, so ItemTouchHelper does not report
     * swipes here.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swiping is not handled
    }
}

/**
 * Deletes the selected bookmark (kind 0: the only one used) from the list shown; nothing happens
 * when no row is selected.
 */
class BookmarkDeleteClickListener(val fragment: BookmarkFragment, val kind: Int) : View.OnClickListener {
    /**
     * The list is shared with the adapter and with onPause, so a deletion here is saved when the
     * fragment pauses.
     */
    override fun onClick(view: View) {
        val viewModel = fragment.viewModel
        if (viewModel.selectedPosition == -1) return
        // The row is removed by value rather than by selectedPosition. If several entries equal
        // the record, only the first in the list is removed.
        viewModel.bookmarks.remove(viewModel.selectedRecord)
        // Clearing the position makes a second press with nothing selected return at the check
        // above. selectedRecord keeps its old value.
        viewModel.selectedPosition = -1
        // The new adapter redraws every row, and no row is highlighted because no position now
        // equals -1.
        fragment.bindAdapter()
    }
}
