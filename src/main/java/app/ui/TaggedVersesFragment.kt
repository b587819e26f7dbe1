/*
 * Lists the verses tagged with one category and hands a verse back to the screen that opened the
 * list. onCreate reads the matching rows from the verse database, sorted by book, chapter and
 * verse, and turns each into a RecordDraft kept in the view model. onCreateView finds the views,
 * and onViewCreated then attaches the adapter, so it relies on those lateinit fields already being
 * set. The view model also holds the selected position and record, which the adapter reads when
 * binding and each holder writes on a tap. A second tap on the selected row posts that record as a
 * fragment result and removes this fragment.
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.BibleDatabase
import app.bible2.TaggedViewModel
import app.model.RecordDraft
import net.fennelia.fennelia.R

class TaggedVersesFragment : Fragment() {

    lateinit var viewModel: TaggedViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var deleteImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(TaggedViewModel::class.java)

        // The CATEGORY argument must be present, because a missing one makes this cast to a
        // non-null String throw.
        val category = arguments?.getSerializable("CATEGORY") as String
        val bible: BibleDatabase = viewModel.bibleDatabase
        val taggedVerses: MutableList<RecordDraft> = ArrayList()
        // An empty category skips the query, so the view model gets an empty list and the screen
        // shows no rows.
        if (category.isNotEmpty()) {
            try {
                val db = SQLiteDatabase.openDatabase(bible.settings.getVerseDatabase().path, null, SQLiteDatabase.OPEN_READWRITE)
                // Doubling each single quote keeps the tag inside the SQL string literal; a tag of
                // God's love becomes 'God''s love'.
                val sql = "SELECT rowid,* FROM [Tags] WHERE Tag = '" + category.replace("'", "''") + "' ORDER BY Book,Chapter,Verse"
                val cursor = db.rawQuery(sql, null)
                while (cursor.moveToNext()) {
                    val book = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                    val chapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                    val verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                    val tag = cursor.getString(cursor.getColumnIndexOrThrow("Tag"))
                    val record = RecordDraft()
                    record.setFileInfo(bible.settings.currentBible)
                    val bookKey = bible.getBookName(book)
                    // The title joins bible name, book key, chapter and verse with dots; bible N,
                    // key K, chapter 3, verse 16 gives N.K.3.16.
                    record.setTitle(bible.settings.currentBible.name + "." + bookKey + "." + chapter + "." + verse)
                    val bookName = bible.getBookName2(book)
                    record.setPath("$bookName $chapter:$verse (${bible.settings.currentBible.name})")
                    // The summary is the verse text looked up by "key chapter:verse" and then
                    // passed through styleTags, and onBindViewHolder renders it as HTML.
                    record.summary = bible.styleTags(BibleDatabase.getVerseText(bible, "$bookKey $chapter:$verse"))
                    // The raw coordinates and tag of the Tags row travel with the record, separate
                    // from the display strings.
                    val values = ContentValues()
                    values.put("book", book)
                    values.put("chapter", chapter)
                    values.put("verse", verse)
                    values.put("tag", tag)
                    record.values = values
                    taggedVerses.add(record)
                }

                cursor.close()
                db.close()
            } catch (sqlExc: SQLiteException) {
                sqlExc.printStackTrace()
            } catch (runtimeExc: java.lang.RuntimeException) {
                runtimeExc.printStackTrace()
            }
        }

        // toMutableList returns a new ArrayList, so the cast holds and the view model gets a copy
        // of the list built here.
        viewModel.taggedVerses = taggedVerses.toMutableList() as ArrayList<RecordDraft>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tagged, container, false)

        val captionTextView = view.findViewById(R.id.tagged_textview) as TextView
        deleteImageView = view.findViewById(R.id.tagged_delete_imageview)
        recyclerView = view.findViewById(R.id.tagged_recyclerview)
        val context = requireContext()
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        deleteImageView.setOnClickListener(
            ActionClickListener(
                this,
                7
            )
        )
        setupAdapter()
    }

    /**
     * Reads the view model's list when called, so calling it again rebuilds the adapter from
     * whatever list is stored at that time.
     */
    fun setupAdapter() {
        val taggedVerses = viewModel.taggedVerses
        recyclerView.adapter = TaggedAdapter(taggedVerses)
    }

    private inner class TaggedAdapter(var records: List<RecordDraft>) :
        RecyclerView.Adapter<TaggedViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaggedViewHolder {
            val view = layoutInflater.inflate(R.layout.listitem_tagged, parent, false)
            return TaggedViewHolder(view)
        }

        override fun onBindViewHolder(holder: TaggedViewHolder, position: Int) {
            val record = records[position]
            holder.record = record

            holder.titleTextView.text = record.getPath()

            if (record.summary.isBlank()) {
                if (record.fileInfo.strongs) {
                    holder.detailsTextView.text = Html.fromHtml(
                        record.summary, Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    holder.detailsTextView.text = ""
                }
            } else {
                holder.detailsTextView.text = Html.fromHtml(
                    record.summary, Html.FROM_HTML_MODE_COMPACT
                )
            }
            // The highlight comes only from the view model, so a recycled row whose position no
            // longer matches is cleared; a position of -1 matches no row.
            holder.itemView.isSelected = (viewModel.selectedPosition == position)
        }

        override fun getItemCount(): Int = records.size
    }

    private inner class TaggedViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        internal val titleTextView: TextView = view.findViewById(R.id.tagged_title_textview)
        internal val detailsTextView: TextView = view.findViewById(R.id.tagged_details_textview)
        internal lateinit var record: RecordDraft

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val oldPosition = viewModel.selectedPosition
            if (oldPosition > -1) {
                val oldHolder = recyclerView.findViewHolderForAdapterPosition(oldPosition)
                oldHolder?.itemView?.isSelected = false
                // The old row may be off screen and have no holder, so it is also rebound, and
                // onBindViewHolder then clears its highlight.
                recyclerView.adapter?.notifyItemChanged(oldPosition)
            }
            val newHolder = recyclerView.findViewHolderForAdapterPosition(bindingAdapterPosition)
            if (newHolder != null) {
                newHolder.itemView.isSelected = true
            } else {
                // Without a visible holder for the tapped row, the tap changes nothing, and the
                // earlier selection is already cleared.
                return
            }
            viewModel.selectedRecord = record
            viewModel.selectedPosition = bindingAdapterPosition
            // A second tap on the selected verse returns it to the caller
            if (oldPosition == bindingAdapterPosition) {
                val fm = requireActivity().supportFragmentManager
                // bundleOf accepts only types a Bundle can hold, so RecordDraft must be
                // Serializable or Parcelable or this call throws.
                val bundle = bundleOf("record" to record)
                fm.setFragmentResult(TAGGED_RESULT_KEY, bundle)
                val transaction = fm.beginTransaction()
                transaction.setReorderingAllowed(true)
                transaction.remove(this@TaggedVersesFragment)
                transaction.setPrimaryNavigationFragment(fm.fragments[0])
                // That is the main screen, hidden when this list opened: it shows again.
                transaction.show(fm.fragments[0])
                transaction.commit()
                // Runs the removal at once rather than later, so this fragment is already gone
                // when the click handler returns.
                fm.executePendingTransactions()
            }
        }
    }

    companion object {
        const val TAGGED_RESULT_KEY = "TAGGED_RESULT_KEY"
    }
}
