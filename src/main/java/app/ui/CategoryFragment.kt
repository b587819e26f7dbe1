/*
 * Shows tag categories from the verse database in one of two modes, picked by the TOTALS argument
 * read in onCreate. In totals mode it lists every distinct tag with the number of verses carrying
 * it, can delete the selected tag, and on a second tap of a row it sends that tag as a fragment
 * result and closes itself. In verse mode it lists categories with checkmarks for the verse held
 * in the view model; a second tap on a row toggles its checkmark, and onPause writes the checked
 * set back for that verse. onCreate loads the initial lists into CategoryViewModel before any view
 * exists, and onViewCreated then builds the adapter through reloadCategories. The adapter and view
 * holder read showTotals and the view model's selectedPosition, selectedCategory and
 * selectedCategories, so all of these act as shared state.
 */
package app.ui

import android.content.ContentValues
import android.content.Context.MODE_PRIVATE
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible2.CategoryViewModel
import net.fennelia.fennelia.R

class CategoryFragment : Fragment() {

    companion object
    {
        // Always builds a fragment in totals mode; the flag is stored as a Serializable and read
        // back and cast to Boolean in onCreate.
        fun newInstance(): CategoryFragment
        {
            val args = Bundle()
            args.putSerializable("TOTALS", true)

            val fragment = CategoryFragment()
            fragment.arguments = args

            return fragment
        }
    }

    lateinit var viewModel: CategoryViewModel
    /**
     * Chooses the mode, is set in onCreate, and is read by every later callback and by the inner
     * adapter and holder, so it has to be set before any view is built.
     */
    var showTotals = false
    lateinit var recyclerView: RecyclerView
    lateinit var standardSwitch: SwitchCompat
    lateinit var deleteImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this fragment, so its lists and selection outlive a view
        // rebuild but belong to this fragment alone.
        viewModel = ViewModelProvider(this).get(CategoryViewModel::class.java)
        showTotals = arguments?.getSerializable("TOTALS") as Boolean

