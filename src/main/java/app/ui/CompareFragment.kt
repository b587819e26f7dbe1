package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.n_2
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible2.CompareViewModel
import app.model.FileHeader
import events.FragmentBus
import net.fennelia.fennelia.R
import util.BibleModes

class CompareFragment : n_2() {
    private lateinit var viewModel: CompareViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var textView: TextView
    private var volumeType = 0
    private var compareMode = true
    private val helperLazy = lazy { androidx.recyclerview.widget.q_2(CompareItemCallback(this)) }

    override fun C(savedInstanceState: Bundle?) {
        super.C(savedInstanceState)
        viewModel = ViewModelProvider(this).get(CompareViewModel::class.java)
        this.volumeType = k?.getSerializable("TYPE") as Int
        this.compareMode = k?.getSerializable("COMPARE") as Boolean
        try {
            // Branches on the ordinal of the stored volume type
            when (BibleModes.ordinalOf(androidx.appcompat.widget.b0_2.d()[volumeType])) {
                1 -> {
                    viewModel.availableVolumes = viewModel.settings.recentNotes
                    if (!compareMode) viewModel.parallelVolumes = viewModel.settings.verseHistory
                    else viewModel.compareVolumes = viewModel.settings.verseRanges
                }

                4 -> {
                    viewModel.availableVolumes = viewModel.settings.indexEntries
                    viewModel.compareVolumes = viewModel.settings.verseSelections
                }

                else -> viewModel.availableVolumes = ArrayList()
            }
            val volumes = viewModel.availableVolumes
            if (volumes.isNotEmpty()) {
                var i = 0
                if (compareMode) {
                    val entries = viewModel.compareVolumes
                    if (entries.isNotEmpty()) {
                        // Moves each saved volume to the front in saved order: for saved [B, D]
                        // and available [A, B, C, D], the result is [B, D, A, C]. Removing first
                        // keeps a volume from appearing twice; a saved volume that is not in the
                        // list is still inserted.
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

    override fun D(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_compare, container, false)

        textView = view.findViewById(R.id.compare_textview)
        recyclerView = view.findViewById(R.id.compare_recyclerview)

        recyclerView.setLayoutManager(LinearLayoutManager(j()))
        recyclerView.g(androidx.recyclerview.widget.n_2(j()))
        helperLazy.value.i(recyclerView)

        return view
    }

    override fun E() {
        if (volumeType == 1) {
            viewModel.settings.apply {
                if (compareMode) {
                    verseRanges.clear()
                    // Saves the checked volumes in their displayed order. Compare mode keeps its
                    // selection in the system flag and parallel mode in the encrypted flag,
                    // matching the checkbox binding.
                    for (module in viewModel.availableVolumes) {
                        if (module.system) verseRanges.add(module)
                    }
                } else {
                    verseHistory.clear()
                    for (module in viewModel.availableVolumes) {
                        if (module.encrypted) verseHistory.add(module)
                    }
                }
            }
        } else if (volumeType == 4) {
            viewModel.settings.verseSelections.apply {
                clear()
                for (module in viewModel.availableVolumes) {
                    if (module.system) add(module)
                }
            }
        }
        if (volumeType == 1) {
            // The three settings are joined with dots, so 3, 12 and 5 give "3.12.5".
            val data = "${viewModel.settings.pageMargin}.${viewModel.settings.dividerWidth}.${viewModel.settings.scrollSpeed}"
            FragmentBus.post(this, "BIBLE_LOOKUP_NOTIFICATION", mapOf("verseId" to data))
        }
        H = true
    }

    override fun L(view: View) {
        this.textView.text = U().getString(if (compareMode) R.string.COMPARE_SETTINGS else R.string.PARALLEL_SETTINGS)
        this.recyclerView.setAdapter(VolumeAdapter(viewModel.availableVolumes))
    }

    private inner class VolumeViewHolder(view: View) : RecyclerView.b0_2(view), View.OnClickListener {
        val abbreviationView: TextView = view.findViewById(R.id.compare_abbreviation_textview)
        val titleView: TextView = view.findViewById(R.id.compare_title_textview)
        val includeCheckBox: CheckBox = view.findViewById(R.id.compare_include_checkbox)
        lateinit var volume: FileHeader

        init {
            view.setOnClickListener(this)
            includeCheckBox.setOnCheckedChangeListener { _, enabled ->
                if (compareMode) volume.system = enabled
                else volume.encrypted = enabled
            }
        }

        override fun onClick(v: View) {
            val oldSelected = viewModel.selectedIndex
            // Tapping the already selected row does nothing.
            if (oldSelected == e()) return
            if (oldSelected > -1) { // Unselect
                recyclerView.G(oldSelected)?.f?.isSelected = false
                // Rebinding the old row clears its highlight if its view was offscreen and G()
                // returned null.
                recyclerView.adapter?.i(oldSelected)
            }
            // If the tapped row has no holder, selectedIndex keeps its old value.
            val holder = recyclerView.G(e()) ?: return
            holder.f.isSelected = true // Select
            viewModel.selectedIndex = e()
        }
    }

    private inner class VolumeAdapter(private val volumes: List<FileHeader>) : RecyclerView.e_2() {
        override fun n(parent: ViewGroup, viewType: Int): VolumeViewHolder {
            return VolumeViewHolder(this@CompareFragment.n().inflate(R.layout.listitem_compare, parent, false))
        }

        override fun m(holder: RecyclerView.b0_2, position: Int) {
            (holder as VolumeViewHolder).apply {
                // The volume must be assigned before isChecked is set, because setting it fires
                // the checkbox listener, which writes the flag into the bound volume.
                volume = volumes[position]
                includeCheckBox.isChecked = if (compareMode) volume.system else volume.encrypted
                abbreviationView.text = volume.name
                titleView.text = volume.mimeType
                f.isSelected = viewModel.selectedIndex == position
            }
        }

        override fun e(): Int {
            return volumes.size
        }
    }

    companion object {
        fun newInstance(volumeType: Int, isCompareMode: Boolean): CompareFragment {
            val bundle = Bundle()
            // 0 stands for a missing volume type
            if (volumeType == 0) throw NullPointerException()
            // The stored type is one less than the argument, so a caller's 2 is read back in C()
            // and E() as 1.
            bundle.putSerializable("TYPE", volumeType - 1)
            bundle.putSerializable("COMPARE", isCompareMode)
            return CompareFragment().apply {
                Y(bundle)
            }
        }
    }
}
