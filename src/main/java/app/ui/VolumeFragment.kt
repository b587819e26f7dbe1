/*
 * Shows a list of the installed volumes for one mode: the mode's ordinal comes from the fragment
 * arguments in onCreate, and onViewCreated uses it to pick a heading and a list from the view
 * model's settings. Each row shows a content icon and a selected state. The icon comes from a
 * read-only SQLite query on the volume's file, or from bibleData. The selected state is set when
 * the row's name matches the current volume in settings. A tap posts the volume name under
 * "VOLUME_RESULT_KEY", removes this fragment and shows the activity's first fragment.
 */
package app.ui

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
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
import app.bible2.VolumeViewModel
import app.model.FileHeader
import modes.BibleModes
import net.fennelia.fennelia.R

/**
 * Lists the volumes of one type. Tapping a volume hands its abbreviation back
 * as a fragment result and removes this fragment.
 */
class VolumeFragment : Fragment() {

    /**
     * Supplies settings, which hold the installed and current volumes, and bibleData, whose
     * current position decides the content icon.
     */
    private lateinit var viewModel: VolumeViewModel
    /**
     * Used directly as an index into BibleModes.values(), so 0 is the first constant; volume.type
     * below is instead one higher than that index.
     */
    private var volumeType = 0
    private lateinit var textView: TextView
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(VolumeViewModel::class.java)
        // The argument must be present and hold an Int, otherwise the cast throws here before any
        // view exists.
        volumeType = arguments?.getSerializable(VolumeType) as Int
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_volume, container, false)
        // These views are kept as fields because onViewCreated fills them after this method
        // returns.
        textView = view.findViewById(R.id.volume_textview)
        recyclerView = view.findViewById(R.id.volume_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An ordinal outside BibleModes.values() throws ArrayIndexOutOfBoundsException here;
        // DEFAULT gives an empty heading.
        textView.text = when (BibleModes.values()[volumeType]) {
            BibleModes.DEFAULT -> ""
            BibleModes.VERSION -> getString(R.string.BIBLES)
            BibleModes.COMMENTARY -> getString(R.string.COMMENTARIES)
            BibleModes.DICTIONARY -> getString(R.string.DICTIONARIES)
            BibleModes.LEXICON -> getString(R.string.LEXICONS)
            BibleModes.EBOOK -> getString(R.string.REFERENCE_BOOKS)
            BibleModes.EVENT -> getString(R.string.DEVOTIONALS)
            BibleModes.READING -> getString(R.string.READING_PLANS)
        }
        // DEFAULT yields an empty list, so the screen then shows only the heading and no rows.
        val volumes: List<FileHeader> =
            when (BibleModes.values()[volumeType]) {
                BibleModes.DEFAULT -> listOf()
                BibleModes.VERSION -> viewModel.settings.installedBibles
                BibleModes.COMMENTARY -> viewModel.settings.installedCommentaries
                BibleModes.DICTIONARY -> viewModel.settings.installedDictionaries
                BibleModes.LEXICON -> viewModel.settings.installedLexicons
                BibleModes.EBOOK -> viewModel.settings.installedReferenceBooks
                BibleModes.EVENT -> viewModel.settings.installedDevotionals
                BibleModes.READING -> viewModel.settings.installedReadingPlans
            }
        // The adapter keeps this list as taken now; later changes in settings are not reflected
        // until the view is created again.
        recyclerView.adapter = VolumeAdapter(volumes)
    }

    /**
     * Opens the volume read-only and tells whether [sql] returns at least one row.
     */
    private fun hasRows(path: String, sql: String, selectionArgs: Array<String>? = null): Boolean {
        // Every path assigns found before the return: moveToFirst on success, false when opening
        // or querying throws a RuntimeException.
        var found: Boolean
        try {
            val database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
            var cursor: Cursor? = null
            try {
                cursor = database.rawQuery(sql, selectionArgs)
                // moveToFirst is true exactly when the query produced at least one row.
                found = cursor.moveToFirst()
            } finally {
                // The inner finally closes the cursor and the database even when rawQuery throws;
                // a failure while closing is only printed and leaves found as it was.
                try {
                    cursor?.close()
                    database.close()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
        } catch (e: RuntimeException) {
            found = false
            e.printStackTrace()
        }
        return found
    }

    /**
     * The holder is its own click listener; onBindViewHolder sets volume before the row can be
     * tapped, so the lateinit field is initialised by then.
     */
    private inner class VolumeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        val abbreviationTextView: TextView = itemView.findViewById(R.id.volume_abbreviation_textview)
        val titleTextView: TextView = itemView.findViewById(R.id.volume_title_textview)
        val contentImageView: ImageView = itemView.findViewById(R.id.volume_content_imageview)

        init {
            itemView.setOnClickListener(this)
        }

        lateinit var volume: FileHeader

        override fun onClick(view: View) {
            val fragmentManager = requireActivity().supportFragmentManager
            val args = bundleOf(ABBREVIATION to volume.name)
            // The result is published before the transaction, so it is already stored when the
            // fragment is removed.
            fragmentManager.setFragmentResult("VOLUME_RESULT_KEY", args)
            with(fragmentManager.beginTransaction()) {
                // Without a back-stack entry, Back cannot bring this list back. fragments[0] is
                // whichever fragment the activity's manager lists first.
                disallowAddToBackStack()
                remove(this@VolumeFragment)
                show(fragmentManager.fragments[0])
                commit()
            }
            // Runs the committed transaction right away instead of on a later main-thread pass.
            fragmentManager.executePendingTransactions()
        }
    }

    private inner class VolumeAdapter(private val volumes: List<FileHeader>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return volumes.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.listitem_volume, parent, false)
            return VolumeViewHolder(view)
        }
        
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val volumeHolder = holder as VolumeViewHolder
            val volume = volumes[position]
            volumeHolder.volume = volume
            volumeHolder.abbreviationTextView.text = volume.name
            volumeHolder.titleTextView.text = volume.title
            // The icon shows whether the volume has content for the current position
            val hasContent =
                when (BibleModes.values()[volume.type - 1]) {
                    BibleModes.DEFAULT -> false
                    BibleModes.VERSION -> {
                        val current = viewModel.bibleData.current
                        hasRows(volume.path,
                            "SELECT Scripture FROM [Bible] WHERE Book = ${current.book}" +
                                " AND Chapter = ${current.chapter} AND Verse = ${current.verse}")
                    }
                    BibleModes.COMMENTARY -> {
                        val current = viewModel.bibleData.current
                        // The commentary mode is reduced to 0, 1 or 2, which checks the book,
                        // chapter or verse table. Any other value throws.
                        when (BibleModes.ordinal(viewModel.settings.commentaryMode)) {
                            0 -> hasRows(volume.path,
                                "SELECT rowid FROM [BookCommentary] WHERE Book = ${current.book} LIMIT 1")
                            1 -> hasRows(volume.path,
                                "SELECT rowid FROM [ChapterCommentary] WHERE Book = ${current.book}" +
                                    " AND Chapter = ${current.chapter} LIMIT 1")
                            // The four unioned queries cover these cases: an entry within one
                            // chapter spanning the verse; a multi-chapter entry starting in this
                            // chapter at or before the verse; one ending in this chapter at or
                            // after it; and one whose chapters strictly enclose this chapter. For
                            // an entry from 3:10 to 5:2, position 3:12 matches the second query
                            // and 4:1 the fourth.
                            2 -> hasRows(volume.path,
                                "SELECT rowid FROM [VerseCommentary] WHERE Book = ${current.book}" +
                                    " AND ChapterBegin = ${current.chapter} AND ChapterEnd = ${current.chapter}" +
                                    " AND VerseBegin <= ${current.verse} AND VerseEnd >= ${current.verse}" +
                                    " UNION SELECT rowid FROM [VerseCommentary] WHERE Book = ${current.book}" +
                                    " AND ChapterBegin = ${current.chapter} AND VerseBegin <= ${current.verse}" +
                                    " AND ChapterBegin <> ChapterEnd UNION SELECT rowid FROM [VerseCommentary] WHERE Book = ${current.book}" +
                                    " AND ChapterEnd = ${current.chapter} AND VerseEnd >= ${current.verse}" +
                                    " AND ChapterBegin <> ChapterEnd UNION SELECT rowid FROM [VerseCommentary] WHERE Book = ${current.book}" +
                                    " AND ChapterBegin < ${current.chapter} AND ChapterEnd > ${current.chapter}")
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                    BibleModes.DICTIONARY -> {
                        val bibleData = viewModel.bibleData
                        bibleData.hasTopic(bibleData.current.topic, volume)
                    }
                    BibleModes.LEXICON -> {
                        val strongs = viewModel.bibleData.current.strongs
                        // An empty Strong's value skips opening the file. Otherwise it is bound as
                        // a LIKE pattern, so SQLite's default LIKE compares ASCII letters
                        // case-insensitively, and any % or _ acts as a wildcard.
                        if (strongs.isEmpty()) false
                        else hasRows(volume.path,
                            "SELECT rowid FROM [Lexicon] WHERE Topic LIKE ?", arrayOf(strongs))
                    }
                    // Reference books never show the icon, while devotionals and reading plans
                    // always do, without querying the file.
                    BibleModes.EBOOK -> false
                    BibleModes.EVENT -> true
                    BibleModes.READING -> true
                }
            // GONE rather than INVISIBLE, so rows without content do not reserve the icon's space.
            volumeHolder.contentImageView.visibility = if (hasContent) View.VISIBLE else View.GONE
            // A row is selected when its name has the same characters as the current volume of its
            // mode. Reading plans are never selected, because settings are not consulted for them.
            volumeHolder.itemView.isSelected = when(BibleModes.values()[volume.type - 1]) {
                BibleModes.DEFAULT -> false
                BibleModes.VERSION -> viewModel.settings.currentBible.name.contentEquals(volume.name)
                BibleModes.COMMENTARY -> viewModel.settings.currentCommentary.name.contentEquals(volume.name)
                BibleModes.DICTIONARY -> viewModel.settings.currentDictionary.name.contentEquals(volume.name)
                BibleModes.LEXICON -> viewModel.settings.currentLexicon.name.contentEquals(volume.name)
                BibleModes.EBOOK -> viewModel.settings.currentReferenceBook.name.contentEquals(volume.name)
                BibleModes.EVENT -> viewModel.settings.currentDevotional.name.contentEquals(volume.name)
                BibleModes.READING -> false
            }
        }
    }
}
/**
 * Argument key holding the ordinal of the volume type to list
 */

private const val VolumeType = "TYPE"
/**
 * Key of the result bundle; its value is the tapped volume's name.
 */
private const val ABBREVIATION = "abbreviation"