        // Load the categories for the current mode
        if (showTotals) {
            val categories = ArrayList<String>()
            try {
                val database = SQLiteDatabase.openDatabase(viewModel.bibleDatabase.settings.verseDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
                // Each tag appears once, sorted without regard to case, so "grace" and "Hope" come
                // out in that order.
                val sql = "SELECT DISTINCT Tag FROM [Tags] ORDER BY Tag COLLATE NOCASE"
                val cursor: Cursor = database.rawQuery(sql, null)
                while (cursor.moveToNext()) {
                    val tag: String = cursor.getString(cursor.getColumnIndexOrThrow("Tag"))
                    categories.add(tag)
                }
                cursor.close()
                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            // The list is stored even after a failed query, so an error leaves the totals list
            // empty or partly filled instead of crashing.
            viewModel.taggedCategories = categories.toMutableList() as ArrayList<String>
        }
        else {
            val bible = viewModel.verse
            val bookId = bible.book
            val chapter = bible.chapter
            val verse = bible.verse
            val categories = ArrayList<String>()
            try {
                val database = SQLiteDatabase.openDatabase(viewModel.bibleDatabase.settings.verseDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
                // Picks the rows for one verse only; for example, book 43, chapter 3, verse 16
                // yields every tag stored for that verse.
                val sql = "SELECT * FROM [Tags] WHERE Book = $bookId AND Chapter = $chapter AND Verse = $verse ORDER BY Tag COLLATE NOCASE"
                val cursor: Cursor = database.rawQuery(sql, null)
                while (cursor.moveToNext()) {
                    val tag: String = cursor.getString(cursor.getColumnIndexOrThrow("Tag"))
                    categories.add(tag)
                }
                cursor.close()
                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            // These become the starting checkmarks, and onPause writes this same list back to the
            // table.
            viewModel.selectedCategories = categories.toMutableList() as ArrayList<String>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_category, container, false)

        // Initialize the recyclerview for displaying category names
        val titleTextView: TextView = rootView.findViewById(R.id.category_textview)
        // Kept in fields because onViewCreated, reloadCategories and the view holder all reach
        // these views later.
        standardSwitch = rootView.findViewById(R.id.category_standard_switch)
        deleteImageView = rootView.findViewById(R.id.category_delete_imageview)
        recyclerView = rootView.findViewById(R.id.category_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        val prefs = requireContext().getSharedPreferences("Settings", MODE_PRIVATE)

        // Initialize the UI depending on the mode
        if (showTotals)
        {
            deleteImageView.visibility = VISIBLE
            standardSwitch.visibility = GONE
        }
        else
        {
            deleteImageView.visibility = GONE
            standardSwitch.visibility = VISIBLE
            // With no stored value the switch starts on. It is set before its listener is
            // attached, so this does not fire a reload.
            standardSwitch.isChecked = prefs.getBoolean("includeStandardCategories", true)
        }

        // Initialize the delete imageview
        // The selected tag goes from every verse (no selection: nothing happens).
        deleteImageView.setOnClickListener {
            // After the rows are deleted, the tag is also removed from the in-memory list, so the
            // rebuilt adapter drops the row without querying again. Resetting the selection to ""
            // and -1 means no row is highlighted and the next tap counts as a first tap.
            viewModel.bibleDatabase.deleteTag(viewModel.selectedCategory)
            viewModel.taggedCategories.remove(viewModel.selectedCategory)
            viewModel.selectedCategory = ""
            viewModel.selectedPosition = -1
            reloadCategories()
        }

        // Initialize the standard switch
        standardSwitch.setOnCheckedChangeListener { _, isChecked ->
            reloadCategories()
            // reloadCategories reads the switch itself rather than the preference, so saving after
            // the reload does not change the list shown.
            with(prefs.edit()) {
                putBoolean("includeStandardCategories", isChecked)
                apply()
            }
        }

        // Fills the list for the first time, because the listener above does not run for the
        // initial switch state.
        reloadCategories()
    }

    fun reloadCategories()
    {
        if (showTotals)
        {
            // A new adapter is made on each reload; it shares the taggedCategories list by
            // reference, so later removals act on the same list.
            recyclerView.adapter = CategoryAdapter(viewModel.taggedCategories)
        }
        else
        {
            val includeStandardCategories = standardSwitch.isChecked
            // The titles shown depend on the switch: with it off, standard categories are left
            // out.
            // The custom ones follow them, sorted.
            viewModel.categoryTitles = ArrayList(if (includeStandardCategories) viewModel.bibleDatabase.loadCategories() else listOf())
            viewModel.categoryTitles.addAll(viewModel.bibleDatabase.getCategoryTitles(true))
            recyclerView.adapter = CategoryAdapter(viewModel.categoryTitles)
        }
    }

    override fun onPause()
    {
        if (!showTotals)
        {
            // Persist the category changes to disk
            val selectedCategories = viewModel.selectedCategories
            val bible = viewModel.verse
            val bookId = bible.book
            val chapter = bible.chapter
            val verse = bible.verse

            try {
                val database = SQLiteDatabase.openDatabase(viewModel.bibleDatabase.settings.verseDatabase.path, null, SQLiteDatabase.OPEN_READWRITE)
                database.beginTransaction()
                try {
                    // Every existing row for the verse is deleted and then one row is inserted per
                    // checked category, so the table ends up matching the list. For example, a
                    // verse tagged A and B, with B unchecked and C checked, ends with rows A and
                    // C.
                    database.delete("Tags", "Book = $bookId AND Chapter = $chapter AND Verse = $verse", null)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                for (category in selectedCategories) {
                    val values = ContentValues()
                    values.put("Book", bookId)
                    values.put("Chapter", chapter)
                    values.put("Verse", verse)
                    values.put("Tag", category)
                    database.beginTransaction()
                    try {
                        database.insert("Tags", null, values)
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

            // The id has the form book.chapter.verse, for example 43.3.16. It is taken from
            // viewModel.verse, as the bible fields used above are.
            val verseId = "${viewModel.verse.book}.${viewModel.verse.chapter}.${viewModel.verse.verse}"
            // This is sent on every pause in verse mode, even when nothing changed, through the
            // parent fragment manager.
            setFragmentResult("BIBLE_LOOKUP_NOTIFICATION", bundleOf("verseId" to verseId))
        }

        super.onPause()
    }

    /**
     * Wraps the list it is given, either taggedCategories or categoryTitles, without copying it.
     */
    inner class CategoryAdapter(var categories: MutableList<String>) : RecyclerView.Adapter<CategoryViewHolder>()
    {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder
        {
            val view = layoutInflater.inflate(R.layout.listitem_category, parent, false)
            return CategoryViewHolder(view)
        }

        override fun getItemCount(): Int = categories.size

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int)
        {
            val category = categories[position]

            holder.category = category
            holder.titleTextView.text = category
            if (showTotals) {
                // Count how many verses carry this category
                var quantity = 0
                // An empty tag is shown with a count of 0 and no query is made.
                if (category.isNotEmpty()) {
                    try {
                        val database = SQLiteDatabase.openDatabase(viewModel.bibleDatabase.settings.verseDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
                        // Single quotes are doubled before being embedded, so a tag such as Paul's
                        // becomes 'Paul''s'.
                        val sql = "SELECT count(*) FROM [Tags] WHERE Tag = '" + category.replace("'", "''") + "'"
                        val cursor: Cursor = database.rawQuery(sql, null)
                        // SQLite names the result column after the expression text, which is why
                        // the column is looked up as "count(*)".
                        quantity = if (cursor.moveToFirst()) cursor.getInt(cursor.getColumnIndexOrThrow("count(*)")) else 0
                        cursor.close()
                        database.close()
                    } catch (e: SQLiteException) {
                        e.printStackTrace()
                    } catch (e: RuntimeException) {
                        e.printStackTrace()
                    }
                }
                holder.quantityTextView.text = quantity.toString()
            } else {
                // In verse mode this overrides the visibility set in the holder's init, showing
                // the checkmark only for categories in selectedCategories.
                holder.selectedImageView.visibility = if (viewModel.selectedCategories.contains(category)) VISIBLE else GONE
            }
            // Holders are recycled, so every bind resets the highlight from selectedPosition
            // instead of keeping a stale one.
            holder.itemView.isSelected = (viewModel.selectedPosition == position)
        }
    }

    inner class CategoryViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener
    {
        val titleTextView: TextView = itemView.findViewById(R.id.category_title_textview)
        val quantityTextView: TextView = itemView.findViewById(R.id.category_quantity_textview)
        val selectedImageView: ImageView = itemView.findViewById(R.id.category_selected_imageview)
        // Set on every bind, which always happens before the row can be clicked.
        lateinit var category: String

        init
        {
            // Fixes which column the row shows for its whole life, because the mode never changes
            // once onCreate has run.
            if (showTotals) {
                quantityTextView.visibility = VISIBLE
                selectedImageView.visibility = GONE
            } else {
                quantityTextView.visibility = GONE
                selectedImageView.visibility = VISIBLE
            }

            view.setOnClickListener(this)
        }

        override fun onClick(v: View)
        {
            // The first tap on a row only selects it; a second tap on the same row runs the action
            // below. For example, tapping row 2 from -1 selects it, and tapping row 2 again finds
            // previous 2 equal to current 2 and acts.
            val previousPosition = viewModel.selectedPosition

            // Update the previous position in the adapter
            if (previousPosition > -1)
            {
                // The old holder can be null when it has scrolled off screen, so notifyItemChanged
                // also rebinds it, and the bind clears its highlight.
                recyclerView.findViewHolderForLayoutPosition(previousPosition)?.itemView?.isSelected = false
                recyclerView.adapter?.notifyItemChanged(previousPosition)
            }

            // Update the current position in the adapter
            val currentView = recyclerView.findViewHolderForLayoutPosition(adapterPosition)?.itemView ?: return
            currentView.isSelected = true
            viewModel.selectedCategory = category
            viewModel.selectedPosition = adapterPosition

            // If they selected the same position again, either go back to the previous
            // fragment or toggle the category for the verse
            if (previousPosition == adapterPosition)
            {
                if (showTotals)
                {
                    val manager = requireActivity().supportFragmentManager
                    val handler = Handler(Looper.getMainLooper())
                    // The verses with this tag are listed by whoever hears CATEGORY_RESULT_KEY (as for
                    // a category: link).
                    val runnable = Runnable {
                        // Sent on the activity's fragment manager, so only listeners registered
                        // there receive it.
                        manager.setFragmentResult("CATEGORY_RESULT_KEY", bundleOf("category" to category))
                    }

                    // The result is posted 100 ms later on the main thread, so it goes out after
                    // the removal and back-stack pop below have been requested.
                    handler.postDelayed(runnable, 100)

                    val transaction = manager.beginTransaction()
                    transaction.setReorderingAllowed(true)
                    transaction.remove(this@CategoryFragment)
                    // Shows whichever fragment is first in the activity manager's list.
                    transaction.show(manager.fragments[0])
                    transaction.commit()
                    manager.popBackStack()
                }
                else
                {
                    val selectedCategories = viewModel.selectedCategories
                    // The checked state is read from the checkmark as it was last bound, and the
                    // contains checks keep selectedCategories free of duplicates.
                    val checked = selectedImageView.visibility == VISIBLE
                    if (!checked)
                    {
                        if (!selectedCategories.contains(category))
                        {
                            selectedCategories.add(category)
                        }
                    }
                    else
                    {
                        if (selectedCategories.contains(category))
                        {
                            selectedCategories.remove(category)
                        }
                    }

                    // Here previousPosition equals this row, so the row is rebound and its
                    // checkmark follows the updated list. Nothing is saved until onPause.
                    recyclerView.adapter?.notifyItemChanged(previousPosition)
                }
            }
        }
    }
}
