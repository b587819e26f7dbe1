/*
 * Shows the installed volumes of one type as a checkable list so the user can choose which ones to
 * compare or show in parallel, and saves that choice when the screen pauses. onCreate reads the
 * type and mode from the arguments and loads the available volumes and the saved selection from
 * the view model's settings. It then moves the saved selection to the front of the list. The
 * adapter is handed that same availableVolumes list, so onPause walks the rows in the order they
 * are displayed. onPause rebuilds the settings selection from each volume's flag and writes it to
 * shared preferences, and for type 1 it also posts the current verse to the parent fragment
 * manager.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible2.CompareViewModel
import app.model.FileHeader
import net.fennelia.fennelia.R
import modes.BibleModes

class CompareFragment : Fragment() {
    /**
     * Obtained from ViewModelProvider(this), so it is scoped to this fragment and kept across
     * configuration changes, together with its selectedIndex and volume lists.
     */
    lateinit var viewModel: CompareViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var textView: TextView
    /**
     * Holds the argument already reduced by one in newInstance; onPause tests it directly against
     * 1 and 4.
     */
    private var volumeType = 0
    /**
     * True selects the compare flags and lists, false the parallel ones, both when binding
     * checkboxes and when saving.
     */
    @JvmField var compareMode = true
    /**
     * Lazy, so one ItemTouchHelper is built on first view creation and reattached to each new
     * RecyclerView if the view is recreated.
     */
    private val helperLazy = lazy { ItemTouchHelper(VolumeDragCallback(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(CompareViewModel::class.java)
        // Both casts expect the arguments that newInstance always puts.
        this.volumeType = arguments?.getSerializable("TYPE") as Int
        this.compareMode = arguments?.getSerializable("COMPARE") as Boolean
        try {
            // Branches on the ordinal of the stored volume type
            when (BibleModes.ordinalOf(BibleModes.values(8)[volumeType])) {
                1 -> {
                    // Case 1 loads the installed bibles, then only the selection that matches the
                    // current mode.
                    viewModel.availableVolumes = viewModel.settings.installedBibles
                    if (!compareMode) viewModel.parallelVolumes = viewModel.settings.parallelBibles
                    else viewModel.compareVolumes = viewModel.settings.compareBibles
                }

                // This case has only a compare selection and loads it whatever compareMode is.
                4 -> {
                    viewModel.availableVolumes = viewModel.settings.installedLexicons
                    viewModel.compareVolumes = viewModel.settings.compareLexicons
                }

                else -> viewModel.availableVolumes = ArrayList()
            }
            val volumes = viewModel.availableVolumes
            // Moves the saved selection to the front in saved order. For example, available
            // [A,B,C,D] with saved [C,A]: C is removed and inserted at 0, giving [C,A,B,D]; A is
            // then removed and inserted at 1, giving the same list. A saved entry that remove()
            // cannot find is still inserted.
            if (volumes.isNotEmpty()) {
                var i = 0
                if (compareMode) {
                    val entries = viewModel.compareVolumes
                    if (entries.isNotEmpty()) {
                        for (module in viewModel.compareVolumes) {
                            viewModel.availableVolumes.remove(module)
                            viewModel.availableVolumes.add(i++, module)
                        }
                    }
                } else {
                    val parallelVolumes = viewModel.parallelVolumes
                    if (parallelVolumes.isNotEmpty()) for (volume in parallelVolumes) {
                        viewModel.availableVolumes.remove(volume)
                        viewModel.availableVolumes.add(i++, volume)
                    }
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_compare, container, false)

        textView = view.findViewById(R.id.compare_textview)
        recyclerView = view.findViewById(R.id.compare_recyclerview)

        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // Attaches the drag callback to the list.
        helperLazy.value.attachToRecyclerView(recyclerView)

        return view
    }

    /**
     * Runs each time the fragment leaves the foreground, so the selection is stored before the
     * user navigates away.
     */
    override fun onPause() {
        super.onPause()
        if (volumeType == 1) {
            viewModel.settings.apply {
                if (compareMode) {
                    compareBibles.clear()
                    // Saves the checked volumes in their displayed order. Compare mode keeps its
                    // selection in the compared flag and parallel mode in the parallel flag,
                    // matching the checkbox binding.
                    for (module in viewModel.availableVolumes) {
                        if (module.compared) compareBibles.add(module)
                    }
                } else {
                    parallelBibles.clear()
                    for (module in viewModel.availableVolumes) {
                        if (module.parallel) parallelBibles.add(module)
                    }
                }
            }
        } else if (volumeType == 4) {
            viewModel.settings.compareLexicons.apply {
                clear()
                for (module in viewModel.availableVolumes) {
                    if (module.compared) add(module)
                }
            }
        }
        if (volumeType == 1 || volumeType == 4) {
            // The ticked volumes are saved under the keys the start reads; none ticked removes the key.
            val key = if (volumeType == 4) "compareLexicons" else if (compareMode) "compareBibles" else "parallelBibles"
            val saved = if (volumeType == 4) viewModel.settings.compareLexicons
                else if (compareMode) viewModel.settings.compareBibles else viewModel.settings.parallelBibles
            // Names are joined with "~", so ticked A and B are stored as "A~B"; apply() writes
            // asynchronously.
            requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().apply {
                if (saved.isEmpty()) remove(key) else putString(key, saved.joinToString("~") { it.name })
            }.apply()
        }
        if (volumeType == 1) {
            // Builds the id as book.chapter.verse, for example 40.5.3.
            val verseId = "${viewModel.settings.book}.${viewModel.settings.chapter}.${viewModel.settings.verse}"
            parentFragmentManager.setFragmentResult("BIBLE_LOOKUP_NOTIFICATION", bundleOf("verseId" to verseId))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.textView.text = requireContext().getString(if (compareMode) R.string.COMPARE_SETTINGS else R.string.PARALLEL_SETTINGS)
        // The adapter wraps availableVolumes itself rather than a copy made here.
        this.recyclerView.setAdapter(VolumeAdapter(viewModel.availableVolumes))
    }

    /**
     * Tracks one highlighted row at a time through viewModel.selectedIndex, which holds -1 when no
     * row is highlighted.
     */
    inner class VolumeViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val abbreviationView: TextView = view.findViewById(R.id.compare_abbreviation_textview)
        val titleView: TextView = view.findViewById(R.id.compare_title_textview)
        val includeCheckBox: CheckBox = view.findViewById(R.id.compare_include_checkbox)
        lateinit var volume: FileHeader

        init {
            view.setOnClickListener(this)
            // Attached once per holder, so the same listener serves every volume that is later
            // bound to this row.
            includeCheckBox.setOnCheckedChangeListener(CheckedChangeListener(this@CompareFragment, this, 0))
        }

        override fun onClick(v: View) {
            val oldSelected = viewModel.selectedIndex
            // A click on the already highlighted row changes nothing.
            if (oldSelected == adapterPosition) return
            if (oldSelected > -1) { // Unselect
                recyclerView.findViewHolderForAdapterPosition(oldSelected)?.itemView?.isSelected = false
                // Rebinding the old row clears its highlight if its view was offscreen and the lookup
                // returned null.
                recyclerView.adapter?.notifyItemChanged(oldSelected)
            }
            // The new index is recorded only after the clicked row's holder is found.
            val holder = recyclerView.findViewHolderForAdapterPosition(adapterPosition) ?: return
            holder.itemView.isSelected = true // Select
            viewModel.selectedIndex = adapterPosition
        }
    }

    private inner class VolumeAdapter(private val volumes: List<FileHeader>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VolumeViewHolder {
            return VolumeViewHolder(this@CompareFragment.layoutInflater.inflate(R.layout.listitem_compare, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as VolumeViewHolder).apply {
                // The holder keeps the bound volume for its listeners; the checkbox shows the flag
                // that belongs to the current mode.
                volume = volumes[position]
                includeCheckBox.isChecked = if (compareMode) volume.compared else volume.parallel
                abbreviationView.text = volume.name
                titleView.text = volume.title
                // Restores the highlight from the stored index, which is why notifyItemChanged
                // clears the old row.
                itemView.isSelected = viewModel.selectedIndex == position
            }
        }

        override fun getItemCount(): Int {
            return volumes.size
        }
    }

    companion object {
        /**
         * Throws for volumeType 0 before any fragment is built; isCompareMode is read back as
         * compareMode.
         */
        @JvmStatic
        fun newInstance(volumeType: Int, isCompareMode: Boolean): CompareFragment {
            val bundle = Bundle()
            // 0 stands for a missing volume type
            if (volumeType == 0) throw NullPointerException()
            // The stored type is one less than the argument, so a caller's 2 is read back in
            // onCreate() and onPause() as 1.
            bundle.putSerializable("TYPE", volumeType - 1)
            bundle.putSerializable("COMPARE", isCompareMode)
            return CompareFragment().apply {
                arguments = bundle
            }
        }
    }
}
