package app.ui

import android.content.ContentValues
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import app.bible2.SearchViewModel
import app.model.RecordDraft
import modes.BibleModes
import modes.BibleModes.*
import com.google.android.material.textfield.TextInputEditText
import net.fennelia.fennelia.R

@Suppress("FragmentConstructor", "NAME_SHADOWING")
class SearchFragment : Fragment() {

    lateinit var viewModel: SearchViewModel

    // The kind (1 Bible ... 6 devotional), match type (1 all, 2 any, 3 phrase) and range (1 Bible,
    // 2 OT, 3 NT, 4 book) are held counted from 1, as search() takes them; the settings hold them
    // counted from 0.
    @JvmField
    var mType: Int = 0
    var mSettings : ContentValues = ContentValues()

    @JvmField
    var mTerms = ""                     // search terms requested
    @JvmField
    var mMatch = MATCH_ALL              // all these words, any of these words, or the exact phrase
    @JvmField
    var mRange = SearchRange.BIBLE      // bible, old testament, new testament or current book
    @JvmField
    var mBookName = ""                  // current book if "CURRENT BOOK" chosen
    @JvmField
    var mCase   = false                 // case sensitive search?
    @JvmField
    var mPartial= false                 // partial word search?

    lateinit var mTitle: TextView
    lateinit var mTerms_edt: TextInputEditText
    lateinit var mSearch_type: RadioGroup
    lateinit var mSearch_range: RadioGroup
    lateinit var mBook_btn: RadioButton
    lateinit var mCase_sw: SwitchCompat
    lateinit var mPartial_sw: SwitchCompat
    lateinit var mSearch_results: TextView
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is given this fragment, so the view model is scoped to the fragment.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)

        //process arguments
        mType = arguments?.getSerializable("TYPE") as Int
        // Both arguments are required. If either is missing, the cast throws, because a null is
        // cast to a non-null type.
        mSettings = arguments?.getParcelable<ContentValues>("SETTINGS") as ContentValues
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_search, container, false)

        mTitle = v.findViewById(R.id.search_textview)
        mTerms_edt = v.findViewById(R.id.search_terms_edittext)
        mSearch_type = v.findViewById(R.id.search_type_group) //show all, any, or phrase
        mSearch_range = v.findViewById(R.id.search_range_group) //show bible, ot, nt, or book
        mBook_btn = v.findViewById(R.id.search_book_button)    //current book
        mCase_sw = v.findViewById(R.id.search_case_switch)    //case sensitive?
        mPartial_sw = v.findViewById(R.id.search_partial_switch) //partial matches?
        mSearch_results = v.findViewById(R.id.search_results_textview)
        recyclerView = v.findViewById(R.id.search_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // mType is a BibleModes ordinal. A value outside the enum's range throws here.
        when(BibleModes.values()[mType]) {
            DICTIONARY -> mTitle.run{ text = requireContext().getString(R.string.DICTIONARY_SEARCH)}
            EBOOK      -> mTitle.run{ text = requireContext().getString(R.string.REFERENCE_BOOK_SEARCH)}
            COMMENTARY -> mTitle.run{ text = requireContext().getString(R.string.COMMENTARY_SEARCH)}
            EVENT      -> mTitle.run{ text = requireContext().getString(R.string.DEVOTIONAL_SEARCH)}
            LEXICON -> mTitle.run{ text = requireContext().getString(R.string.LEXICON_SEARCH)}
            VERSION  -> mTitle.run{ text = requireContext().getString(R.string.BIBLE_SEARCH)}
            // DEFAULT and READING have no search of their own, so the title is left blank.
            DEFAULT,
            READING  -> mTitle.run{ text = "" }
        }

        if (mSettings.containsKey("terms")) {
            // Without a saved "terms", mTerms keeps its existing value and only the field is
            // cleared.
            mTerms = mSettings.getAsString("terms").also{ mTerms_edt.setText(it) }
        } else
        {
            mTerms_edt.setText("")
        }

        //set the match mode
        if (mSettings.containsKey("type")) {
            // "type" holds a match type ordinal, the same value onClick writes from mMatch.
            // An unknown ordinal throws.
            mMatch = BibleModes.values(3)[mSettings.getAsInteger("type")]
        } else {
            mMatch = MATCH_ALL
        }
        when (mMatch) {
            MATCH_ALL   -> mSearch_type.check(R.id.search_all_button)
            MATCH_ANY   -> mSearch_type.check(R.id.search_any_button)
            MATCH_EXACT -> mSearch_type.check(R.id.search_phrase_button)
        }
        // the range is only shown for the first three record modes
        if(mType < 3) {
            // Only the first three BibleModes ordinals show the range group. For the others,
            // mRange and mBookName keep their current values but are still returned on click.
            mSearch_range.visibility = View.VISIBLE
            //set the search range mode
            if (mSettings.containsKey("range")) {
                // "range" holds a SearchRange ordinal written by onClick. An out-of-range value
                // throws.
                mRange = BibleModes.values(4)[mSettings.getAsInteger("range")]
            } else
                mRange = SearchRange.BIBLE
            when (mRange) {
                SearchRange.BIBLE -> mSearch_range.check(R.id.search_bible_button)
                SearchRange.BIBLE_OLD_TESTAMENT -> mSearch_range.check(R.id.search_ot_button)
                SearchRange.BIBLE_NEW_TESTAMENT -> mSearch_range.check(R.id.search_nt_button)
                SearchRange.BIBLE_BOOK -> mSearch_range.check(R.id.search_book_button)
            }
            //set the search book name if required
            if (mSettings.containsKey("book")) {
                // A saved book name wins. Otherwise the name of the current book is looked up, so
                // the book button always has a label.
                mBookName = mSettings.getAsString("book")
            } else
                mBookName = viewModel.repository.getBookName(viewModel.globals.book)

            // The "current book" radio button is labelled with the book's name, not a fixed
            // caption.
            mBook_btn.text = mBookName
        } else mSearch_range.visibility = View.GONE

        //set the case sensitivity of the search
        if (mSettings.containsKey("case"))
            mCase = mSettings.getAsBoolean("case")
        else
            mCase = false
        mCase_sw.isChecked = mCase

        //set partial matches on or off
        if (mSettings.containsKey("partial"))
            mPartial = mSettings.getAsBoolean("partial")
        else
            mPartial = false
        mPartial_sw.isChecked = mPartial

        //set the search results printout
        if (mSettings.containsKey("results"))
            // Saved results text replaces the default "found" caption for the record mode.
            mSearch_results.text = mSettings.getAsString("results")
        else {
            val recordMode = BibleModes.values()[mType]
            when (recordMode) {
                DICTIONARY,
                LEXICON -> mSearch_results.text = requireContext().getString(R.string.DEFINITIONS_FOUND)
                VERSION -> mSearch_results.text = requireContext().getString(R.string.VERSES_FOUND)
                COMMENTARY -> mSearch_results.text = requireContext().getString(R.string.COMMENTS_FOUND)
                EVENT -> mSearch_results.text = requireContext().getString(R.string.DEVOTIONS_FOUND)
                EBOOK -> mSearch_results.text = requireContext().getString(R.string.CHAPTERS_FOUND)
                DEFAULT,
                READING -> mSearch_results.text = ""
            }
        }
        // Listeners are attached only after the saved state has been applied, so the check() and
        // isChecked calls above do not fire the handlers during setup.
        mTerms_edt.setOnEditorActionListener(EditorActionListener(this,view,1))
        //set match type change handler
        mSearch_type.setOnCheckedChangeListener(DisplayOrSearchChangeListener(this, 1))
        //set search range change handler
        mSearch_range.setOnCheckedChangeListener(RangeChangeListener(this))
        //handle case sensitivity check
        mCase_sw.setOnCheckedChangeListener(CheckChangeHandler(this,1))
        //handle partial match check
        mPartial_sw.setOnCheckedChangeListener(CompoundCheckListener(this,1))
        //show search results
        val items: List<RecordDraft> = when (BibleModes.values()[mType]) {
            // Each mode shows its own stored result list. EBOOK reads referenceResults, and DEFAULT
            // and READING show nothing.
            DICTIONARY -> viewModel.globals.dictionaryResults
            LEXICON
                -> viewModel.globals.lexiconResults
            VERSION
            -> viewModel.globals.bibleResults
            COMMENTARY -> viewModel.globals.commentaryResults
            EVENT -> viewModel.globals.devotionalResults
            EBOOK -> viewModel.globals.referenceResults
            DEFAULT,
            READING
-> emptyList()
        }
        recyclerView.adapter = ResultAdapter(items)
    }

    //view holder for one search result
    inner class ResultViewHolder(view: View)
        : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        /**
         * Set on every bind and read in onClick, so a click returns the record this row currently
         * shows.
         */
        lateinit var record: RecordDraft
        val titleTextView: TextView = itemView.findViewById(R.id.search_title_textview)
        val detailsTextView: TextView = itemView.findViewById(R.id.search_details_textview)

        init {
            itemView.setOnClickListener(this)
        }

       override fun onClick(v: View?) {
           // These keys and value kinds match those read in onViewCreated, so passing the settings
           // back in restores the same form.
           val settings = ContentValues().apply {
               put("terms"  ,mTerms)
               put("type"   ,BibleModes.ordinal(mMatch))
               put("range"  ,BibleModes.ordinal(mRange))
               put("book"   ,mBookName)
               put("case"   ,mCase)
               put("partial",mPartial)
               // The current results caption is saved so it can be shown again as-is.
               put("results",mSearch_results.getText().toString())
           }
            // return the chosen record and the search settings
           requireActivity().supportFragmentManager.let { fm ->
               fm.setFragmentResult("SEARCH_RESULT_KEY", bundleOf("record" to record, "settings" to settings))
               fm.beginTransaction().apply {
                   setReorderingAllowed(true)
                   remove(this@SearchFragment)
                   show(fm.fragments[0])
                   commit()
               }
               fm.popBackStack()
           }
        }
    }

    inner class ResultAdapter(var records: List<RecordDraft>)
        :
        RecyclerView.Adapter<ResultViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            val view = layoutInflater.inflate(R.layout.listitem_search, parent, false)
            return ResultViewHolder(view)
        }

        override fun getItemCount() = records.size

        override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
            val record = records[position]
            holder.apply {
                this.record = record
                titleTextView.text = this.record.path
                // A blank summary is rendered only when its file has Strong's numbers. Otherwise
                // the details line is blanked so a recycled row shows no old text.
                if (this.record.summary.isBlank()) {
                    val fileInfo = this.record.fileInfo
                    if (fileInfo.strongs)
                         detailsTextView.text = Html.fromHtml(this.record.summary,Html.FROM_HTML_MODE_COMPACT)
                    else detailsTextView.text = ""
                } else   detailsTextView.text = Html.fromHtml(this.record.summary,Html.FROM_HTML_MODE_COMPACT)
            }
        }
    }

    /** The search ranges, counted from 1 as search() takes them. */
    object SearchRange {
        const val BIBLE = 1
        const val BIBLE_OLD_TESTAMENT = 2
        const val BIBLE_NEW_TESTAMENT = 3
        const val BIBLE_BOOK = 4
    }

    /** The match types, counted from 1 as search() takes them. */
    companion object {
        const val MATCH_ALL = 1
        const val MATCH_ANY = 2
        const val MATCH_EXACT = 3
    }
}
