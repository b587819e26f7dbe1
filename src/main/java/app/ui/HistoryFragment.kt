/*
 * Shows the history list of one mode. onCreate reads the mode index from the TYPE argument, and
 * onCreateView sets up a vertical RecyclerView with dividers. onViewCreated then uses the index to
 * choose the title and the matching history list from GlobalsViewModel's globals before attaching
 * a HistoryAdapter. Each row shows a record's path and its summary as HTML. Tapping a row
 * publishes that record as a fragment result under HISTORY_RESULT_KEY, removes this fragment,
 * shows the manager's first fragment and pops the back stack.
 */
package app.ui

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible2.GlobalsViewModel
import app.model.RecordDraft
import modes.BibleModes
import net.fennelia.fennelia.R

class HistoryFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var textView: TextView
    /**
     * Index into BibleModes.values(8), read from arguments in onCreate; it must be set before
     * onViewCreated indexes with it.
     */
    var type = 0
    lateinit var viewModel: GlobalsViewModel

    /**
     * Binds rows of the list handed over in onViewCreated; getItemCount is its size, so an empty
     * list (ordinals 0 and 7) shows no rows.
     */
    inner class HistoryAdapter(records: List<RecordDraft>) :
        RecyclerView.Adapter<HistoryViewHolder>() {
        var records: List<RecordDraft>

        init {
            this.records = records
        }

        override fun onBindViewHolder(historyViewHolder: HistoryViewHolder, position: Int) {
            // The holder keeps the record so its click handler can send it back without looking it
            // up by position.
            var currentRecord: RecordDraft = records.get(position)
            historyViewHolder.currentRecord = currentRecord
            historyViewHolder.titleTextView.setText(currentRecord.path)
            // As in the search results, a blank summary is parsed as HTML only when its file has
            // Strong's numbers.
            if (currentRecord.summary.isBlank()) {
                if (currentRecord.fileInfo.strongs) {

                    historyViewHolder.detailsTextView.setText(
                        Html.fromHtml(
                            currentRecord.summary,
                            Html.FROM_HTML_MODE_COMPACT
                        )
                    )
                } else {
                    historyViewHolder.detailsTextView.setText("")
                }
            } else {

                // A non-blank summary is parsed as compact HTML whatever its file's strongs flag.
                historyViewHolder.detailsTextView.setText(
                    Html.fromHtml(
                        currentRecord.summary,
                        Html.FROM_HTML_MODE_COMPACT
                    )
                )
            }
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int,
        ): HistoryViewHolder {
            // Uses the fragment's layoutInflater, reachable because the adapter is an inner class;
            // attachToRoot is false because the RecyclerView adds the row itself.
            return HistoryViewHolder(
                layoutInflater.inflate(
                    R.layout.listitem_history,
                    viewGroup,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return records.size
        }
    }

    inner class HistoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set in onBindViewHolder; a holder is bound before its row appears, so a click finds it
         * initialised.
         */
        lateinit var currentRecord: RecordDraft
        val detailsTextView: TextView
        val titleTextView: TextView

        init {
            titleTextView = itemView.findViewById<TextView>(R.id.history_title_textview)
            detailsTextView = itemView.findViewById<TextView>(R.id.history_details_textview)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val manager: FragmentManager = requireActivity().supportFragmentManager
            // Builds a one-entry bundle keyed record; requireNoNulls passes only because slot 0 is
            // filled on the next line.
            val pairArr: Array<Pair<String, RecordDraft>?> =
                arrayOfNulls<Pair<String, RecordDraft>>(1)
            pairArr[0] = Pair<String, RecordDraft>("record", currentRecord)
            // The result is set before the fragment is removed, so the manager holds it for the
            // listener on HISTORY_RESULT_KEY.
            manager.setFragmentResult("HISTORY_RESULT_KEY", bundleOf(*pairArr.requireNoNulls()))
            val transaction = manager.beginTransaction()
            transaction.setReorderingAllowed(true)
            transaction.remove(this@HistoryFragment)
            // Shows the fragment at index 0 of the manager's list; an empty list would throw here.
            transaction.show(manager.fragments.get(0))
            transaction.commit()
            // Pops the back stack asynchronously, queued after the transaction just committed.
            manager.popBackStack()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        viewModel = ViewModelProvider(this).get(GlobalsViewModel::class.java)
        // A missing TYPE argument gives null, and the cast to Int then throws, so callers must use
        // newInstance or set TYPE themselves.
        type = arguments?.getSerializable("TYPE") as Int
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ): View {
        // attachToRoot is false; the fragment manager adds the returned view to its container.
        val view: View = layoutInflater.inflate(R.layout.fragment_history, viewGroup, false)
        textView = view.findViewById<TextView>(R.id.history_textview)
        recyclerView = view.findViewById<RecyclerView>(R.id.history_recyclerview)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL
            )
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // type holds an index into the mode values; its ordinal picks the title and the list
        when (BibleModes.ordinal(BibleModes.values(8)[type])) {
            0 -> {
                textView.setText("")
            }
            1 -> {

                textView.setText(requireContext().getString(R.string.BIBLE_HISTORY))
            }
            2 -> {

                textView.setText(requireContext().getString(R.string.COMMENTARY_HISTORY))
            }
            3 -> {

                textView.setText(requireContext().getString(R.string.DICTIONARY_HISTORY))
            }
            4 -> {

                textView.setText(requireContext().getString(R.string.LEXICON_HISTORY))
            }
            5 -> {

                textView.setText(requireContext().getString(R.string.REFERENCE_BOOK_HISTORY))
            }
            6 -> {

                textView.setText(requireContext().getString(R.string.DEVOTIONAL_HISTORY))
            }
            7 -> {
                textView.setText("")
            }
        }
        val records: List<RecordDraft>
        val globalsViewModel: GlobalsViewModel = viewModel
        // Ordinals 0 and 7 get an empty list; the else branch throws NoWhenBranchMatchedException
        // for any ordinal outside 0 to 7.
        when (BibleModes.ordinal(BibleModes.values(8)[type])) {
            0, 7 -> {
                records = emptyList()
            }
            1 -> records = globalsViewModel.globals.bibleHistory
            2 -> records = globalsViewModel.globals.commentaryHistory
            3 -> records = globalsViewModel.globals.dictionaryHistory
            4 -> records = globalsViewModel.globals.lexiconHistory
            5 -> records = globalsViewModel.globals.referenceBookHistory
            6 -> records = globalsViewModel.globals.devotionalHistory
            else -> throw NoWhenBranchMatchedException()
        }
        recyclerView.setAdapter(HistoryAdapter(records))
    }

    companion object {

        /**
         * A getter, so every access builds a new fragment with TYPE set to BibleModes.ordinal(2).
         */
        val newInstance: HistoryFragment
            get() {
                val bundle: Bundle = Bundle()
                bundle.putSerializable("TYPE", BibleModes.ordinal(2))
                val historyFragment = HistoryFragment()
                historyFragment.arguments = bundle
                return historyFragment
            }
    }
}
