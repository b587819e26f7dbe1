/*
 * Shows a picker for one chapter of a book: a header with the book name and chapter, a back
 * control, and a list whose contents follow the selected tab. onCreate reads the book id and
 * chapter from the arguments, onCreateView binds the views and the tab listener, and onViewCreated
 * fills the header and builds the first list. The selected tab is saved and restored across state
 * changes. Tapping either a verse button or a heading posts a fragment result under
 * "VERSENAV_RESULT_KEY" on the activity's fragment manager, carrying bookId, chapter and verse.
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
import app.bible.BibleDatabase
import app.bible2.VerseViewModel
import app.model.Layout
import com.google.android.material.tabs.TabLayout
import net.fennelia.fennelia.R

class VerseNavFragment : Fragment() {

    private lateinit var viewModel: VerseViewModel
    private lateinit var textView: TextView
    private lateinit var backImageView: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var tabLayout: TabLayout
    /**
     * Set once in onCreate and then read by the header, both adapters and the verse click result.
     */
    private var bookId: Int = 0
    private var chapter: Int = 0

    companion object {
        const val DEFAULT_TAB = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(VerseViewModel::class.java)
        // Both "BOOKID" and "CHAPTER" must be present as Int values; if the arguments or either
        // key is missing, the null cannot be cast to Int and the cast throws.
        bookId = arguments?.getSerializable("BOOKID") as Int
        chapter = arguments?.getSerializable("CHAPTER") as Int
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Builds the header as the book name, a space and the chapter number, for example a name
        // followed by " 3".
        textView.text = StringBuilder().run {
            append(viewModel.bibleDatabase.getBookName2(bookId))
            append(' ')
            append(chapter)
        }.toString()
        backImageView.setOnClickListener(BackClickListener(this, 2))
        // onViewCreated runs before onViewStateRestored, so this first build uses the default tab;
        // a restored tab then rebuilds the list through the tab listener.
        updateList()
    }
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // When the restored tab differs from the current one, selecting it fires
            // onTabSelected, which calls updateList again.
            tabLayout.selectTab(tabLayout.getTabAt(it.getInt("selectedTab")), true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_versenav, container, false)
        textView = view.findViewById(R.id.versenav_textview)
        backImageView = view.findViewById(R.id.versenav_imageview)
        recyclerView = view.findViewById(R.id.versenav_recyclerview)
        // updateList replaces this layout manager on every rebuild, so this only sets the layout
        // before the first build.
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        tabLayout = view.findViewById(R.id.versenav_tablayout)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Both positions call the same method, which checks selectedTabPosition itself;
                // any other position leaves the list unchanged.
                when (tab.position) {
                    1 -> updateList()
                    0 -> updateList()
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selectedTab", tabLayout.selectedTabPosition)
    }

    inner class NavigatorViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val button: Button = itemView.findViewById(R.id.navigator_button)
        /**
         * Holders are recycled, so this is overwritten in every onBindViewHolder before it can be
         * clicked again.
         */
        var verse: Int = 0

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val manager = requireActivity().supportFragmentManager
            // Uses the same result key as the heading holder, so one listener receives taps from
            // either tab.
            manager.setFragmentResult("VERSENAV_RESULT_KEY",
                bundleOf("bookId" to bookId, "chapter" to chapter, "verse" to verse))
        }
    }

    inner class NavigatorAdapter() : RecyclerView.Adapter<NavigatorViewHolder>() {
        override fun onCreateViewHolder(container: ViewGroup, viewType: Int): NavigatorViewHolder {
            val view = layoutInflater.inflate(R.layout.button_navigator, container, false)
            return NavigatorViewHolder(view)
        }
        override fun onBindViewHolder(holder: NavigatorViewHolder, position: Int) {
            holder.apply {
                // Verses are numbered from 1, so position 0 binds verse 1.
                verse = position + 1
                button.text = verse.toString()
            }
        }
        /**
         * One button per verse: a chapter with 31 verses shows buttons 1 to 31, five per row,
         * which makes 7 rows.
         */
        override fun getItemCount() = BibleDatabase.getVerseCount(viewModel.bibleDatabase, bookId, chapter)
    }

    inner class PericopeViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val titleTextView: TextView =
            itemView.findViewById(R.id.pericope_title_textview)
        /**
         * Assigned in onBindViewHolder, which runs before the item is shown and can be tapped.
         */
        lateinit var pericope: Layout

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val manager = requireActivity().supportFragmentManager
            // The heading's book, chapter and verse are sent as book id, chapter and verse, so
            // tapping a heading jumps to where it sits.
            manager.setFragmentResult("VERSENAV_RESULT_KEY",
                bundleOf("bookId" to pericope.book,
                    "chapter" to pericope.chapter,
                    "verse" to pericope.verse))
        }
    }

    /**
     * The heading list is fixed when the adapter is created, so showing new headings needs a new
     * adapter, which updateList builds on each call.
     */
    inner class PericopeAdapter(val pericopes: List<Layout>) :
        RecyclerView.Adapter<PericopeViewHolder>() {
        override fun onCreateViewHolder(container: ViewGroup, viewType: Int): PericopeViewHolder {
            val view = layoutInflater.inflate(R.layout.listitem_pericope, container, false)
            return PericopeViewHolder(view)
        }
        override fun onBindViewHolder(holder: PericopeViewHolder, position: Int) {
            holder.apply {
                pericope = pericopes[position]
                titleTextView.text = pericope.title
            }
        }
        override fun getItemCount(): Int {
            return pericopes.size
        }
    }

    // Tab 1 lists the chapter's pericope headings; any other tab shows a grid of verse numbers.
    private fun updateList() {
        // A new layout manager is set on each rebuild because the headings use a single column
        // while the verses use a grid of five.
        if (tabLayout.selectedTabPosition == 1) {
            recyclerView.layoutManager = LinearLayoutManager(context)
            val pericopes = viewModel.bibleDatabase.getHeadings(bookId, chapter)
            recyclerView.adapter = PericopeAdapter(pericopes)
        } else {
            recyclerView.layoutManager = GridLayoutManager(context, 5)
            recyclerView.adapter = NavigatorAdapter()
        }
    }
}
