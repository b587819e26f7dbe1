package app.ui

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.bible.BibleDatabase
import app.bible2.ReferenceViewModel
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref
import net.fennelia.fennelia.R

class CopyFragment : Fragment() {

    /** Once the preview page has loaded, this client reads back the html of its body **/
    inner class PreviewClient: WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            val html = Ref.ObjectRef<String>().apply { element = "" }
            // evaluateJavascript needs JavaScript enabled on the settings. It hands the result to
            // the callback asynchronously as a JSON-encoded string.
            webView.evaluateJavascript("document.body.innerHTML;",
                PageHtmlCallback(html, this@CopyFragment))
        }

    }

    /** The view model of this fragment **/
    lateinit var viewModel: ReferenceViewModel

    // the following keeps a reference to the elements of the view
    lateinit var rangeTextView: TextView
    lateinit var rangeSeekBar: SeekBar
    lateinit var referenceEditText: TextInputEditText
    lateinit var titleSwitch: SwitchCompat
    lateinit var bibleSwitch: SwitchCompat
    lateinit var formattingSwitch: SwitchCompat
    lateinit var formatRadioGroup: RadioGroup
    lateinit var webView: WebView

    // showSlider is specified when creating this fragment using the newInstance() of this class
    var showSlider: Boolean = false
    var rangeStart: Int = 0 // the current start of the slider's range

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // the view model of this fragment
        viewModel = ViewModelProvider(this).get(ReferenceViewModel::class.java)

        // the fragment arguments contain the value assigned in the newInstance method of this class
        val args = this.arguments
        // Without arguments the cast of null to Boolean throws, so the fragment has to come from
        // newInstance.
        this.showSlider = args?.getSerializable("SHOWSLIDER") as Boolean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_copy, container, false)
        val copyTextView = view.findViewById<TextView>(R.id.copy_textview)

        // keep a reference to form controls
        rangeTextView = view.findViewById(R.id.copy_range_textview)
        rangeSeekBar = view.findViewById(R.id.copy_range_seekbar)
        referenceEditText = view.findViewById(R.id.copy_reference_edittext)
        titleSwitch = view.findViewById(R.id.copy_title_switch)
        bibleSwitch = view.findViewById(R.id.copy_bible_switch)
        formattingSwitch = view.findViewById(R.id.copy_formatting_switch)
        formatRadioGroup = view.findViewById(R.id.copy_format_group)
        webView = view.findViewById(R.id.copy_preview_webview)

        // set the webview's client to read back the page once it is loaded
        webView.setWebViewClient(PreviewClient())

        // disable some features of the web view
        webView.settings.setTextZoom(100) // disable system zoom
        webView.settings.setSupportZoom(false) // disable zoom
        webView.settings.setJavaScriptEnabled(true) // needed to read back the page's html
        // This removes the process-text entries from the text selection menu.
        webView.settings.setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_PROCESS_TEXT)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // update the text view
        if (this.showSlider) {
            this.rangeStart = viewModel.globals.verse
            this.rangeTextView.setText(viewModel.getReferenceTitle())
            // Progress is zero-based while verses are 1-based. With 31 verses the maximum is 30
            // and progress p stands for verse p + 1.
            this.rangeSeekBar.setMax(BibleDatabase.getVerseCount(viewModel.utils, viewModel.globals.book, viewModel.globals.chapter) - 1)
            // The 1-based rangeStart becomes a zero-based progress. The listener is attached only
            // later, so this initial position does not rebuild the preview.
            this.rangeSeekBar.setProgress(this.rangeStart - 1)
            this.referenceEditText.setVisibility(View.GONE)
        }
        else {
            this.referenceEditText.setText(viewModel.getReferenceTitle())
            // Without the slider the reference is typed, so the slider and its label are hidden.
            this.rangeTextView.setVisibility(View.GONE)
            this.rangeSeekBar.setVisibility(View.GONE)
        }

        // first, load user settings
        var prefs = requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)

        viewModel.abbreviateBook = prefs.getBoolean("abbreviateBook", false)
        // The switches are restored before their listeners are attached, so restoring them neither
        // writes the settings back nor rebuilds the preview.
        this.titleSwitch.setChecked(viewModel.abbreviateBook)

        viewModel.translationName = prefs.getBoolean("translationName", true)
        this.bibleSwitch.setChecked(viewModel.translationName)

        viewModel.textFormatting = prefs.getBoolean("textFormatting", true)
        this.formattingSwitch.setChecked(viewModel.textFormatting)

        viewModel.formatStyle = prefs.getInt("formatStyle", 1)
        // A stored style outside 1 to 6 leaves no button checked, and updatePreview then yields
        // nothing for each reference.
        when (viewModel.formatStyle) {
            1 -> this.formatRadioGroup.check(R.id.copy_format1_button)
            2 -> this.formatRadioGroup.check(R.id.copy_format2_button)
            3 -> this.formatRadioGroup.check(R.id.copy_format3_button)
            4 -> this.formatRadioGroup.check(R.id.copy_format4_button)
            5 -> this.formatRadioGroup.check(R.id.copy_format5_button)
            6 -> this.formatRadioGroup.check(R.id.copy_format6_button)
        }

        // updates the range and the preview when the slider moves
        var rangeChangeListener = object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The range runs from rangeStart, the current verse, to the selected verse. From
                // rangeStart 3 and progress 6 it shows verses 3 to 7.
                rangeTextView.text = viewModel.formatRange(progress + 1)
                updatePreview()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                return
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar!!.progress < rangeStart) seekBar.progress = rangeStart - 1
                else if (seekBar!!.progress <= rangeStart) seekBar.progress = rangeStart
            }
        }
        rangeSeekBar.setOnSeekBarChangeListener(rangeChangeListener)

        // update the preview when the reference has been edited
        referenceEditText.setOnEditorActionListener { v, actionId, event ->
            updatePreview()
            // Returning true marks the editor action as handled, so its default handling does not
            // run.
            true
        }

        // whether to abbreviate the book names
        this.titleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            // save the setting and update the preview
            viewModel.abbreviateBook = isChecked
            val e = prefs.edit()
            e.putBoolean("abbreviateBook", isChecked)
            // commit writes synchronously, so the setting is stored before the preview is rebuilt.
            e.commit()
            updatePreview()
        }

        // whether to append the bible name at the end of each verse
        this.bibleSwitch.setOnCheckedChangeListener(CheckedChangeListener(this, prefs, 1))

        // whether to include formatting such as bold (for the headings)
        this.formattingSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            // save the setting and update the preview
            viewModel.textFormatting = isChecked
            val e = prefs.edit()
            e.putBoolean("textFormatting", isChecked)
            e.commit()
            updatePreview()
        }

        // a style for how each reference will be formatted
        this.formatRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            // convert the checked to the column number starting from 1
            var index = group.indexOfChild(group.findViewById(checkedId))
            // This relies on the style buttons being the group's direct children in style order,
            // so the third child is style 3. An id that is not a child, such as -1 after clearing,
            // falls back to style 1.
            viewModel.formatStyle = 1 + if (index == -1) 0 else index
            val e = prefs.edit()
            e.putInt("formatStyle", viewModel.formatStyle)
            e.commit()
            updatePreview()
        }

        // initial generation of the preview
        updatePreview()
    }

    /**
     * This function updates the contents of the web page using the current reference and settings.
     **/
    fun updatePreview() {
        // take the input from the slider's label or from the edit text
        val input = (
            if (this.showSlider)
                this.rangeTextView.getText().toString()
            else
                this.referenceEditText.getText().toString()
        )

        // Use commas or semi-colons as separators, a single reference like "John 1:1" will result as a list with a single item
        val singleReferences = input
            .replace("\n", ";")
            .split(",", ";")

        val utils = viewModel.utils

        // hold a normalised list of references, this just holds the book and verse numbers separated by spaces, not to be used for display outright
        val verses: List<String>
        if (singleReferences.isEmpty()) {
            verses = emptyList()
        }
        else {
            val normalised = ArrayList<String>()

            // the last book and chapter carry over to the references that follow
            var chapter = ""
            var book = ""

            // Items are split on commas, semicolons and line breaks. "John 3:16, 18; Rom 1" gives
            // "John 3:16", " 18" and " Rom 1".
            for (singleReference in singleReferences) {
                // unify the dashes and the spaces
                val reference = singleReference.replace("\u2013", "-").replace("\u2014", "-").replace("  ", " ").trim()
                val words = reference.split(" ")
                val lastWord = words[words.size - 1]
                // An empty item, such as the one after a trailing comma, has no last character and
                // is skipped.
                val lastChar = if (lastWord.length > 0) lastWord.substring(lastWord.length - 1) else ""

                if (lastChar.length > 0) {
                    // If the last character is not a digit, the item names only a book and the
                    // whole book is selected.
                    val letters = Regex("[0-9]").replace(lastChar, "")
                    val range: String

                    if (letters.length > 0) {
                        // no numbers at the end, so the whole book is selected
                        book = reference.replace(".", "")
                        val bookNumber = utils.parseBookNumber(book)
                        val chapters = utils.getChapterCount(bookNumber)
                        val lastVerse = utils.getLastVerse(bookNumber, chapters, utils.settings.currentBible)
                        // The whole item is the book, so "1 John" and "Song of Songs" stay whole.
                        // For a book of 3 chapters ending at verse 21 this gives "Book 1:1-3:21". A
                        // single-chapter book drops the chapter and gives "Book 1:1-21".
                        range = "$book 1:1-" + (if (chapters != 1) "$chapters:" else "") + lastVerse
                    }
                    else {
                        // the last word holds the chapters and verses, the words before it the book
                        val versePart = when (words.size) {
                            1 -> words[0]
                            2 -> {
                                book = words[0]
                                words[1]
                            }
                            3 -> {
                                book = words[0] + " " + words[1]
                                words[2]
                            }
                            4 -> {
                                book = words[0] + " " + words[1] + " " + words[2]
                                words[3]
                            }
                            else -> ""
                        }

                        if (versePart.length > 0) {
                            val bounds = versePart.split("-")
                            val start = bounds[0]
                            val end = if (bounds.size == 2) bounds[1] else ""

                            range = when (bounds.size) {
                                1 -> {
                                    val parts = start.split(":", ".")
                                    when (parts.size) {
                                        1 -> {
                                            book = book.replace(".", "")
                                            // When the item is only its last word, no book was
                                            // given, so the carried book and chapter are used. In
                                            // "John 3:16, 18" the second item becomes "John 3:18".
                                            if (reference.contentEquals(lastWord)) {
                                                // a lone number is a verse of the last chapter
                                                "$book $chapter:${parts[0]}"
                                            }
                                            else {
                                                // a book followed by a number selects the whole chapter
                                                chapter = parts[0]
                                                "$book $chapter:1-" + utils.getLastVerse(utils.parseBookNumber(book), chapter.toInt(), utils.settings.currentBible)
                                            }
                                        }
                                        2 -> {
                                            chapter = parts[0]
                                            "$book $chapter:${parts[1]}"
                                        }
                                        else -> ""
                                    }
                                }
                                2 -> {
                                    val parts = start.split(":", ".")
                                    when (parts.size) {
                                        // A bare verse range reuses the carried chapter, so
                                        // "16-18" after "John 3:1" gives "John 3:16-18".
                                        1 -> "$book $chapter:$start-$end"
                                        // A start of the form chapter:verse also moves the carried
                                        // chapter, so "3:16-4:2" gives "John 3:16-4:2".
                                        2 -> {
                                            chapter = parts[0]
                                            "$book $chapter:${parts[1]}-$end"
                                        }
                                        else -> ""
                                    }
                                }
                                else -> ""
                            }
                        }
                        else {
                            range = ""
                        }
                    }

                    // Only non-empty ranges reach normaliseReference, so unparsed items add
                    // nothing.
                    if (range.length > 0) normalised.add(utils.normalizeReference(range))
                }
            }
            verses = normalised
        }

        var items: String = ""

        // format each reference in the selected style
        for (verse in verses) {
            // if the string buffer already contains something
            if (items.length > 0) items += "<br />"

            // convert the reference to book.chapter.verse.chapter.verse
            val reference = verse.split(" ", ":", "-").joinToString(".")

            val range = when (viewModel.formatStyle) {
                1 -> {
                    val abbreviate = viewModel.abbreviateBook
                    val translationName = viewModel.translationName
                    val formatting = viewModel.textFormatting
                    val bible = utils.settings.currentBible
                    val parts = reference.split(".")

                    // Any other count of parts contributes nothing to the preview.
                    if (parts.size >= 3 && parts.size <= 5) {
                        val abbreviation = parts[0]
                        val book = utils.getBookNumber(abbreviation)
                        val startChapter = parts[1].toInt()
                        val startVerse = parts[2].toInt()
                        val endChapter: Int
                        val endVerse: Int
                        if (parts.size == 4) {
                            endVerse = parts[3].toInt()
                            endChapter = startChapter
                        }
                        else if (parts.size == 5) {
                            endChapter = parts[3].toInt()
                            endVerse = parts[4].toInt()
                        }
                        else {
                            endChapter = startChapter
                            endVerse = startVerse
                        }
                        val bookName = utils.getBookName2(book)

                        var text = ""
                        try {
                            val database = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                            try {
                                // a range over several chapters is read in three parts
                                val sql = if (startChapter != endChapter)
                                    "SELECT rowid,* FROM [Bible] WHERE Book = $book AND Chapter = $startChapter AND Verse >= $startVerse" +
                                        " UNION SELECT rowid,* FROM [Bible] WHERE Book = $book AND Chapter = $endChapter AND Verse <= $endVerse" +
                                        " UNION SELECT rowid,* FROM [Bible] WHERE Book = $book AND Chapter > $startChapter AND Chapter < $endChapter" +
                                        " ORDER BY rowid"
                                else
                                    "SELECT * FROM [Bible] WHERE Book = $book AND Chapter = $startChapter AND Verse >= $startVerse AND Verse <= $endVerse" +
                                        " ORDER BY Verse"

                                val cursor: Cursor = database.rawQuery(sql, null)
                                try {
                                    if (cursor.moveToFirst()) {
                                        var verseText = ""
                                        do {
                                            // The chapter is read from each row, because a range across
                                            // chapters changes it mid-passage.
                                            val chapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                                            val verseNumber = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                                            val scripture: String = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                                            val plainText = utils.stripHtmlTags(scripture)

                                            if (formatting) verseText += "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%; font-weight:bold; color:#238554;\">"

                                            // verseText carries every earlier verse, so each line is
                                            // appended to everything built so far and the last pass holds
                                            // the whole passage.
                                            var line = if (abbreviate) "$verseText$abbreviation $chapter:$verseNumber"
                                                else "$verseText$bookName $chapter:$verseNumber"
                                            if (formatting) line += "</span>"

                                            if (translationName) {
                                                line = if (formatting) "$line<span style=\"font-size:75%; font-weight:bold;\"> (${bible.name})</span>"
                                                    else "$line (${bible.name})"
                                            }

                                            // With formatting, the raw scripture is kept inside a
                                            // paragraph. Without it, the stripped text is followed by a
                                            // line break.
                                            verseText = if (formatting) "$line $scripture</p>" else "$line $plainText<br />"
                                        } while (cursor.moveToNext())

                                        // formatHtml runs only when at least one row matched, otherwise
                                        // text stays empty.
                                        text = utils.toHtml(verseText, true, true)
                                    }
                                } finally {
                                    cursor.close()
                                }
                            } finally {
                                database.close()
                            }
                        }
                        catch (e: SQLiteException) {
                            e.printStackTrace()
                        }
                        catch (e: RuntimeException) {
                            e.printStackTrace()
                        }
                        // This is empty when no rows matched or the read failed.
                        text
                    }
                    else ""
                }
                2 -> BibleDatabase.buildPassageHtml(utils, reference, viewModel.abbreviateBook, viewModel.translationName, viewModel.textFormatting)
                3 -> BibleDatabase.formatVerses(utils, reference, viewModel.abbreviateBook, viewModel.translationName, viewModel.textFormatting)
                4 -> BibleDatabase.formatQuote(utils, reference, viewModel.abbreviateBook, viewModel.translationName, viewModel.textFormatting)
                5 -> BibleDatabase.loadVerseRange(utils, reference, viewModel.abbreviateBook, viewModel.translationName, viewModel.textFormatting)
                6 -> BibleDatabase.loadPassageText(utils, reference, viewModel.textFormatting)
                else -> ""
            }

            // add the formatted verses
            items += range
        }

        var html: String = ""

        // form the html
        if (viewModel.globals.currentBible.rightToLeft) {
            html = (viewModel.globals.htmlHeader + "<body style=\"font-family:'" + viewModel.globals.bodyFont +
                "'; font-size:" + viewModel.globals.bodySize + "px; text-align:right; color:" + viewModel.globals.textColor +
                "; background-color:" + viewModel.globals.backgroundColor + ";\" dir=\"rtl\" id=\"body\">\n")
        }
        else {
            html = (viewModel.globals.htmlHeader + "<body style=\"font-family:'" + viewModel.globals.bodyFont +
                "'; font-size:" + viewModel.globals.bodySize + "px; text-align:left; color:" + viewModel.globals.textColor +
                "; background-color:" + viewModel.globals.backgroundColor + ";\" id=\"body\">\n")
        }

        // append the verses and the closing tag
        html += items + "\n</body></html>"

        // load the reformatted html into the web view
        this.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "")
    }

    companion object {
        /** Creates an instance of the copy fragment, it needs to be created by a call to this function rather than [CopyFragment]() **/
        fun newInstance(): CopyFragment {
            val args = Bundle()
            // newInstance always stores false, so a fragment made here always shows the reference
            // edit text instead of the slider.
            args.putSerializable("SHOWSLIDER", false)
            val fragment = CopyFragment()
            fragment.arguments = args

            return fragment
        }
    }

}
