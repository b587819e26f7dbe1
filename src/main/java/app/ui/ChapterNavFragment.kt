/*
 * Shows one book's navigation screen: a title and a tab bar over a single RecyclerView whose
 * layout and adapter are swapped by tab. The book id is read from the fragment arguments in
 * onCreate, and the views are bound in onCreateView before onViewCreated fills the title and the
 * first list. Tab 1 lists headings from the view model's repository, while any other tab shows a
 * five-column grid of chapter numbers. Tapping an item posts a fragment result on the activity's
 * fragment manager, and the selected tab is carried across recreation in the saved state bundle.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible2.ChapterNavViewModel
import app.model.Layout
import com.google.android.material.tabs.TabLayout
import net.fennelia.fennelia.R

class ChapterNavFragment: Fragment() {

    companion object {
        const val DEFAULT_TAB = 0
    }

    private lateinit var viewModel: ChapterNavViewModel

    private lateinit var textView: TextView
    private lateinit var backImageView: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var tabLayout: TabLayout

    private var bookId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ChapterNavViewModel::class.java)
        // The "BOOKID" argument must be present and hold an Int, because the non-null cast fails
        // otherwise; every adapter and repository call reads this value.
        bookId = arguments?.getSerializable("BOOKID") as Int
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textView.text = viewModel.repository.getBookName(bookId)  //Set the title text
        backImageView.setOnClickListener(BackClickListener(this, 2))
        // This runs before onViewStateRestored, so the grid for the default tab is built first and
        // a restored tab then replaces it through the tab listener.
        updateRecyclerView()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Selecting a different saved tab fires onTabSelected, which rebuilds the list to match.
        savedInstanceState?.let { tabLayout.selectTab(tabLayout.getTabAt(it.getInt("selectedTab")), true) }
    }

    private fun updateRecyclerView() {
        // Only position 1 picks the heading list; 0, and -1 when no tab is selected, fall through
        // to the chapter grid.
        if (tabLayout.selectedTabPosition == 1) {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = PericopeAdapter(viewModel.repository.getHeadings(bookId, 0))
        }
        else {
            recyclerView.layoutManager = GridLayoutManager(context, 5)
            recyclerView.adapter = ChapterAdapter()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_chapternav, container, false)

        textView = rootView.findViewById<TextView>(R.id.chapternav_textview)
        backImageView = rootView.findViewById<ImageView>(R.id.chapternav_imageview)
        recyclerView = rootView.findViewById(R.id.chapternav_recyclerview)
        // Replaced by updateRecyclerView once onViewCreated runs.
        recyclerView.layoutManager = GridLayoutManager(context, 5)

        tabLayout = rootView.findViewById(R.id.chapternav_tablayout)
        // Only tabs 0 and 1 trigger a rebuild; any other position keeps the current list.
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when(tab.position) {
                    0, 1 -> {
                        updateRecyclerView()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back under the same key in onViewStateRestored.
        outState.putInt("selectedTab", tabLayout.selectedTabPosition)

        super.onSaveInstanceState(outState)
    }

    private inner class ChapterButtonHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        val navigatorButton: Button = view.findViewById(R.id.navigator_button)
        /**
         * Set on every bind, so a recycled holder reports the chapter it currently shows.
         */
        var chapter: Int = 0

        init { view.setOnClickListener(this) }

        /**
         * The chapter sent is 1-based, as assigned in onBindViewHolder.
         */
        override fun onClick(view: View) {
            // Any fragment within this activity can listen for the chosen chapter
            requireActivity().supportFragmentManager.setFragmentResult(
                "CHAPTERNAV_RESULT_KEY",
                bundleOf("bookId" to bookId, "chapter" to chapter)
            )
        }
    }

    private inner class ChapterAdapter: RecyclerView.Adapter<ChapterButtonHolder>() {

        override fun getItemCount(): Int {
            return viewModel.repository.getChapterCount(bookId)
        }

        override fun onBindViewHolder(holder: ChapterButtonHolder, position: Int) {
            // Positions are 0-based and chapters 1-based: position 4 becomes chapter 5 with the
            // label "5".
            holder.chapter = position + 1
            holder.navigatorButton.text = (position + 1).toString()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterButtonHolder {
            return ChapterButtonHolder(layoutInflater.inflate(R.layout.button_navigator, parent, false))
        }
    }

    /**
     * The list is fetched anew each time tab 1 builds this adapter; the adapter never changes it
     * afterwards.
     */
    private inner class PericopeAdapter(private val pericopes: List<Layout>): RecyclerView.Adapter<PericopeHolder>() {

        override fun getItemCount(): Int {
            return pericopes.size
        }
        override fun onBindViewHolder(holder: PericopeHolder, position: Int) {
            val pericope = pericopes[position]
            holder.pericope = pericope
            holder.titleView.text = pericope.title
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PericopeHolder {
            return PericopeHolder(layoutInflater.inflate(R.layout.listitem_pericope, parent, false))
        }
    }

    private inner class PericopeHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        val titleView: TextView = view.findViewById(R.id.pericope_title_textview)
        /**
         * Assigned in onBindViewHolder before the item is shown, so onClick can read it.
         */
        lateinit var pericope: Layout

        init {
            view.setOnClickListener(this)
        }

        /**
         * The pericope's book, chapter and verse are sent as the book id, chapter and verse.
         */
        override fun onClick(view: View) {
            // Any fragment within this activity can listen for the chosen verse
            requireActivity().supportFragmentManager.setFragmentResult(
                "VERSENAV_RESULT_KEY",
                bundleOf(
                    "bookId" to pericope.book,
                    "chapter" to pericope.chapter,
                    "verse" to pericope.verse,
                )
            )
        }
    }
}
