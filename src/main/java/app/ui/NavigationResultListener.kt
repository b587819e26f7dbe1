/*
 * Applies results sent to a BibleFragment, with the constructor's mode fixing how each result is
 * read. Modes 0 and 3 run the same code for a history or bookmark row. Mode 1 takes a record plus
 * search settings, and mode 2 takes a book, chapter and verse picked by the user. Any other mode
 * dispatches a link URL clicked in the web view. Most branches keep one order: stop audio, set the
 * new position on the view model, rebuild the page into the web view, then add to history. The
 * companion's showInTab runs first in modes 0 and 3 and sends rows of other kinds to their own
 * tabs.
 */
package app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.content.ContentValues
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentResultListener
import app.fragment.strict.ChainedRunnable
import androidx.fragment.app.setFragmentResult
import app.model.RecordDraft
import modes.BibleModes
import net.fennelia.fennelia.MainActivity
import java.time.MonthDay
import java.time.format.DateTimeFormatter

/**
 * Fragment result listener for [BibleFragment]; [mode] selects which kind of result is handled.
 */
class NavigationResultListener(
    val fragment: BibleFragment,
    val mode: Int
) : FragmentResultListener {

    /**
     * requestKey is never read; only mode and the bundle's entries decide what happens.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (mode) {
            0 -> {
                // A row of another kind opens in its own tab; a Bible's row shows on the Bible tab.
                if (showInTab(fragment, result.getParcelable<Parcelable>("record") as RecordDraft)) return
                // This runs only once showInTab has returned false, so a row of another kind never
                // moves the user to the Bible tab.
                fragment.setFragmentResult("CHANGE_TAB_NOTIFICATION", bundleOf("tabPosition" to 0))
                val f = fragment
                // Playback stops only when the Bible has audio and is playing right now.
                if (f.viewModel.hasAudio() && f.playerManager.playing) {
                    f.playerManager.stop()
                }
                // A missing or non-RecordDraft "record" entry throws here, before any state changes.
                val record = result.getParcelable<Parcelable>("record") as RecordDraft
                f.viewModel.setRecordTitle(record.title)
                // The page is built for the mode the state already holds. The asset base URL lets
                // the generated HTML load files packaged under android_asset.
                f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.buildHtml(f.viewModel.state.mode), "text/html", "utf-8", "")
                // History is added after the title and page are set, so the entry records the new
                // position.
                f.viewModel.addToHistory()
                val newTitle = f.viewModel.getBibleTitle()
                // contentEquals compares the button's CharSequence by content. A new title means
                // another Bible was chosen, so per-Bible state (search settings, cached text, ref
                // mode) is cleared.
                if (!newTitle.contentEquals(f.bibleButton.text)) {
                    f.bibleButton.text = newTitle
                    f.viewModel.reset()
                    f.settings = ContentValues()
                    f.cachedText = ""
                    f.isRefMode = false
                    // The audio icon takes no space without audio.
                    f.audioImageView.setVisibility(if (f.viewModel.hasAudio()) View.VISIBLE else View.GONE)
                }
            }
            1 -> {
                val f = fragment
                if (f.viewModel.hasAudio() && f.playerManager.playing) {
                    f.playerManager.stop()
                }
                val record = result.getParcelable<Parcelable>("record") as RecordDraft
                // A missing "settings" entry makes this non-null cast throw.
                f.settings = result.getParcelable<Parcelable>("settings") as ContentValues
                // With empty settings no search script is built, and cachedText and needsRefresh
                // keep their earlier values.
                if (f.settings.size() > 0) {
                    // getAsInteger gives null for an absent key, and assigning that to Int throws.
                    val book: Int = record.values.getAsInteger("book")
                    val chapter: Int = record.values.getAsInteger("chapter")
                    val verse: Int = record.values.getAsInteger("verse")
                    // For example, book 1, chapter 3, verse 16 gives "1_3_16".
                    val params = "${book}_${chapter}_${verse}"
                    val modified = f.viewModel.repository.buildSearchScript(f.settings, params)
                    f.cachedText = modified
                    // needsRefresh is only ever set true in this code, never cleared here.
                    if (modified.length > 0) {
                        f.needsRefresh = true
                    }
                }
                // In ref mode the title must have at least four dot-separated parts, or the
                // indexing throws. For example, "a.b.c.d" gives "b.c.d", and any parts after the
                // fourth are dropped.
                if (f.isRefMode) {
                    val parts = record.title.split(".")
                    val formatted = parts[1] + "." + parts[2] + "." + parts[3]
                    f.viewModel.setRef(formatted)
                } else {
                    f.viewModel.setRecordTitle(record.title)
                }
                // The built mode follows the state's ordinal: ordinal 0 builds 1, ordinal 1 builds
                // 2, and any other builds 1 and moves the spinner, if present, back to its first
                // item.
                when (BibleModes.ordinal(f.viewModel.state.mode)) {
                    0 -> {
                        f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.buildHtml(1), "text/html", "utf-8", "")
                    }
                    1 -> {
                        f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.buildHtml(2), "text/html", "utf-8", "")
                    }
                    else -> {
                        f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.buildHtml(1), "text/html", "utf-8", "")
                        f.spinner?.setSelection(0)
                    }
                }
                // History is added once, after whichever page was loaded.
                f.viewModel.addToHistory()
            }
            2 -> {
                val f = fragment
                if (f.viewModel.hasAudio() && f.playerManager.playing) {
                    f.playerManager.stop()
                }
                // getInt returns 0 for an absent key, so missing entries produce "0.0.0". For
                // example, 43, 3 and 16 give "43.3.16".
                val book = result.getInt("bookId")
                val chapter = result.getInt("chapter")
                val verse = result.getInt("verse")
                f.viewModel.setVerseId("$book.$chapter.$verse")
                f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.buildHtml(f.viewModel.state.mode), "text/html", "utf-8", "")
                f.viewModel.addToHistory()
                // The cast throws if the fragment has no activity or the activity is not a
                // MainActivity.
                val activity = f.activity as MainActivity
                // Only the drawer at the end edge is checked and closed.
                if (activity.drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    activity.drawerLayout.closeDrawer(GravityCompat.END)
                }
                // The pickers leave the drawer with it.
                activity.supportFragmentManager.popBackStack("NavStack", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            3 -> {
                // A row of another kind opens in its own tab; a Bible's row shows on the Bible tab.
                if (showInTab(fragment, result.getParcelable<Parcelable>("record") as RecordDraft)) return
                fragment.setFragmentResult("CHANGE_TAB_NOTIFICATION", bundleOf("tabPosition" to 0))
                val f = fragment
                if (f.viewModel.hasAudio() && f.playerManager.playing) {
                    f.playerManager.stop()
                }
                val record = result.getParcelable<Parcelable>("record") as RecordDraft
                f.viewModel.setRecordTitle(record.title)
                f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.buildHtml(f.viewModel.state.mode), "text/html", "utf-8", "")
                f.viewModel.addToHistory()
                val newTitle = f.viewModel.getBibleTitle()
                if (!newTitle.contentEquals(f.bibleButton.text)) {
                    f.bibleButton.text = newTitle
                    f.viewModel.reset()
                    f.settings = ContentValues()
                    f.cachedText = ""
                    f.isRefMode = false
                    f.audioImageView.setVisibility(if (f.viewModel.hasAudio()) View.VISIBLE else View.GONE)
                }
            }
            else -> {
                val f = fragment
                // A result without a "url" string does nothing.
                val url = result.getString("url")
                if (url != null) {
                    // Links clicked in the web view are dispatched by their prefix
                    if (url.startsWith("verseid:", ignoreCase = true)) {
                        // Here audio stops when the position is past zero, not only while playing.
                        if (f.viewModel.hasAudio() && f.playerManager.getPosition() > 0L) {
                            f.playerManager.stop()
                        }
                        // Splitting on the prefix leaves the payload as the second part. A payload
                        // that contains the prefix again yields more than two parts and the link
                        // is dropped.
                        val parts = url.split("verseid:")
                        if (parts.size != 2) return
                        f.viewModel.setVerseId(parts[1])
                        f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.buildHtml(f.viewModel.state.mode), "text/html", "utf-8", "")
                        f.viewModel.addToHistory()
                        return
                    } else if (url.startsWith("ref:", ignoreCase = true)) {
                        if (f.viewModel.hasAudio() && f.playerManager.getPosition() > 0L) {
                            f.playerManager.stop()
                        }
                        val parts = url.split("ref:")
                        if (parts.size != 2) return
                        f.viewModel.setRef(parts[1])
                        f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.buildHtml(f.viewModel.state.mode), "text/html", "utf-8", "")
                        f.viewModel.addToHistory()
                        return
                    } else if (url.startsWith("lexiconnum:", ignoreCase = true)) {
                        val parts = url.split("lexiconnum:")
                        if (parts.size != 2) return
                        // A lexicon link leaves audio, page and history untouched and only
                        // forwards the number as a new result.
                        f.setFragmentResult("LEXICON_LOOKUP_NOTIFICATION", bundleOf("lexiconnum" to parts[1]))
                        return
                    } else if (url.startsWith("biblesearch:", ignoreCase = true)) {
                        val parts = url.split("biblesearch:")
                        if (parts.size != 2) return
                        // The search result is posted to the main looper and sent 100 ms later,
                        // not inside this callback.
                        Handler(Looper.getMainLooper()).postDelayed({ f.setFragmentResult("BIBLE_SEARCH_NOTIFICATION", bundleOf("biblesearch" to parts[1])) }, 100L)
                        return
                    } else if (url.startsWith("bibleref:", ignoreCase = true)) {
                        // A Bible's label on the compare page: that Bible's chapter at that verse.
                        val parts = url.split("bibleref:")
                        if (parts.size != 2) return
                        f.viewModel.setRecordTitle(parts[1])
                        // Layout mode 1 and the spinner's first item are set before showBible
                        // displays the current Bible.
                        f.viewModel.globals.setLayoutMode(1)
                        f.spinner?.setSelection(0)
                        f.showBible(f.viewModel.globals.currentBible)
                        f.viewModel.addToHistory()
                        return
                    } else if (url.startsWith("category:", ignoreCase = true)) {
                        val parts = url.split("category:")
                        if (parts.size != 2) return
                        // The split parts and 7 go to a ChainedRunnable run on the main looper
                        // after 100 ms. Nothing else changes here.
                        Handler(Looper.getMainLooper()).postDelayed(ChainedRunnable(f, parts, 7), 100L)
                        return
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Opens a history or bookmark row of another kind in its own tab and volume, as that tab's
         * pickers do: its volume's type says the kind (3 commentary, 4 dictionary, 5 lexicon,
         * 6 reference book, 7 devotional; the tab is type - 2). A Bible's row gives false.
         */
        @JvmStatic
        fun showInTab(fragment: BibleFragment, record: RecordDraft): Boolean {
            val type = record.fileInfo.type
            if (type < 3 || type > 7) return false
            val name = record.fileInfo.name
            // Each branch takes the first fragment of its class among the parent's fragments.
            // first() throws if none is there.
            val tabs = fragment.parentFragmentManager.fragments
            // The tab is shown first: showing the commentary tab reloads its page.
            fragment.setFragmentResult("CHANGE_TAB_NOTIFICATION", bundleOf("tabPosition" to type - 2))
            when (type) {
                3 -> {
                    val f = tabs.filterIsInstance<CommentaryFragment>().first()
                    // The commentary volume is chosen by calling the tab's own listener directly
                    // with the volume's abbreviation, as if its picker had returned it.
                    CommentaryLinkListener(f, 0).onFragmentResult("VOLUME_RESULT_KEY", bundleOf("abbreviation" to name))
                    val mode: Int = record.values.getAsInteger("mode")
                    val entry: Int = record.values.getAsInteger("record")
                    f.viewModel.settings.commentaryMode = mode
                    // Spinner positions are mode minus one, so mode 1 selects position 0.
                    f.modeSpinner.setSelection(mode - 1)
                    // Mode 1 loads by getCommentaryHtml and mode 2 by loadChapterCommentary. Any
                    // other mode uses loadCommentary, each keyed by the stored record number.
                    val html = when (mode) {
                        1 -> f.viewModel.database.getCommentaryHtml(entry)
                        2 -> f.viewModel.database.loadChapterCommentary(entry)
                        else -> f.viewModel.database.loadCommentary(entry)
                    }
                    f.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "")
                }
                4 -> {
                    val f = tabs.filterIsInstance<DictionaryFragment>().first()
                    val dictionary = f.viewModel.utils.findDictionary(name)
                    // The volume is switched only when the found dictionary's type is not 1 and
                    // its name differs from the current one.
                    if (dictionary.type != 1 && name != f.viewModel.globals.currentDictionary.name) {
                        f.viewModel.globals.setCurrentDictionary(dictionary)
                        f.dictionaryButton.text = dictionary.name
                    }
                    // The row's path is the lookup key for the entry.
                    f.showEntry(f.viewModel.lookupDictionary(record.path))
                }
                5 -> {
                    val f = tabs.filterIsInstance<LexiconFragment>().first()
                    ResultLinkListener(f, 0).onFragmentResult("VOLUME_RESULT_KEY", bundleOf("abbreviation" to name))
                    f.webView.loadDataWithBaseURL("file:///android_asset/", f.viewModel.lookupStrongs(record.path), "text/html", "utf-8", "")
                    // The edit text is refilled from the lexicon topic read after the lookup.
                    f.lexiconEditText.setText(f.viewModel.globals.lexiconTopic)
                }
                6 -> {
                    val f = tabs.filterIsInstance<ReferenceFragment>().first()
                    val reference = f.viewModel.utilities.findReference(name)
                    if (reference.type != 1 && name != f.viewModel.globals.currentReferenceBook.name) {
                        f.viewModel.globals.setCurrentReferenceBook(reference)
                        // Chapters are reloaded only when the reference book actually changes.
                        f.viewModel.utilities.loadReferenceChapters(reference)
                        f.referenceButton.text = reference.name
                    }
                    f.showChapter(record.path)
                }
                else -> {
                    val f = tabs.filterIsInstance<DevotionalFragment>().first()
                    if (name != f.viewModel.globals.currentDevotional.name) f.setDevotional(name)
                    // The path is parsed as a full month name and day, for example "March 5", in
                    // the default locale, then set in today's year. A text that does not match
                    // throws. MonthDay.atYear turns February 29 into February 28 in a non-leap
                    // year.
                    f.showDay(MonthDay.parse(record.path, DateTimeFormatter.ofPattern("MMMM d")).atYear(f.viewModel.globals.today.year))
                }
            }
            // Every type from 3 to 7 returns true after its tab has been filled.
            return true
        }
    }
}
