/*
 * Turns SQLite module files and the user's own databases into HTML pages for a web view. Most
 * builders take the current module and position from settings, query a read-only database, mark
 * the rows up and pass them through toHtml inside settings.htmlHeader and a styled body. Several
 * methods write back into settings, such as commentaryIndex, lexiconIndex, readingPlanDay and the
 * result and bookmark lists. The create methods in loadData set the user database paths that
 * importAll and the note, tag and highlight lookups open. Module lists must be filled before the
 * find and has lookups, and copyPericopeFile must run before getHeadings.
 */
package app.bible

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.widget.Toast
import app.model.FileHeader
import app.model.Layout
import app.model.Record
import app.model.RecordDraft
import modes.BibleModes
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.nio.charset.Charset
import java.text.Collator
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern
import kotlin.text.substringAfterLast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.fennelia.fennelia.R
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Provides functions that retrieve information from a Bible module file.
 */
@Suppress("LocalVariableName", "PrivatePropertyName", "ClassName", "Unchecked_Cast", "USELESS_CAST")
class BibleDatabase(@JvmField val context: Context, @JvmField val settings: AppSettings) {
    /**
     * Takes its settings from AppSettings.instance. When that is still null, error() throws
     * IllegalStateException, so AppSettings must be set up before this constructor runs.
     */
    constructor(context: Context) : this(context, AppSettings.instance ?: error("Globals must be initialized!"))


    /**
     * Rewrites module marker tags into HTML in a fixed order. formatted chooses CSS-class spans
     * with hair-space padding for superscripts. highlight turns ref, num and tvm markers into
     * colored spans without links. linkGoldNotes makes note markers plain gold superscripts
     * instead of clickable ones. For example, with formatted set and no highlight, <ref>Jhn
     * 3:16</ref> becomes an anchor with href ref:Jhn.3.16, and <num>G25</num> becomes a
     * superscript num:G25 link.
     */
    @JvmOverloads
    fun toHtml(html: String, formatted: Boolean = true, highlight: Boolean = false, linkGoldNotes: Boolean = false): String {
        // The parameter is shadowed by a var so each step can reassign the growing result.
        var html = html

        // Italics are grayed only in the formatted form; unformatted output keeps the bare <i>
        // tags.
        if (formatted) html = html.replace("<i>", "<span class=\"gra\"><i>").replace("</i>", "</i></span>")

        // Red text tags are dropped when formatted and red letters are off.
        html = html.replace("<red>", (if (formatted && !settings.redLetters) "" else "<span class=\"red\">"))
                .replace("</red>", (if (formatted && !settings.redLetters) "" else "</span>"))
                .replace("<blu>", "<span class=\"blu\">").replace("</blu>", "</span>")
                .replace("<gra>", "<span class=\"gra\">").replace("</gra>", "</span>")

        // A reference is a three-character book, a chapter of one to three digits and a verse part
        // of up to eleven digits, hyphens and colons, so <ref>Jhn 3:16-18</ref> links to
        // ref:Jhn.3.16-18. Ref tags whose content does not fit are removed by the next two
        // replacements, which keep their inner text as plain words.
        html = html.replace("<ref>(...) ([0-9]{1,3}):([0-9\\-:]{1,11})</ref>".toRegex(),
                            (if (highlight) "<span class=\"gre\">$1 $2:$3</span>" else "<a href=\"ref:$1.$2.$3\" class=\"ref\">$1 $2:$3</a>"))
                .replace("<ref>", "").replace("</ref>", "")

        // Numbers of the G or H form become num: links, or purple spans when highlighting. Any
        // other <num> content, such as <num>x</num>, keeps its text: it becomes a bare superscript
        // when formatted and plain text otherwise.
        html = if (formatted) {
            html.replace("<num>([GH][0-9]{1,4}[a-h]?)</num>".toRegex(), if (highlight) "&#x200A;<span class=\"sup pur\">$1</span>&#x200A;" else "&#x200A;<span class=\"sup\"><a href=\"num:$1\" class=\"num\">$1</a></span>&#x200A;")
                    .replace("<num>", "&#x200A;<span class=\"sup\">").replace("</num>", "</span>&#x200A;")
        } else html.replace("<num>([GH][0-9]{1,4}[a-h]?)</num>".toRegex(), if (highlight) "<span class=\"pur\">$1</span>" else "<a href=\"num:$1\" class=\"num\">$1</a>").replace("<num>", "").replace("</num>", "")

        // tvm codes are only handled in the formatted form; unformatted output leaves <tvm> tags
        // as they are.
        html = if (formatted) {
            if (highlight) {
                html.replace("<tvm>", "&#x200A;<span class=\"sup blu\">")
            } else {
                // Codes become tvm: links only when a dictionary abbreviated RMAC is installed;
                // otherwise every code stays a plain superscript. A code is one to twelve
                // characters drawn from A-Z, 1-3 and hyphens.
                if (hasDictionary("RMAC"))
                    html = html.replace("<tvm>([A-Z1-3\\-]{1,12})</tvm>".toRegex(), "&#x200A;<span class=\"sup\"><a href=\"tvm:$1\" class=\"tvm\">$1</a></span>&#x200A;")
                // This replace is the value of the else branch. The closing </tvm> replacement
                // after the braces applies to whichever branch ran.
                html.replace("<tvm>", "&#x200A;<span class=\"sup\">")
            }.replace("</tvm>", "</span>&#x200A;")
        } else html

        // Gold notes are padded superscripts with no handler. Otherwise each note is an anchor
        // whose onclick calls the page script function getNotLinkText. Unformatted output leaves
        // <not> tags untouched.
        html = if (formatted) {
            if (linkGoldNotes) html.replace("<not>", "&#x200A;<span class=\"sup gol\">").replace("</not>", "</span>&#x200A;")
            else html.replace("<not>", "&#x200A;<span class=\"sup\"><a href=\"javascript:void(0)\" onclick=\"getNotLinkText(this);\" class=\"not\">").replace("</not>", "</a></span>&#x200A;")
        } else html

        // Formatted output styles heb, grk and lat runs and search hits through their classes.
        // Unformatted output adds the blu class to those runs and leaves <search> tags in place.
        html = if (formatted) {
            html.replace("<heb>", "<span class=\"heb\">").replace("</heb>", "</span>")
                    .replace("<grk>", "<span class=\"grk\">").replace("</grk>", "</span>")
                    .replace("<lat>", "<span class=\"lat\">").replace("</lat>", "</span>")
                    .replace("<search>", "<span class=\"search\">").replace("</search>", "</span>")
        } else html.replace("<heb>", "<span class=\"heb blu\">").replace("</heb>", "</span>")
                .replace("<grk>", "<span class=\"grk blu\">").replace("</grk>", "</span>")
                .replace("<lat>", "<span class=\"lat blu\">").replace("</lat>", "</span>")

        // Collapses the padding between adjacent superscript markers: "</span>&#x200A;
        // &#x200A;<span" becomes "</span> <span", so the two superscripts are separated by a
        // single space.
        html = html.replace("&#x200A; &#x200A;", " ")

        return html
    }

    /**
     * Builds a side-by-side page of settings.book and settings.chapter with one column per module
     * in settings.parallelBibles. The row count is the highest last verse among the modules. Each
     * module gives one cell per verse, with an empty div where it lacks that verse. The heading
     * table appears twice: once in a fixed parallel_header div and once as the first rows of the
     * verse table.
     */
    fun parallelBibleHtml(): String {
        val book = settings.book
        val chapter = settings.chapter

        val sbHtml = StringBuilder()

        // With no modules in parallelBibles, only a prompt to select a parallel Bible is shown.
        if (settings.parallelBibles.isEmpty()) {
            val pleaseSelect = context.getString(R.string.SELECT_PARALLEL_BIBLE_FROM_THE_OPTIONS)
            sbHtml.append(settings.htmlHeader)
            sbHtml.append("<body style=\"font-family:'")
            sbHtml.append(settings.bodyFont)
            sbHtml.append("'; font-size:")
            sbHtml.append(settings.bodySize)
            sbHtml.append("px; text-align:left; color:")
            sbHtml.append(settings.textColor)
            sbHtml.append("; background-color:")
            sbHtml.append(settings.backgroundColor)
            sbHtml.append(";\" id=\"body\"><span class=\"red\">")
            sbHtml.append(pleaseSelect)
            sbHtml.append("</span></body></html>")
        } else {
            // A module lacking the chapter reports 0 from getLastVerse, so it never lowers the row
            // count. When every module reports 0, the loops below add no verses.
            var lastVerse = 0

            for (header in settings.parallelBibles) {
                val verse = getLastVerse(book, chapter, header)
                if (verse > lastVerse) lastVerse = verse
            }

            // Holds one list per module, in parallelBibles order; index i of a list holds verse
            // i+1.
            val sbs = ArrayList<List<String>>()

            try {
                for (header in settings.parallelBibles) {
                    // Each module database is opened read-only and closed in the finally block,
                    // even when a query throws.
                    val db = SQLiteDatabase.openDatabase(header.path, null, SQLiteDatabase.OPEN_READONLY)
                    try {
                        val vs = ArrayList<String>()

                        // Runs one query per verse per module, so a 50-verse chapter in three
                        // modules runs 150 queries.
                        for (verse in 1..lastVerse) {
                            val cursor = db.rawQuery("SELECT Scripture FROM [Bible] WHERE Book = " + book + " AND Chapter = " + chapter + " AND Verse = " + verse, null)

                            try {
                                // A missing verse still gets a cell, so every list keeps exactly
                                // lastVerse entries and the rows line up by index.
                                vs.add(if (!cursor.moveToFirst()) "<div></div>" else {
                                    val vsBuilder = StringBuilder()
                                    val scripture = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                                    // Right-to-left modules are laid out right-to-left and right-aligned.
                                    if (!header.rightToLeft) {
                                        // The href carries book.chapter.verse for navigation, and
                                        // the same triple is the element id used by the page
                                        // script selectVerse.
                                        vsBuilder.append("<div><a href=\"verseid:").append(book).append('.').append(chapter).append('.').append(verse)
                                                .append("\" id=\"").append(book).append('.').append(chapter).append('.').append(verse)
                                                .append("\" onclick=\"selectVerse(this);\"><span class=\"verse\">").append(verse)
                                    } else {
                                        vsBuilder.append("<div style=\"text-align:right;\" dir=\"rtl\"><a href=\"verseid:").append(book).append('.').append(chapter).append('.').append(verse)
                                                .append("\" id=\"").append(book).append('.').append(chapter).append('.').append(verse)
                                                .append("\" onclick=\"selectVerse(this);\"><span class=\"verse\">").append(verse)
                                    }
                                    // Two non-breaking spaces separate the verse number from the
                                    // text inside the same link.
                                    vsBuilder.append("</span>&nbsp;&nbsp;</a>").append(scripture).append("</div>")
                                    vsBuilder.toString()
                                })
                            } finally {
                                cursor.close()
                            }
                        }
                        sbs.add(vs)
                    } finally {
                        db.close()
                    }
                }
            } catch (e: SQLiteException) {
                // A failure ends the loop. sbs keeps the modules already read, and the page is
                // still built from them.
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }

            val bookName = getBookName2(book)

            // The colspan follows sbs.size, the number of modules read, while the th cells below
            // list every module in parallelBibles.
            var colHeadingHtml = "<table><tr><th colspan=" + sbs.size + "><span style=\"font-size:125%;\">" + bookName + " " + chapter + "</span></th></tr><tr>"
            for (header in settings.parallelBibles) {
                colHeadingHtml += "<th>" + header.name + "</th>"
            }
            colHeadingHtml += "</tr></table>"

            // The verse table repeats the same two heading rows before its verse rows.
            var rowHtml = "<table><tr><th colspan=" + sbs.size + "><span style=\"font-size:125%;\">" + bookName + " " + chapter + "</span></th></tr><tr>"
            for (header in settings.parallelBibles) {
                rowHtml += "<th>" + header.name + "</th>"
            }
            rowHtml += "</tr>"

            // The row count follows the first list's length. All lists share that length, and when
            // no list was read there are no rows.
            for (i in (sbs.firstOrNull() ?: listOf()).indices) {
                // Row ids use book_chapter_verse, the same id form as the chapter pages.
                rowHtml += "<tr id=\"" + book + "_" + chapter + "_" + (i + 1) + "\">"
                for (a in sbs.indices) {
                    rowHtml += "<td>" + sbs[a][i] + "</td>"
                }
                rowHtml += "</tr>"
            }
            rowHtml += "</table>"

            sbHtml.append(settings.htmlHeader)
            sbHtml.append("<body style=\"font-family:'")
            sbHtml.append(settings.bodyFont)
            sbHtml.append("'; font-size:")
            sbHtml.append(settings.bodySize)
            sbHtml.append("px; text-align:left; color:")
            sbHtml.append(settings.textColor)
            sbHtml.append("; background-color:")
            sbHtml.append(settings.backgroundColor)
            sbHtml.append(";\" id=\"body\">\n")
            sbHtml.append("<div class=\"parallel_header\">").append(colHeadingHtml).append("</div>")
            // Only the verse table goes through toHtml, which renders notes as gold non-clickable
            // superscripts. The fixed heading copy is appended as it is.
            sbHtml.append("<div>").append(toHtml(rowHtml, formatted = true, linkGoldNotes = true))
            sbHtml.append("</div>\n</body></html>")
        }

        return sbHtml.toString()
    }

    /**
     * Builds the page for one day of a reading plan. A dayInput of 0 picks the first unfinished
     * day, a value above the plan's last day is lowered to it, and the chosen day is saved in
     * settings.readingPlanDay. Every chapter of each row's book range comes from currentBible
     * through buildChapterHtml, followed by a checkbox for the day's Completed state. An empty
     * page comes back when the day has no rows or a query fails.
     */
    fun readingPlanHtml(dayInput: Int = 0, readingPlan: FileHeader = settings.currentReadingPlan): String {
        var day = dayInput
        var emptyOrFullHtml = buildEmptyPage()

        try {
            var days = 0
            val db = SQLiteDatabase.openDatabase(readingPlan.path, null, SQLiteDatabase.OPEN_READONLY)
            try {
                // Reads the last day number, which is shown as the total in the completion heading
                // and used as the upper clamp.
                var cursor = db.rawQuery("SELECT MAX(Day) as MaxDays FROM [Plan]", null)
                try {
                    if (cursor.moveToFirst()) {
                        days = cursor.getInt(cursor.getColumnIndexOrThrow("MaxDays"))
                    }
                    cursor.close()

                    // The first row in rowid order with Completed = 0 decides the day. When every
                    // row is complete, day stays 0, the Day = 0 query finds nothing and the empty
                    // page is returned.
                    if (day == 0) {
                        cursor = db.rawQuery("SELECT rowid,* FROM [Plan] WHERE Completed = 0 ORDER BY rowid LIMIT 1", null)
                        if (cursor.moveToFirst()) {
                            day = cursor.getInt(cursor.getColumnIndexOrThrow("Day"))
                        }
                        cursor.close()
                    }
                    else if (day > days) day = days

                    // A dayInput above the maximum was lowered to it, so 400 in a 365-day plan
                    // shows day 365. A negative dayInput is passed through unchanged and matches
                    // no row.
                    cursor = db.rawQuery("SELECT rowid,* FROM [Plan] WHERE Day = $day ORDER BY rowid", null)

                    if (cursor.moveToFirst()) {
                        settings.readingPlanDay = day      // track the selected day
                        var completed = false
                        var chapters = ""
                        var styles = ""

                        // A day may have several rows, each naming a book and a chapter range.
                        do  {
                            val book = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                            val fromChapter = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterBegin"))
                            val toChapter = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterEnd"))
                            // Completed is reread on every row, so the last row of the day decides
                            // whether the box is checked.
                            completed = cursor.getInt(cursor.getColumnIndexOrThrow("Completed")) != 0

                            // A range with ChapterBegin above ChapterEnd adds no chapters, but it
                            // still adds its rule and its highlight styles.
                            if (fromChapter <= toChapter) {
                                for (chapter in fromChapter..toChapter) {
                                    // buildChapterHtml opens currentBible once per chapter, so a
                                    // day of four chapters opens it four times.
                                    chapters += buildChapterHtml(book, chapter)
                                }
                            }
                            chapters += "<hr />"
                            // Gathers the highlight rules for the whole range into the style
                            // block.
                            styles += getHighlightStyles(book, fromChapter, toChapter)
                        } while (cursor.moveToNext())

                        // The two branches differ only in the checked attribute. The checkbox id
                        // and name take the form day_N, for example day_12, and its onclick calls
                        // updateReading.
                        val readingHtml = if (completed) {
                            chapters + "<h2>Completed Reading " + day + " of " + days + "</h2>\n" +
                                    "<h2><input type=\"checkbox\" id=\"day_" + day + "\" name=\"day_" + day + "\" data-icon1=\"" + context.getString(R.string.YES) +
                                    "\" data-icon2=\"" + context.getString(R.string.NO) + "\" onclick=\"updateReading(this);\" checked /></h2>\n"
                        } else {
                            chapters + "<h2>Completed Reading " + day + " of " + days + "</h2>\n" +
                                    "<h2><input type=\"checkbox\" id=\"day_" + day + "\" name=\"day_" + day + "\" data-icon1=\"" + context.getString(R.string.YES) +
                                    "\" data-icon2=\"" + context.getString(R.string.NO) + "\" onclick=\"updateReading(this);\" /></h2>\n"
                        }

                        // A right-to-left currentBible switches the whole page body to right-to-left.
                        emptyOrFullHtml = if (settings.currentBible.rightToLeft) {
                            settings.htmlHeader + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize +
                                    "px; text-align:right; color:" + settings.textColor + "; background-color:" + settings.backgroundColor +
                                    ";\" dir=\"rtl\" id=\"body\">\n"
                        } else {
                            settings.htmlHeader + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize +
                                    "px; text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor +
                                    ";\" id=\"body\">\n"
                        }
                        // The heading is today's date, formatted as month name and day, whatever
                        // plan day is selected.
                        emptyOrFullHtml += "<h1>" + LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM d")) + "</h1>\n"
                        // Formatted conversion turns the chapters' marker tags into styled HTML.
                        emptyOrFullHtml += toHtml(readingHtml, formatted = true) + "\n</body></html>"

                        if (styles.isNotEmpty()) {
                            emptyOrFullHtml = emptyOrFullHtml.replace("/* highlight styles */", styles)
                        }
                    }
                } finally {
                    cursor.close()
                }
            } finally {
                db.close()
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        return emptyOrFullHtml
    }




















    // Companion helpers that build HTML for verse ranges, passages, commentary and whole chapters
    // from the Bible module databases.


    // Builds the HTML for references, verse comparisons and chapters, styles pages with the
    // theme and font settings, and looks up modules.




    fun loadReadingPlans() {
        // Appends a FileHeader to settings.installedReadingPlans for each .brpi file in the app
        // data directory that has a Details row. The list is not cleared here, so callers clear it
        // first, as copyUriToUserDirectory does. The !! makes a null directory listing throw a
        // NullPointerException.
        val names: Array<String> = context.dataDir.list()!!
        // The comparator looks only at extensions, and the sort is stable for object arrays. Files
        // with the same extension therefore keep the order the directory listing gave.
        Arrays.sort(
            names
        ) { name1: String, name2: String ->
            val extension1: String = File(name1).extension.uppercase(Locale.ROOT)
            val extension2: String = File(name2).extension.uppercase(Locale.ROOT)
            extension1.compareTo(extension2)
        }
        for (name in names) {
            val extension = File(name).extension.uppercase(Locale.ROOT)
            // The extension was uppercased with Locale.ROOT, so plan.brpi and plan.BRPI are both
            // accepted.
            if (extension.contentEquals("BRPI")) {
                val modulePath = context.dataDir.absolutePath + "/" + name
                try {
                    val moduleDb =
                        SQLiteDatabase.openDatabase(modulePath, null, SQLiteDatabase.OPEN_READONLY)
                    // Only the first Details row is read.
                    val moduleCsr = moduleDb.rawQuery("SELECT * FROM [Details]", null)
                    if (moduleCsr.moveToFirst()) {
                        // The header holds the full path; name comes from Abbreviation and title
                        // from Title.
                        val module = FileHeader(modulePath)
                        val file = File(modulePath)
                        val date = Instant.ofEpochMilli(file.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                        val size = file.length()
                        val moduleName = moduleCsr.getString(moduleCsr.getColumnIndexOrThrow("Abbreviation"))
                        module.name = moduleName
                        val full = moduleCsr.getString(moduleCsr.getColumnIndexOrThrow("Information"))
                        val title = moduleCsr.getString(moduleCsr.getColumnIndexOrThrow("Title"))
                        module.title = title
                        // A module reaches the list only after Abbreviation, Information and Title
                        // were all read. A Details table missing any of them throws in
                        // getColumnIndexOrThrow and adds nothing.
                        settings.installedReadingPlans.add(module)
                    }
                    moduleCsr.close()
                    moduleDb.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e2: RuntimeException) {
                    e2.printStackTrace()
                }
            }
        }
    }

    /**
     * Gives the same marker tags fixed inline colors and fonts instead of CSS classes;
     * searchScriptures uses it for result summaries. No links are made: references, numbers, codes
     * and notes all become colored text or superscripts.
     */
    fun styleTags(html: String): String {
        // gray <i>
        var styled = html.replace("<i>", "<span style=\"color: #757575;\"><i>", false)
        styled = styled.replace("</i>", "</i></span>", false)
        if (!settings.redLetters) {
            // plain text
            styled = styled.replace("<red>", "", false)
            styled = styled.replace("</red>", "", false)
        } else {
            // color red
            styled = styled.replace("<red>", "<span style=\"color: #DA3737;\">", false)
            styled = styled.replace("</red>", "</span>", false)
        }
        styled = styled.replace("<blu>", "<span style=\"color: #2E78C2;\">", false)
        styled = styled.replace("</blu>", "</span>", false)
        styled = styled.replace("<gra>", "<span style=\"color: #757575;\">", false)
        styled = styled.replace("</gra>", "</span>", false)
        // color grn <ref>
        val pattern = Pattern.compile("<ref>(...) ([0-9]{1,3}):([0-9\\-:]{1,11})</ref>")
        val matcher = pattern.matcher(styled)
        val refReplacement = "<span style=\"color: #238554;\">$1 $2:$3</span>"
        styled = matcher.replaceAll(refReplacement)
        styled = styled.replace("<ref>", "", false)
        styled = styled.replace("</ref>", "", false)
        // color purp using &#x200A;
        // A Strong's-style number is G or H, 1–4 digits and an optional letter a–h, e.g.
        // "<num>H1234a</num>"; the hair spaces keep the superscript from touching the words beside
        // it.
        val numPattern = Pattern.compile("<num>([GH][0-9]{1,4}[a-h]?)</num>")
        val numMatcher = numPattern.matcher(styled)
        val numReplacement = "&#x200A;<sup><small><span style=\"color: #9753DB;\">$1</span></small></sup>&#x200A;"
        styled = numMatcher.replaceAll(numReplacement)
        // Leftover num tags that did not match the pattern still get the superscript wrapper,
        // without color.
        styled = styled.replace("<num>", "&#x200A;<sup><small>", false)
        styled = styled.replace("</num>", "</small></sup>&#x200A;", false)
        // Codes and notes become colored superscripts. Unlike in toHtml, codes are styled whether
        // or not an RMAC dictionary is installed.
        styled = styled.replace("<tvm>", "&#x200A;<sup><small><span style=\"color: #2E78C2;\">", false)
        styled = styled.replace("</tvm>", "</span></small></sup>&#x200A;", false)
        styled = styled.replace("<not>", "&#x200A;<sup><small><span style=\"color: #8D7221;\">", false)
        styled = styled.replace("</not>", "</span></small></sup>&#x200A;", false)
        // heb, grk and lat runs get their own font families at 115 to 120 percent size; heb runs
        // are also right-aligned.
        styled = styled.replace(
            "<heb>",
            "<span style=\"font-family: 'Ezra SIL'; font-size: 115%; text-align: right; line-height: 0;\">",
            false
        )
        styled = styled.replace("</heb>", "</span>", false)
        styled = styled.replace("<grk>", "<span style=\"font-family: 'Galatia SIL'; font-size: 115%; line-height: 0;\">", false)
        styled = styled.replace("</grk>", "</span>", false)
        styled = styled.replace("<lat>", "<span style=\"font-family: 'Doulos SIL'; font-size: 120%; line-height: 0;\">", false)
        styled = styled.replace("</lat>", "</span>", false)
        // Search hits get a highlight background and black text. If the text later passes through
        // applyTheme, that black becomes settings.textColor.
        styled = styled.replace("<search>", "<span style=\"color: #000000; background-color: #D7AEFB;\">", false)
        styled = styled.replace("</search>", "</span>", false)
        // As in toHtml, two adjacent superscripts separated by a space end up with one plain space
        // instead of two hair spaces plus the space.
        styled = styled.replace("&#x200A; &#x200A;", " ", false)
        return styled
    }

    /**
     * Adapts stored HTML, such as a study note, to the current theme. For the four named themes,
     * the color declarations of the other themes are removed. Then black text and black text
     * stroke become settings.textColor, and the link blue #0000EE becomes #0071EE. Under daylight,
     * for example, the navy, brown and stripThemeColors colors are removed and the slate ones
     * kept. An unknown theme strips nothing but still gets the three replacements.
     */
    fun applyTheme(html: String): String {
        var page = html
        if (settings.theme.contentEquals("daylight")) {
            page = stripThemeColors(stripBrownStyles(stripNavyStyles(page)))
        } else if (settings.theme.contentEquals("dimlight")) {
            page = stripThemeColors(stripNavyStyles(stripSlateStyles(page)))
        } else if (settings.theme.contentEquals("lamplight")) {
            page = stripThemeColors(stripBrownStyles(stripSlateStyles(page)))
        } else if (settings.theme.contentEquals("lowlight")) {
            page = stripBrownStyles(stripNavyStyles(stripSlateStyles(page)))
        }
        // A declaration only matches after a space, semicolon, quote or brace. background-color:
        // #000000 is therefore untouched, because '-' comes before its color. With textColor
        // #CFCFCF, style="color:#000000;" becomes style="color:#CFCFCF;", and groups 1 and 3 keep
        // the delimiters.
        val pattern = Pattern.compile("([ ;\"{])(color: ?)#000000([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        var replacement = "$1$2${settings.textColor}$3"
        var matcher = pattern.matcher(page)
        page = matcher.replaceAll(replacement)
        // Applies the same rewrite to -webkit-text-stroke, so outlined text follows the theme
        // color too.
        val pattern2 = Pattern.compile("([ ;\"{])(-webkit-text-stroke: ?)#000000([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        replacement = "$1$2${settings.textColor}$3"
        matcher = pattern2.matcher(page)
        page = matcher.replaceAll(replacement)
        // The match is case-insensitive, so #0000ee is caught as well.
        val pattern3 = Pattern.compile("([ ;\"{])(color: ?)#0000EE([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        replacement = "$1$2#0071EE$3"  // blue
        matcher = pattern3.matcher(page)
        return matcher.replaceAll(replacement)
    }

    /**
     * Returns a short preview of a stored page: the text between </head> and </html> when that
     * part is non-empty, cut to its first 500 characters. Both substring calls fall back to the
     * whole string when a marker is missing, so a fragment with neither marker is only cut. The
     * cut may end inside a tag or entity.
     */
    fun getPreview(html: String): String {
        if (html.isEmpty()) return ""
        var result = html
        // keep only the part between </head> and </html> when there is one
        val body = result.substringAfter("</head>").substringBefore("</html>")
        if (body.isNotEmpty()) {
            result = body
        }
        if (result.length > 500) {
            result = result.substring(0, 500)
        }
        return result
    }

    /**
     * Replaces every quoted font-family value, and the quoted family in a font shorthand, with
     * settings.bodyFont. With bodyFont Serif, font-family: 'Times New Roman'; becomes font-family:
     * 'Serif';. Unquoted families are left as they are, as are names longer than 100 characters or
     * containing anything other than letters, digits and spaces.
     */
    fun applyFontFamily(html: String): String {
        val pattern = Pattern.compile("([ ;\"{])(font-family: ?)'[A-Za-z0-9 ]{1,100}'([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        var replacement = "$1$2'${settings.bodyFont}'$3"
        var matcher = pattern.matcher(html)
        var page = matcher.replaceAll(replacement)
        // [^']* keeps whatever precedes the quoted family in the shorthand, such as a size or
        // weight, as group 3.
        val pattern2 = Pattern.compile("([ ;\"{])(font: ?)([^']*)'[A-Za-z0-9 ]{1,100}'([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        replacement = "$1$2$3'${settings.bodyFont}'$4"
        matcher = pattern2.matcher(page)
        page = matcher.replaceAll(replacement)
        return page
    }

    /**
     * Sets every font-size and every font shorthand size to settings.bodySize in px. The size must
     * be one to six digits or dots followed by exactly two letters. With bodySize 18, font-size:
     * 1.2em; becomes font-size: 18px;, while percentages and unitless values are left as they are.
     */
    fun applyFontSize(html: String): String {
        var page = html
        val pattern = Pattern.compile("([ ;\"{])(font-size: ?)[0-9.]{1,6}[A-Za-z][A-Za-z]([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        var replacement = "$1$2${settings.bodySize}px$3"
        var matcher = pattern.matcher(page)
        page = matcher.replaceAll(replacement)
        // In a shorthand only the leading size is replaced. With bodySize 18, font: 12pt 'Arial'
        // becomes font: 18px 'Arial', because the text after the size separator stays.
        val pattern2 = Pattern.compile("([ ;\"{])(font: ?)[0-9.]{1,6}[A-Za-z][A-Za-z]([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        replacement = "$1$2${settings.bodySize}px$3"
        matcher = pattern2.matcher(page)
        page = matcher.replaceAll(replacement)
        return page
    }

    /**
     * Returns the first installed plan whose name equals the argument exactly, or a fresh
     * FileHeader when none does.
     */
    fun findReadingPlan(name: String): FileHeader {
        for (plan in settings.installedReadingPlans) {
            if (plan.name.contentEquals(name)) {
                return plan
            }
        }
        return FileHeader()
    }

    /**
     * Builds the HTML for one chapter of currentBible as part of a reading plan day. It starts
     * with an h2 of the book's full title and the chapter, then optional pericope headings and one
     * paragraph per verse. Each paragraph carries a verseid link, note and tag icon links and a
     * highlight span. A chapter with no rows gives a red not-available message; a failed query
     * gives only the heading.
     */
    fun buildChapterHtml(book: Int, chapter: Int): String {
        // Headings come from pericope.dat and are read before the Bible is opened.
        val heading = getHeadings(book, chapter)
        val chapterName = getBookName2(book)
        var content = ""
        try {
            val db = SQLiteDatabase.openDatabase(settings.currentBible.path, null, SQLiteDatabase.OPEN_READONLY)
            val query = "SELECT * FROM [Bible] WHERE Book = $book AND Chapter = $chapter ORDER BY Verse"
            val cursor = db.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                // The abbreviation labels each verse, while the chapter heading uses the full
                // title from getBookName2.
                val bookName = getBookName(book)
                do {
                    val verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                    val scripture = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                    if (settings.showPericopes) {
                        // A heading is emitted before the verse whose number equals its verse; the
                        // break allows at most one heading per verse.
                        for (head in heading) {
                            if (verse == head.verse) {
                                content = "$content<h2>" + head.title + "</h2>\n"
                                break
                            }
                        }
                    }
                    if (settings.currentBible.strongs) {
                        // The paragraph class, strong or bible, follows the module's strongs flag.
                        // The id book_chapter_verse matches the row ids of the other pages.
                        content = "$content<p class=\"strong\" id=\"" + book + "_" + chapter + "_" + verse + "\">"
                    } else {
                        content = "$content<p class=\"bible\" id=\"" + book + "_" + chapter + "_" + verse + "\">"
                    }
                    content += "<a href=\"verseid:" + book + "." + chapter + "." + verse + "\" id=\"" + book + "." + chapter + "." + verse + "\" onclick=\"selectVerse(this);\">" +
                            "<span class=\"verse\">" + bookName + " " + chapter + ":" + verse + "</span>&nbsp;</a>"
                    // hasNote and hasTag each open their database once per verse, so a 30-verse
                    // chapter opens the notes and tags databases 30 times each.
                    if (hasNote(book, chapter, verse)) {
                        // The link scheme note:book.chapter.verse opens the note; the tag: link
                        // below works the same way.
                        content += "<a href=\"note:" + book + "." + chapter + "." + verse + "\">&nbsp;\uD83D\uDCDD&nbsp;</a>"
                    }
                    if (hasTag(book, chapter, verse)) {
                        content += "<a href=\"tag:" + book + "." + chapter + "." + verse + "\">&nbsp;\uD83C\uDFF7&nbsp;</a>"
                    }
                    // The class highlight_book_chapter_verse is the selector that
                    // getHighlightStyles writes rules for.
                    content += "&nbsp;<span class=\"highlight_" + book + "_" + chapter + "_" + verse + "\">" + scripture + "</span>"
                    content += "</p>\n"
                } while (cursor.moveToNext())
            } else {
                // Replaces any content built so far; the chapter heading is still prepended on
                // return.
                content = "<h1><span dir=\"ltr\"><red>Not available in the " + settings.currentBible.name + " Bible.</red></span></h1>\n"
            }
            cursor.close()
            db.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
        // The heading goes first even when content is empty after an exception.
        return "<h2>" + chapterName + " " + chapter + "</h2>\n" + content
    }

    /**
     * Same lookup as findReadingPlan but over installedReferenceBooks.
     */
    fun findReference(abbreviation: String): FileHeader {
        for (reference in settings.installedReferenceBooks) {
            if (reference.name.contentEquals(abbreviation)) {
                return reference
            }
        }
        // A fresh FileHeader signals that no reference book matched.
        return FileHeader()
    }





    /**
     * Rewrites the Bible table of the bookmarks database from settings.bookmarks. Every row is
     * deleted, then each bookmark is inserted in its own transaction. The columns mirror what
     * importAll reads back: Volume takes the module name, Title the bookmark's path and Details
     * its summary, so a reload gives the same list.
     */
    fun rebuildBibleDatabase() {
        try {
            val database = SQLiteDatabase.openDatabase(settings.bookmarksDatabase.path, null, SQLiteDatabase.OPEN_READWRITE)
            database.beginTransaction()
            try {
                // The delete is committed on its own before any insert, so the table is briefly
                // empty.
                database.delete("Bible", null, null)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            for (bookmark in settings.bookmarks) {
                val values = ContentValues()
                // Book, chapter and verse come from the bookmark's values under the lowercase keys
                // that importAll writes.
                values.put("Book", bookmark.values.getAsInteger("book"))
                values.put("Chapter", bookmark.values.getAsInteger("chapter"))
                values.put("Verse", bookmark.values.getAsInteger("verse"))
                values.put("Volume", bookmark.fileInfo.name)
                values.put("Title", bookmark.path)
                values.put("Details", bookmark.summary)
                database.beginTransaction()
                try {
                    database.insert("Bible", null, values)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
            // Reached only after all inserts; an exception skips it and goes to the handlers.
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    /**
     * Clears progress on the current reading plan by setting Completed to 0 on every Plan row.
     * readingPlanHtml with day 0 then starts again from the first row.
     */
    fun resetPlanProgress() {
        try {
            val database = SQLiteDatabase.openDatabase(settings.currentReadingPlan.path, null, SQLiteDatabase.OPEN_READWRITE)
            val values = ContentValues()
            values.put("Completed", 0)
            database.beginTransaction()
            try {
                // A null where-clause updates all rows.
                database.update("Plan", values, null, null)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    /**
     * Copies a picked document into the app data directory, where loadReadingPlans looks, then
     * relists the plans. The file name is the last segment of the resolved path, or of uri.path
     * when no path resolves. The copy runs on an IO coroutine, so the function returns before the
     * file exists. An existing file of the same name is overwritten.
     */
    fun copyUriToUserDirectory(uri: Uri) {
        val filePath = getFilePathFromUri(uri) ?: ""
        var fileName = if (filePath.isEmpty()) {
            uri.path.toString()
        } else {
            filePath
        }
        // Only the part after the last slash is kept, so the directory part of the resolved path
        // does not matter here.
        fileName = fileName.substringAfterLast("/")
        val file = File("${context.dataDir.absolutePath}/$fileName")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val input = context.contentResolver.openInputStream(uri)
                if (input != null) {
                    val output = FileOutputStream(file.absolutePath)
                    val buffer = ByteArray(8192)
                    var count: Int
                    // read returns -1 at the end of the stream, which ends the loop, as does a
                    // 0-byte read.
                    while (input.read(buffer).also { count = it } > 0) {
                        output.write(buffer, 0, count)
                    }
                    output.flush()
                    output.close()
                    input.close()
                    // The plans are listed again, the copied one with them.
                    Handler(Looper.getMainLooper()).post { settings.installedReadingPlans.clear(); loadReadingPlans() }
                }
            } catch (error: Throwable) {
                // Copy failures are ignored here
            }
        }
    }

    /**
     * Removes the text color #292F33 and background #FFFFFF declarations, keeping the delimiter in
     * front and dropping trailing semicolons and spaces. style="color:#292F33; font-size:12px"
     * becomes style="font-size:12px". applyTheme calls it under dimlight, lamplight and lowlight.
     */
    fun stripSlateStyles(html: String): String {
        val pattern = Pattern.compile("([ ;\"{])color: ?#292F33[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher = pattern.matcher(html)
        var result = matcher.replaceAll("$1")
        // Backgrounds need their own pattern: in background-color the character before color is
        // '-', which the first pattern's delimiter class excludes.
        val pattern2 = Pattern.compile("([ ;\"{])background-color: ?#FFFFFF[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher2 = pattern2.matcher(result)
        result = matcher2.replaceAll("$1")
        return result
    }

    /**
     * Performs the same removal for text color #221808 and background #BDE7CF. applyTheme calls it
     * under daylight, lamplight and lowlight.
     */
    fun stripBrownStyles(html: String): String {
        val pattern = Pattern.compile("([ ;\"{])color: ?#221808[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher = pattern.matcher(html)
        var result = matcher.replaceAll("$1")
        val pattern2 = Pattern.compile("([ ;\"{])background-color: ?#BDE7CF[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher2 = pattern2.matcher(result)
        result = matcher2.replaceAll("$1")
        return result
    }

    /**
     * Performs the same removal for text color #202638 and background #FBF0D9. applyTheme calls it
     * under daylight, dimlight and lowlight.
     */
    fun stripNavyStyles(html: String): String {
        val pattern = Pattern.compile("([ ;\"{])color: ?#202638[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher = pattern.matcher(html)
        var result = matcher.replaceAll("$1")
        val pattern2 = Pattern.compile("([ ;\"{])background-color: ?#FBF0D9[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher2 = pattern2.matcher(result)
        result = matcher2.replaceAll("$1")
        return result
    }

    /**
     * Copies a picked module file into filesDir and loads it by extension through loadModuleFile.
     * Name and extension come from the resolved path when there is one, otherwise from uri.path.
     * The work runs on an IO coroutine. Any failure, in the copy or the load, shows its message in
     * a long toast on the main thread.
     */
    fun importUriToDataDirectory(uri: Uri) {
        val filePath = getFilePathFromUri(uri) ?: ""
        val fileName = if (filePath.isEmpty()) {
            uri.path.toString().substringAfterLast("/")
        } else {
            filePath.substringAfterLast("/")
        }
        // The extension is everything after the last dot. A name without a dot gives the whole
        // path text, which matches no module kind and loads nothing.
        val fileExt = if (filePath.isEmpty()) {
            uri.path.toString().substringAfterLast(".")
        } else {
            filePath.substringAfterLast(".")
        }
        // Modules go into filesDir, unlike reading plans, which copyUriToUserDirectory puts in
        // dataDir.
        val file = File("${context.filesDir.absolutePath}/$fileName")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val input = context.contentResolver.openInputStream(uri)
                if (input != null) {
                    val output = FileOutputStream(file.absolutePath)
                    val buffer = ByteArray(8192)
                    var count: Int
                    while (input.read(buffer).also { count = it } > 0) {
                        output.write(buffer, 0, count)
                    }
                    output.flush()
                    output.close()
                    input.close()
                    // loadModuleFile runs here on the IO thread, so the installed lists are
                    // changed off the main thread.
                    loadModuleFile(file, fileExt)
                }
            } catch (error: Throwable) {
                // Failures from both the copy and the module load are reported on the main thread
                // in a toast.
                Handler(Looper.getMainLooper()).post { Toast.makeText(context, error.message, Toast.LENGTH_LONG).show() }
            }
        }
    }

    /**
     * Loads a module file of filesDir into its kind's list, in place of an earlier load of the
     * same file (an import or download over an installed module).
     */
    @JvmOverloads
    fun loadModuleFile(file: File, fileExt: String = file.extension) {
        // Entries with this absolute path are dropped from all six lists, not only the list for
        // fileExt's kind, before the file is read again.
        for (modules in listOf(settings.installedBibles, settings.installedCommentaries, settings.installedDictionaries, settings.installedLexicons, settings.installedReferenceBooks, settings.installedDevotionals)) {
            modules.removeAll { it.path == file.absolutePath }
        }
        // Extensions match case-insensitively. An unknown extension removes the old entries and
        // loads nothing.
        when (fileExt.uppercase(Locale.ROOT)) {
            "BBLI" -> {
                loadFullModule(file.absolutePath)
            }
            "CMTI" -> {
                loadBasicModule(file.absolutePath)
            }
            "DEVI" -> {
                loadDevotionalModule(file.absolutePath)
            }
            "DCTI" -> {
                loadDictionaryModule(file.absolutePath)
            }
            "LEXI" -> {
                loadLexiconModule(file.absolutePath)
            }
            "REFI" -> {
                loadMapModule(file.absolutePath)
            }
        }
    }

    /**
     * Puts an opened entry at the front of its kind's history list (dropping an older copy of it)
     * as the lists show it: path the entry's title, summary the module's title, values the keys
     * that reopen it. The caller may set the record's title.
     */
    fun addHistory(history: MutableList<RecordDraft>, volume: FileHeader, path: String, values: ContentValues): RecordDraft {
        // An older entry counts as the same only when both the path and the module name match, so
        // the same title from another module stays. The new entry goes to index 0, and the list is
        // not capped here.
        history.removeAll { it.path == path && it.fileInfo.name == volume.name }
        val record = RecordDraft()
        record.fileInfo = volume
        record.path = path
        record.summary = volume.title
        record.values = values
        history.add(0, record)
        return record
    }

    /** The user's data: the five user databases and the bookmarks. */
    fun loadData() {
        // Each create method assigns its settings file field even when the file already exists.
        // importAll, which reads settings.bookmarksDatabase, therefore runs last.
        createVerseTagsDatabase()
        createCustomCategoriesDatabase()
        createMarkupDatabase()
        createBookmarksDatabase()
        createStudyNotesDatabase()
        importAll()
    }

    /** Sorts category titles in the device's language. */
    fun getCollator(): Collator = Collator.getInstance()

    /**
     * Points settings.verseDatabase at verse.tagi in dataDir and creates its schema only when the
     * file is absent. An existing file is used as it is, with no schema check.
     */
    fun createVerseTagsDatabase() {
        val file = File("${context.dataDir.absolutePath}/verse.tagi")
        settings.verseDatabase = file
        if (settings.verseDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.verseDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            // Stores one row per verse and tag, so a verse with three tags has three rows.
            database.execSQL("CREATE TABLE Tags (Book INTEGER, Chapter INTEGER, Verse INTEGER, Tag NVARCHAR(50))")
            // The composite index serves the per-verse lookups in hasTag and getVerseTags.
            database.execSQL("CREATE INDEX BookChapterVerseIndex ON Tags (Book, Chapter, Verse)")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    /**
     * Deletes every run from < to the next >, keeping text and entities, so
     * <red>Jesus</red>&nbsp;wept becomes Jesus&nbsp;wept. A lone < with no later > is kept.
     */
    fun stripHtmlTags(html: String): String {
        val pattern = Pattern.compile("<[^>]+>")
        val matcher = pattern.matcher(html)
        val result = matcher.replaceAll("")
        return result
    }

    /**
     * Shows the currentLexicon entry with the given rowid: the entry topic as h1 followed by its
     * definition, converted unformatted. The topic is cleared first, so a missing row or a failed
     * query leaves lexiconTopic empty. A missing row also sets lexiconIndex to 0, while a failure
     * keeps the old index.
     */
    fun loadLexiconEntry(lexiconIndex: Int): String {
        var finishedHtml = buildEmptyPage()
        settings.lexiconTopic = ""
        try {
            val database = SQLiteDatabase.openDatabase(settings.currentLexicon.path, null, SQLiteDatabase.OPEN_READONLY)
            val sqlQuery = "SELECT rowid,* FROM [Lexicon] WHERE rowid = $lexiconIndex"
            val cursorList = database.rawQuery(sqlQuery, null)
            if (cursorList.moveToFirst()) {
                // The stored index is the row's own rowid, which equals the argument on success.
                settings.lexiconIndex = cursorList.getInt(cursorList.getColumnIndexOrThrow("rowid"))
                settings.lexiconTopic = cursorList.getString(cursorList.getColumnIndexOrThrow("Topic"))
                var definition = cursorList.getString(cursorList.getColumnIndexOrThrow("Definition"))
                definition = "<h1>${settings.lexiconTopic}</h1>$definition"
                // Only a lexicon named exactly Strong gets its occurrence-count line turned into a
                // biblesearch link. The href ends in the topic, and the count stays as the link
                // text.
                if (settings.currentLexicon.name == "Strong") {
                    val pattern = Pattern.compile("Total KJV occurrences: ([0-9]{1,4})")
                    val replacement = "<a href=\"biblesearch:KJV+.${settings.lexiconTopic}\" style=\"color:#0071EE; text-decoration:underline;\">Total KJV occurrences: \$1</a>"
                    definition = pattern.matcher(definition).replaceAll(replacement)
                }
                finishedHtml = "${settings.htmlHeader}<body style=\"font-family:'${settings.bodyFont}'; font-size:${settings.bodySize}px; text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n"
                finishedHtml += toHtml(definition, false)
                finishedHtml += "\n</body></html>"
            } else {
                settings.lexiconIndex = 0
            }
            cursorList.close()
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
        return finishedHtml
    }

    /**
     * Shows the currentDictionary entry with the given rowid in the same way as loadLexiconEntry,
     * updating dictionaryIndex and dictionaryTopic. The topic is cleared first, a missing row sets
     * the index to 0, and a failure keeps the old index.
     */
    fun loadDictionaryEntry(topicIndex: Int): String {
        var finishedHtml = buildEmptyPage()
        settings.dictionaryTopic = ""
        try {
            val database = SQLiteDatabase.openDatabase(settings.currentDictionary.path, null, SQLiteDatabase.OPEN_READONLY)
            val sqlQuery = "SELECT rowid,* FROM [Dictionary] WHERE rowid = $topicIndex"
            val cursorList = database.rawQuery(sqlQuery, null)
            if (cursorList.moveToFirst()) {
                settings.dictionaryIndex = cursorList.getInt(cursorList.getColumnIndexOrThrow("rowid"))
                settings.dictionaryTopic = cursorList.getString(cursorList.getColumnIndexOrThrow("Topic"))
                var definition = cursorList.getString(cursorList.getColumnIndexOrThrow("Definition"))
                definition = "<h1>${settings.dictionaryTopic}</h1>$definition"
                finishedHtml = "${settings.htmlHeader}<body style=\"font-family:'${settings.bodyFont}'; font-size:${settings.bodySize}px; text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n"
                finishedHtml += toHtml(definition, false)
                finishedHtml += "\n</body></html>"
            } else {
                settings.dictionaryIndex = 0
            }
            cursorList.close()
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
        return finishedHtml
    }

    /**
     * Points settings.customDatabase at custom.cati and, when the file is absent, creates the
     * Categories table that getCategoryTitles reads.
     */
    fun createCustomCategoriesDatabase() {
        val file = File("${context.dataDir.absolutePath}/custom.cati")
        settings.customDatabase = file
        if (settings.customDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.customDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            database.execSQL("CREATE TABLE Categories (Title NVARCHAR(50))")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    /**
     * Points settings.markupDatabase at markup.ovli and, when the file is absent, creates one
     * table per module kind. The Bible table stores a color string per verse, the form that
     * getHighlightStyles, buildHighlightCss and renderHighlightedVerses read.
     */
    fun createMarkupDatabase() {
        val file = File("${context.dataDir.absolutePath}/markup.ovli")
        settings.markupDatabase = file
        if (settings.markupDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.markupDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            database.execSQL("CREATE TABLE Bible (Book INTEGER, Chapter INTEGER, Verse INTEGER, Markup NVARCHAR(10))")
            database.execSQL("CREATE TABLE Words (Book INTEGER, Chapter INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Commentary (Mode INTEGER, Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Dictionary (Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Lexicon (Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Devotional (Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Reference (Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            // These indexes serve the per-verse and per-chapter lookups; the other tables have
            // none.
            database.execSQL("CREATE INDEX BookChapterVerseIndex ON Bible (Book, Chapter, Verse)")
            database.execSQL("CREATE INDEX BookChapterIndex ON Words (Book, Chapter)")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    /**
     * Points settings.bookmarksDatabase at bookmarks.lsti and, when the file is absent, creates
     * the six tables that importAll reads and rebuildBibleDatabase rewrites.
     */
    fun createBookmarksDatabase() {
        val file = File("${context.dataDir.absolutePath}/bookmarks.lsti")
        settings.bookmarksDatabase = file
        if (settings.bookmarksDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.bookmarksDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            // Bible bookmarks keep book, chapter and verse. The other kinds keep a Record number,
            // and commentary bookmarks also keep a Mode.
            database.execSQL("CREATE TABLE Bible (Book INTEGER, Chapter INTEGER, Verse INTEGER, Volume NVARCHAR(50), Title NVARCHAR(100), Details TEXT)")
            database.execSQL("CREATE TABLE Commentary (Mode INTEGER, Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.execSQL("CREATE TABLE Dictionary (Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.execSQL("CREATE TABLE Lexicon (Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.execSQL("CREATE TABLE Devotional (Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.execSQL("CREATE TABLE Reference (Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    /**
     * Points settings.studyDatabase at study.noti and, when the file is absent, creates the Notes
     * table that hasNote and getVerseNote read.
     */
    fun createStudyNotesDatabase() {
        val file = File("${context.dataDir.absolutePath}/study.noti")
        settings.studyDatabase = file
        if (settings.studyDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.studyDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            database.execSQL("CREATE TABLE Notes (Book INTEGER, Chapter INTEGER, Verse INTEGER, Note TEXT)")
            database.execSQL("CREATE INDEX BookChapterVerseIndex ON Notes (Book, Chapter, Verse)")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    // This file holds part of the BibleDatabase class: lookups of dictionary, lexicon, note and tag
    // entries, and the HTML pages that wrap them. Members used here but declared elsewhere:
    // fun toHtml(database: BibleDatabase, text: String, flagA: Boolean, flagB: Boolean, flagC: Boolean, size: Int): String
    // fun applyTheme(html: String): String
    // fun applyFontFamily(html: String): String
    // fun applyFontSize(html: String): String
    // fun extractBody(html: String): String


    fun stripThemeColors(html: String): String {
        // applyTheme calls this for daylight, dimlight and lamplight but not for lowlight, so only
        // lowlight keeps the #CFCFCF text and #121212 background declarations.
        var stripped = html
        // Remove color:#CFCFCF variants (with leading punctuation/space as delimiter)
        stripped = Pattern.compile("([ ;\"{])color: ?#CFCFCF[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(stripped).replaceAll("$1")
        // Remove background-color:#121212 variants
        stripped = Pattern.compile("([ ;\"{])background-color: ?#121212[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(stripped).replaceAll("$1")
        return stripped
    }

    //******************************************************************************
    // deleteTag
    //******************************************************************************
    fun deleteTag(tag: String) {
        // Removes a tag from every verse; an empty tag is ignored.
        if (tag.isEmpty()) return

        try {
            val sqlDatabase = SQLiteDatabase.openDatabase(settings.verseDatabase!!.path, null, SQLiteDatabase.OPEN_READWRITE)
            var escapedTag = tag
            // Doubling single quotes keeps the tag a valid SQL literal, so Paul's becomes
            // 'Paul''s'. The match is exact and case-sensitive under the default collation, so
            // Grace and grace are separate tags.
            escapedTag = escapedTag.replace("'", "''")
            sqlDatabase.beginTransaction()
            try {
                // Deletes every row carrying the tag, whatever the verse.
                sqlDatabase.delete("Tags", "Tag = '$escapedTag'", null)
                sqlDatabase.setTransactionSuccessful()
            } finally {
                sqlDatabase.endTransaction()
            }
            sqlDatabase.close()
        } catch (er: SQLiteException) {
            er.printStackTrace()
        } catch (er: RuntimeException) {
            er.printStackTrace()
        }

        return
    }

    //******************************************************************************
    // findDevotional
    //******************************************************************************
    fun findDevotional(name: String): FileHeader {
        // Returns the first installed devotional whose name is exactly equal, or a fresh
        // FileHeader.
        for (header in settings.installedDevotionals!!) {
            if (header.name!!.contentEquals(name))
                return header
        }
        return FileHeader()
    }

    //******************************************************************************
    // getDictionaryEntry
    //******************************************************************************
    fun getDictionaryEntry(subject: String, header: FileHeader): String {
        // Looks a subject up in the given dictionary and returns a full page. An empty subject
        // returns the empty page at once. A subject not found gives a page with a red
        // not-available line, and a failed query returns the empty page.
        var htmlText = buildEmptyPage()
        if (subject == "") return htmlText

        try {
            val dict = SQLiteDatabase.openDatabase(header.path, null, SQLiteDatabase.OPEN_READONLY)
            // LIKE with the bound subject is case-insensitive for ASCII letters, and % or _ in the
            // subject act as wildcards. LIMIT 1 keeps only the first matching row.
            val cursor = dict.rawQuery("SELECT rowid,* FROM [Dictionary] WHERE Topic LIKE ? LIMIT 1", arrayOf(subject))
            var item = "<red>Not available in the ${header.name} dictionary.</red>"
            if (cursor.moveToFirst()) {
                val topic = cursor.getString(cursor.getColumnIndexOrThrow("Topic"))
                val definition = cursor.getString(cursor.getColumnIndexOrThrow("Definition"))
                // The topic heading in blu markup is followed by the module name and the
                // definition.
                item = "<h2><blu>$topic</blu>&nbsp;&nbsp;&nbsp;(${header.name})</h2>$definition"
            }
            htmlText = settings.htmlHeader + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() + "px; " +
                    "text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
            // Converts unformatted with highlight, so references and numbers become colored spans
            // with no links.
            htmlText += toHtml(item, false, true)
            htmlText += "\n" + "</body></html>"
            cursor.close()
            dict.close()
        } catch (er: SQLiteException) {
            er.printStackTrace()
        } catch (er: RuntimeException) {
            er.printStackTrace()
        }

        return htmlText
    }

    //*****************************************************************************
    // findDictionary
    //*****************************************************************************
    fun findDictionary(name: String): FileHeader {
        for (header in settings.installedDictionaries!!) {
            if (header.name!!.contentEquals(name))
                return header
        }
        return FileHeader()
    }

    //******************************************************************************
    // getLexiconEntry
    //******************************************************************************
    fun getLexiconEntry(strongs: String): String {
        // With fewer than two selected lexicons, only currentLexicon is queried. Otherwise every
        // entry in compareLexicons is queried and the results are stacked into one page.
        if (settings.compareLexicons!!.size < 2) {
            // Single-lexicon form: the entry's topic heading links to lexiconnum:name.topic.
            val header = settings.currentLexicon!!
            var htmlText = buildEmptyPage()
            if (strongs == "") return htmlText

            try {
                val lex = SQLiteDatabase.openDatabase(header.path, null, SQLiteDatabase.OPEN_READONLY)
                // Uses a case-insensitive LIKE on the bound argument and keeps the first matching
                // row only.
                val cursor = lex.rawQuery("SELECT rowid,* FROM [Lexicon] WHERE Topic LIKE ? LIMIT 1", arrayOf(strongs))
                var item = "<p><red>Not available in the ${header.name} lexicon.</red></p>"
                if (cursor.moveToFirst()) {
                    val topicItem = cursor.getString(cursor.getColumnIndexOrThrow("Topic"))
                    val definition = cursor.getString(cursor.getColumnIndexOrThrow("Definition"))
                    item = "<h2><a href=\"lexiconnum:${header.name}.$topicItem\" style=\"color:#9753DB; text-decoration:underline;\">" +
                            "$topicItem</a>&nbsp;&nbsp;&nbsp;(${header.name})</h2>$definition"
                }
                // For a lexicon named Strong, the count line becomes a search link built from the
                // strongs argument rather than the stored topic.
                if (header.name!!.contentEquals("Strong")) {
                    item = Pattern.compile("Total KJV occurrences: ([0-9]{1,4})").matcher(item).replaceAll("<a href=\"biblesearch:KJV+" + ".$strongs\" "
                            + "style=\"color:#0071EE; text-decoration:underline;\">Total KJV occurrences: $1</a>")
                }
                htmlText = settings.htmlHeader + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() +
                        "px; text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
                htmlText += toHtml(item, false, true)
                htmlText += "\n" + "</body></html>"
                cursor.close()
                lex.close()
            } catch (er: SQLiteException) {
                er.printStackTrace()
            } catch (er: RuntimeException) {
                er.printStackTrace()
            }

            return htmlText
        } else {
            // Comparison form: one entry per lexicon in compareLexicons, stacked with rules
            // between them.
            var htmlText = buildEmptyPage()
            var item = ""
            // item grows across iterations. A found entry adds its heading and definition, a
            // missing one adds a red line, and each is followed by <hr />.
            for (header in settings.compareLexicons!!) {
                try {
                    val lex = SQLiteDatabase.openDatabase(header.path, null, SQLiteDatabase.OPEN_READONLY)
                    val cursor = lex.rawQuery("SELECT * FROM [Lexicon] WHERE Topic LIKE ? LIMIT 1", arrayOf(strongs))
                    if (cursor.moveToFirst()) {
                        val topicItem = cursor.getString(cursor.getColumnIndexOrThrow("Topic"))
                        val definition = cursor.getString(cursor.getColumnIndexOrThrow("Definition"))
                        item += "<h2><span style=\"color:#9753DB;\">$topicItem</span>&nbsp;&nbsp;&nbsp;(<a href=\"lexiconnum:${header.name}.$topicItem\" " +
                                "style=\"font-weight:bold; color:#0071EE; text-decoration:underline;\">${header.name}</a>)</h2>$definition<hr />"
                    } else {
                        item += "<p><red>Not available in the ${header.name} lexicon.</red></p>" + "<hr />"
                    }
                    // The rewrite runs over all of item gathered so far, not only the Strong
                    // entry.
                    if (header.name!!.contentEquals("Strong")) {
                        item = Pattern.compile("Total KJV occurrences: ([0-9]{1,4})").matcher(item).replaceAll("<a href=\"biblesearch:KJV+" +
                                ".$strongs\" style=\"color:#0071EE; text-decoration:underline;\">Total KJV occurrences: $1</a>")
                    }
                    // The page is rebuilt from the whole item on each pass. After the loop it
                    // holds every lexicon read up to the last pass that completed.
                    htmlText = settings.htmlHeader + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() +
                            "px; text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
                    htmlText += toHtml(item, false, true)
                    htmlText += "\n" + "</body></html>"
                    cursor.close()
                    lex.close()
                } catch (er: SQLiteException) {
                    er.printStackTrace()
                } catch (er: RuntimeException) {
                    er.printStackTrace()
                }

            }
            return htmlText
        }
    }

    //*****************************************************************************
    // downloadModuleList
    //*****************************************************************************
    fun downloadModuleList(volumeType: Int): Job? {
        // Starts a background download of one catalog list. volumeType 2 to 7 picks bibles,
        // commentaries, dictionaries, lexicons, books or devotionals; any other value returns null
        // and starts nothing. The URL is catalogAddress with the file name appended directly, so
        // the address needs its trailing slash. A malformed address throws here, on the caller's
        // thread.
        val url: URL
        when(volumeType) {
            2 -> url = URL(settings.catalogAddress + "bibles.xml")
            3 -> url = URL(settings.catalogAddress + "commentaries.xml")
            4 -> url = URL(settings.catalogAddress + "dictionaries.xml")
            5 -> url = URL(settings.catalogAddress + "lexicons.xml")
            6 -> url = URL(settings.catalogAddress + "books.xml")
            7 -> url = URL(settings.catalogAddress + "devotionals.xml")
            else -> return null
        }

        // The list download runs on the IO dispatcher, so this function returns immediately.
        // The job tells the caller when the list is in.
        return CoroutineScope(Dispatchers.IO).launch { downloadResourcesList(url, volumeType, this@BibleDatabase) }
    }

    //******************************************************************************
    // getVerseNote
    //******************************************************************************
    fun getVerseNote(referenceId: String): String {
        // Builds the page for the study note of one verse. referenceId takes the form
        // book.chapter.verse; any other form, or a verse with no TEXT note, returns the empty
        // page. A stored note is treated as a whole HTML document. Its head part and body are
        // themed and resized separately, the head gets a viewport tag and two font-face rules, and
        // the body is rewrapped in a body tag styled from settings.
        var htmlText = buildEmptyPage()
        if (referenceId.isEmpty()) return htmlText

        val list = referenceId.split(".")
        if (list.size != 3) return htmlText
        var item = ""
        try {
            val study = SQLiteDatabase.openDatabase(settings.studyDatabase!!.path, null, SQLiteDatabase.OPEN_READONLY)
            // The parts are bound as text, and the INTEGER affinity of the columns converts them,
            // so '43' matches Book 43.
            val cursor = study.rawQuery("SELECT * FROM [Notes] WHERE Book = ? AND Chapter = ? AND Verse = ?", arrayOf(list[0], list[1], list[2]))
            if (cursor.moveToFirst()) {
                // Only a TEXT value fills item. Any other storage type leaves it empty, and the
                // empty page is returned.
                when(cursor.getType(cursor.getColumnIndexOrThrow("Note"))) {
                    Cursor.FIELD_TYPE_BLOB -> {
                        val blob = cursor.getBlob(cursor.getColumnIndexOrThrow("Note"))
                    }
                    Cursor.FIELD_TYPE_STRING -> {
                        item = cursor.getString(cursor.getColumnIndexOrThrow("Note"))
                    }
                }
            }
            cursor.close()
            study.close()
        } catch (er: SQLiteException) {
            er.printStackTrace()
        } catch (er: RuntimeException) {
            er.printStackTrace()
        }

        if (!item.isEmpty()) {
            // Everything before <body is kept as the head part. The note's own body attributes are
            // dropped, since the body tag is rebuilt below.
            var html = item.substringBefore("<body")
            var bodyContent = extractBody(item)
            html = applyTheme(html)
            bodyContent = applyTheme(bodyContent)
            html = applyFontSize(html)
            bodyContent = applyFontSize(bodyContent)
            html = applyFontFamily(html)
            bodyContent = applyFontFamily(bodyContent)
            // The viewport meta tag goes right after <head>, matched case-insensitively.
            html = html.replace("<head>", "<head>\n<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no\" />", true)
            // The two font-face rules are inserted only into a style tag written exactly as <style
            // type="text/css">, ignoring case. A note without one gets no extra fonts.
            html = html.replace("<style type=\"text/css\">", "<style type=\"text/css\">" + "\n" + "@font-face {font-family: 'Semitic Early'; src: local('Semitic Early')," +
                    "url('SemiticEarly.ttf') format('truetype');}" +
                    "\n" + "@font-face {font-family: 'Semitic Modern'; src: local('Semitic Modern')," +
                    "url('SemiticModern.ttf') format('truetype');}", true)
            // Body content goes through toHtml unformatted with highlight, so marker tags in a
            // note become colored spans rather than links.
            htmlText = html + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:${settings.bodySize}px; " +
                "text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n" +
                toHtml(bodyContent, false, true) + "\n" + "</body></html>"
        }

        return htmlText
    }

    //*****************************************************************************
    // buildEmptyPage
    //*****************************************************************************
    fun buildEmptyPage(): String {
        // The fallback page for empty input, missing rows and failed queries. It takes the same
        // header, font, size and colors as the filled pages, but its body has no id="body" and no
        // content.
        return settings.htmlHeader + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() + "px; " +
        "text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\"></body></html>"
    }

    //*****************************************************************************
    // getVerseTags
    //*****************************************************************************
    fun getVerseTags(referenceId: String): String {
        // Lists the tags of one verse as category: links, sorted case-insensitively. referenceId
        // takes the form book.chapter.verse; any other form returns the empty page. A verse
        // without tags still gets a styled page with an empty body.
        var htmlText = buildEmptyPage()
        if (referenceId.isEmpty()) return htmlText

        val list = referenceId.split(".")
        if (list.size != 3) return htmlText

        try {
            val study = SQLiteDatabase.openDatabase(settings.verseDatabase!!.path, null, SQLiteDatabase.OPEN_READONLY)
            val tagLinks = ArrayList<String>()
            val cursor = study.rawQuery("SELECT * FROM [Tags] WHERE Book = ? AND Chapter = ? AND Verse = ? " +
                    "ORDER BY Tag COLLATE NOCASE", arrayOf(list[0], list[1], list[2]))
            // moveToNext from the start position visits every row, the first row included.
            while (cursor.moveToNext()) {
                val tag = cursor.getString(cursor.getColumnIndexOrThrow("Tag"))
                // Each tag is an h2 link in the text color; the href category:tag puts the raw tag
                // text after the scheme.
                tagLinks.add("<h2><a href=\"category:$tag\" style=\"font-weight:bold; color:${settings.textColor}; text-decoration:underline;\">$tag</a></h2>")
            }
            htmlText = settings.htmlHeader + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() + "px; " +
            "text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n"
            htmlText += toHtml(tagLinks.joinToString(""), false)
            htmlText += "\n" + "</body></html>"
            cursor.close()
            study.close()
        } catch (er: SQLiteException) {
            er.printStackTrace()
        } catch (er: RuntimeException) {
            er.printStackTrace()
        }

        return htmlText
    }





    /**
     * Returns what lies between the end of the opening body tag and </body>, or the input
     * unchanged when that part is empty. <html><body class="x">Hi</body></html> gives Hi. Without
     * <body, substringAfter falls back to the whole string, so the text after the first > is taken
     * instead.
     */
    fun extractBody(html: String): String {
        var result = html
        var start = result.substringAfter("<body")
        var tagEnd = start.indexOf('>')
        if (tagEnd != -1) {
            start = start.substring(tagEnd + 1)
        }
        val body = start.substringBefore("</body>")
        if (body.isNotEmpty()) {
            result = body
        }
        return result
    }

    // The note editor's steps (NoteEditorFragment), after extractBody has taken the stored
    // document's body.

    /** The markup tags a note may hold become the spans the pages style; <ref> is left to expandNoteLinks. */
    fun expandNoteTags(html: String): String {
        var text = html
        // Only these six markers become class spans. expandNoteLinks handles ref, and num, tvm and
        // not stay as they are.
        for (tag in arrayOf("red", "blu", "gra", "heb", "grk", "lat"))
            text = text.replace("<$tag>", "<span class=\"$tag\">").replace("</$tag>", "</span>")
        return text
    }

    /** A note's verse references, e.g. <ref>Jhn 3:16</ref>, become the ref: links toHtml makes. */
    fun expandNoteLinks(html: String): String =
        html.replace("<ref>(...) ([0-9]{1,3}):([0-9\\-:]{1,11})</ref>".toRegex(), "<a href=\"ref:$1.$2.$3\" class=\"ref\">$1 $2:$3</a>")

    /** Theme, font size and font family as getVerseNote applies them, so the editor shows the note as the page does. */
    fun toEditorHtml(html: String): String = applyFontFamily(applyFontSize(applyTheme(html)))

    /**
     * Shows one VerseCommentary row of currentCommentary, found by rowid, with a heading that
     * names the verse range. On an exception the empty page is returned and commentaryIndex keeps
     * its earlier value.
     */
    fun loadCommentary(id: Int): String {
        var html = buildEmptyPage()
        try {
            val db = SQLiteDatabase.openDatabase(settings.currentCommentary.path, null, SQLiteDatabase.OPEN_READONLY)
            val query = "SELECT rowid,* FROM [VerseCommentary] WHERE rowid = $id"
            val cursor = db.rawQuery(query, null)
            // When there is no row for the id, the empty page is returned and
            // settings.commentaryIndex is reset to 0. When the row exists, settings.commentaryIndex
            // takes its rowid.
            if (cursor.moveToFirst()) {
                val pos = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"))
                settings.commentaryIndex = pos
                val book = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                val chapterBegin = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterBegin"))
                val verseBegin = cursor.getInt(cursor.getColumnIndexOrThrow("VerseBegin"))
                val chapterEnd = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterEnd"))
                val verseEnd = cursor.getInt(cursor.getColumnIndexOrThrow("VerseEnd"))

                // The header shows a range only where it differs. Chapters 3 to 4 give
                // "3:16&mdash;4:2", verses 16 to 18 in one chapter give "3:16-18", and a single
                // verse gives "3:16".
                val header = if (chapterBegin != chapterEnd) {
                    "<h1>" + getBookName2(book) + " " + chapterBegin + ":" + verseBegin + "&mdash;" + chapterEnd + ":" + verseEnd + "</h1>"
                } else if (verseBegin != verseEnd) {
                    "<h1>" + getBookName2(book) + " " + chapterBegin + ":" + verseBegin + "-" + verseEnd + "</h1>"
                } else {
                    "<h1>" + getBookName2(book) + " " + chapterBegin + ":" + verseBegin + "</h1>"
                }

                // Comments holds the row's HTML, which is appended after the range heading.
                val comment = cursor.getString(cursor.getColumnIndexOrThrow("Comments"))
                var combined = header + comment

                html = settings.htmlHeader
                html += "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize + "px; text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
                // Converted unformatted, so marker tags become plain spans and links.
                html += toHtml(combined, false)
                html += "\n</body></html>"
            } else {
                settings.commentaryIndex = 0
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
        return html
    }

    /**
     * Turns a typed reference into Abbr C:V, Abbr C:V-V or Abbr C:V-C:V, using the abbreviations
     * in settings.bibleBooks. A book name alone gives the whole book, a book with one number gives
     * the whole chapter, and numbers alone refer to the current book and chapter. An empty string
     * comes back for empty input, more than four words, an unknown book or a non-numeric part.
     */
    fun normalizeReference(reference: String): String {
        var reference = reference
        if (reference.isEmpty()) {
            return ""
        }
        // En and em dashes become hyphens, so 3:16–18 parses as a range.
        reference = reference.replace("\u2013", "-").replace("\u2014", "-").replace("  ", " ").trim()
        if (reference.isEmpty()) {
            return ""
        }
        try {
            val refArray = reference.split(" ")
            // Allowing four words permits a three-word book name followed by the chapter part.
            if (refArray.size > 4) {
                return ""
            }
            var book = ""
            var chapter = ""
            // A single word is a book name when its last character is not a digit; otherwise it is
            // a chapter or verse part with no book.
            if (refArray.size == 1) {
                val digitPattern = Pattern.compile("[0-9]")
                val digitMatcher = digitPattern.matcher(refArray[0].substring(refArray[0].length - 1))
                // A single word not ending in a digit names a whole book
                if (digitMatcher.replaceAll("").isNotEmpty()) {
                    // A book with 3 chapters whose third chapter ends at verse 25 gives 1:1-3:25;
                    // a one-chapter book ending at verse 25 gives 1:1-25.
                    book = refArray[0].replace(".", "")
                    val bookNumber = parseBookNumber(book)
                    val chapterCount = getChapterCount(bookNumber)
                    val lastVerse = getLastVerse(bookNumber, chapterCount, settings.currentBible)
                    chapter = if (chapterCount == 1) {
                        "1:1-$lastVerse"
                    } else {
                        "1:1-$chapterCount:$lastVerse"
                    }
                } else {
                    // A single word such as 16 or 3:16 carries no book; the current book is filled
                    // in below.
                    chapter = refArray[0]
                    book = ""
                }
            } else if (refArray.size == 4) {
                // The first three words form the book name, such as Song of Solomon, and the
                // fourth is the chapter part.
                book = refArray[0] + " " + refArray[1] + " " + refArray[2]
                chapter = refArray[3]
            } else if (refArray.size == 3) {
                // Two book words, as in 1 John 3:16, followed by the chapter part.
                book = refArray[0] + " " + refArray[1]
                chapter = refArray[2]
            } else {
                // With two words, John 3:16 gives book John and chapter part 3:16. When the second
                // word does not start with a digit, both words form the book and the reference
                // becomes its first verse, so 1 John gives 1:1.
                chapter = refArray[1]
                val digitPattern = Pattern.compile("[0-9]")
                val digitMatcher = digitPattern.matcher(chapter.substring(0, 1))
                if (digitMatcher.replaceAll("").isNotEmpty()) {
                    book = refArray[0] + " " + refArray[1]
                    chapter = "1:1"
                } else {
                    book = refArray[0]
                }
            }
            // 3:16-4:2 splits into start 3:16 and end 4:2; with no hyphen the end is empty.
            val cvArray = chapter.split("-")
            val chapterStart = cvArray[0]
            var chapterEnd = if (cvArray.size == 2) cvArray[1] else ""
            // A colon or a period separates chapter and verse, so 3.16 reads as 3:16.
            val cArray = chapterStart.split(":", ".")
            val chapterNumber: Int
            val verseNumber: Int
            // With a book, "1 John 3" becomes chapter 3, verse 1 through the chapter's last verse,
            // for example "1 John 3:1-24". Without a book, "16" means verse 16 of the chapter held
            // in settings.chapter.
            if (cArray.size == 1) {
                // A bare number is a whole chapter of the given book, else a verse of the current chapter
                if (book.isNotEmpty()) {
                    book = book.replace(".", "")
                    val bookNumber = parseBookNumber(book)
                    chapterNumber = cArray[0].toInt()
                    // The end becomes the chapter's last verse in currentBible. A typed 1 John 3,
                    // whose chapter has 24 verses, gives chapter 3 verses 1-24 under the
                    // abbreviation.
                    chapterEnd = getLastVerse(bookNumber, chapterNumber, settings.currentBible).toString()
                    verseNumber = 1
                } else {
                    book = getBookName(settings.book)
                    chapterNumber = settings.chapter
                    // A bare number without a book is a verse of settings.chapter in
                    // settings.book, so 16 gives the current book's abbreviation with chapter:16.
                    verseNumber = cArray[0].toInt()
                }
            } else {
                if (book.isEmpty()) {
                    book = getBookName(settings.book)
                }
                chapterNumber = cArray[0].toInt()
                verseNumber = cArray[1].toInt()
            }
            // Periods are dropped from the book before lookup, so Gen. and Gen both work.
            val bookNumber = parseBookNumber(book.replace(".", ""))
            if (bookNumber == 0) {
                return ""
            }
            // The result always uses the canonical abbreviation from bibleBooks, whatever form was
            // typed.
            val bookName = getBookName(bookNumber)
            if (chapterEnd.isEmpty()) {
                return "$bookName $chapterNumber:$verseNumber"
            }
            val endArray = chapterEnd.split(":", ".")
            // An end with a chapter part gives the cross-chapter form, such as Gen 1:1-2:3.
            if (endArray.size == 2) {
                return "$bookName $chapterNumber:$verseNumber-" + endArray[0] + ":" + endArray[1]
            }
            return "$bookName $chapterNumber:$verseNumber-" + endArray[0]
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Registers a Bible module. It reads the first Details row into a FileHeader with name,
     * apocrypha, strongs, title and rightToLeft, then appends it to installedBibles. Nothing here
     * checks for an entry with the same path; loadModuleFile removes old entries before calling
     * this, but importFiles does not. A file without a Details table fails the query and adds
     * nothing.
     */
    fun loadFullModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY)
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val bible = FileHeader(file)
                val moduleFile = File(file)
                val date = Instant.ofEpochMilli(moduleFile.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val size = moduleFile.length()
                // getColumnIndexOrThrow throws on a missing column. That is caught below, so a
                // module lacking a required column is never added to installedBibles.
                bible.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                // getChapterCount later uses apocrypha to add chapters to Psalms and Daniel.
                bible.apocrypha = cursor.getInt(cursor.getColumnIndexOrThrow("Apocrypha")) != 0
                val information = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                val newTestament = cursor.getInt(cursor.getColumnIndexOrThrow("NewTestament"))
                val oldTestament = cursor.getInt(cursor.getColumnIndexOrThrow("OldTestament"))
                // strongs selects the strong paragraph class in chapter and verse pages.
                bible.strongs = cursor.getInt(cursor.getColumnIndexOrThrow("Strongs")) != 0
                bible.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                // RightToLeft is read only when Details has exactly nine columns. Any other layout
                // leaves rightToLeft false.
                if (cursor.columnCount == 9) {
                    bible.rightToLeft = cursor.getInt(cursor.getColumnIndexOrThrow("RightToLeft")) != 0
                } else {
                    bible.rightToLeft = false
                }
                cursor.close()
                cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM [sqlite_master] WHERE tbl_name = 'Notes'", null)
                cursor.moveToFirst()
                // The module is added only after every column read has succeeded.
                settings.installedBibles.add(bible)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e3: RuntimeException) {
            e3.printStackTrace()
        }
    }

    /**
     * Registers a commentary module from its first Details row and appends it to
     * installedCommentaries. Only the name and title are kept on the header.
     */
    fun loadBasicModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY)
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val module = FileHeader(file)
                val moduleFile = File(file)
                val date = Instant.ofEpochMilli(moduleFile.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val size = moduleFile.length()
                module.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val information = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                module.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                settings.installedCommentaries.add(module)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
    }

    /**
     * Registers a dictionary module in the same way, appending it to installedDictionaries.
     */
    fun loadDictionaryModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY)
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val module = FileHeader(file)
                val moduleFile = File(file)
                val date = Instant.ofEpochMilli(moduleFile.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val size = moduleFile.length()
                module.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val information = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                module.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                settings.installedDictionaries.add(module)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
    }

    /**
     * Registers a devotional module in the same way, appending it to installedDevotionals.
     */
    fun loadDevotionalModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY)
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val module = FileHeader(file)
                val moduleFile = File(file)
                val date = Instant.ofEpochMilli(moduleFile.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val size = moduleFile.length()
                module.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val information = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                module.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                settings.installedDevotionals.add(module)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
    }

    /**
     * Registers a lexicon module in the same way, appending it to installedLexicons.
     */
    fun loadLexiconModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY)
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val module = FileHeader(file)
                val moduleFile = File(file)
                val date = Instant.ofEpochMilli(moduleFile.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val size = moduleFile.length()
                module.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val information = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                module.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                settings.installedLexicons.add(module)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
    }

    /** Reads the module details from the given database file and registers the module.  */
    fun loadMapModule(file: String) {
        // Follows the same pattern as the other loaders, appending to installedReferenceBooks.
        // These modules hold the Reference table that loadReferenceChapters and buildReferenceHtml
        // read.
        try {
            val db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY)
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val module = FileHeader(file)
                val moduleFile = File(file)
                val date = Instant.ofEpochMilli(moduleFile.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val size = moduleFile.length()
                module.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val information = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                module.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                // Graphics is read only when Details has exactly five columns. Otherwise graphics
                // keeps the value FileHeader gave it.
                if (cursor.columnCount == 5) {
                    // buildReferenceHtml later uses graphics to leave out the chapter heading.
                    module.graphics = cursor.getInt(cursor.getColumnIndexOrThrow("Graphics")) != 0
                }
                settings.installedReferenceBooks.add(module)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
    }

    /** Retrieves a list of pericope headings for the specified book and chapter.  */
    fun getHeadings(book: Int, chapter: Int): List<Layout> {
        // Reads pericope.dat from filesDir, where copyPericopeFile puts it. A chapter of 0 returns
        // the whole book's headings ordered by chapter and verse; any other chapter returns only
        // that chapter's. A missing file or a failed query gives an empty list.
        val entries = ArrayList<Layout>()
        try {
            val db = SQLiteDatabase.openDatabase("${context.filesDir.absolutePath}/pericope.dat", null, SQLiteDatabase.OPEN_READONLY)
            var query = "SELECT * FROM [Headings] WHERE Book = $book ORDER BY Chapter,Verse"
            if (chapter != 0) {
                query = "SELECT * FROM [Headings] WHERE Book = $book AND Chapter = $chapter ORDER BY Verse"
            }
            val cursor = db.rawQuery(query, null)
            while (cursor.moveToNext()) {
                val entry = Layout()
                entry.book = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                entry.chapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                entry.verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                entry.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                entries.add(entry)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
        return entries
    }

    /**
     * Returns the abbreviation; getBookName2 gives the full title for the same 1-based number.
     */
    fun getBookName(book: Int): String {
        // Book numbers are 1-based indexes into settings.bibleBooks. Out-of-range numbers give an empty
        // name.
        return if (book < 1 || book > settings.bibleBooks.size) "" else settings.bibleBooks[book - 1].abbreviation
    }

    /**
     * Returns the category titles stored in custom.cati. A failed read gives the titles collected
     * so far, or none.
     */
    fun getCategoryTitles(sort: Boolean): List<String> {
        val titles = ArrayList<String>()
        try {
            val db = SQLiteDatabase.openDatabase(settings.customDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            // The query orders titles case-insensitively. When sort is set, sortWith re-sorts
            // them using settings.collator.
            val query = "SELECT * FROM [Categories] ORDER BY Title COLLATE NOCASE"
            val cursor = db.rawQuery(query, null)
            while (cursor.moveToNext()) {
                val title = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                titles.add(title)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }

        if (sort) {
            titles.sortWith(settings.collator)
        }
        return titles
    }





    /**
     * Resolves a typed book name to its number through fallbacks, stopping at the first hit. The
     * order is getBookNumber's abbreviation checks, the exact title, the title ignoring case, a
     * title prefix, an abbreviation prefix, then a two-letter code table. Prefix tests drop spaces
     * and uppercase both sides, so matt matches a title Matthew. 0 means no book was found.
     */
    fun parseBookNumber(arg: String): Int {
        if (arg.isEmpty())
            return 0
        var result: Int = getBookNumber(arg)
        // arg is non-empty here, since the empty case returned above.
        if (result == 0 && arg.length > 0) {
            for (file: Record in settings.bibleBooks) {
                if (file.title.contentEquals(arg)) {
                    result = file.id
                    break
                }
            }
            if (result == 0)
                for (file: Record in settings.bibleBooks) {
                    if (file.title.equals(arg, ignoreCase = true)) {
                        result = file.id
                        break
                    }
                }
        }
        if (result == 0) {
            val test: String = arg.replace(" ", "", false).uppercase()
            for (file: Record in settings.bibleBooks) {
                val tag: String = file.title.replace(" ", "", false).uppercase()
                // Books are tried in list order, so a short prefix such as J takes the first title
                // that starts with J.
                if (tag.length >= test.length && tag.substring(0, test.length).uppercase().contentEquals(test)) {
                    result = file.id
                    break
                }
            }
        }
        if (result == 0) {
            val test: String = arg.replace(" ", "", false).uppercase()
            for (file: Record in settings.bibleBooks) {
                val tag: String = file.abbreviation.replace(" ", "", false).uppercase()
                if (tag.length >= test.length && tag.substring(0, test.length).uppercase().contentEquals(test)) {
                    result = file.id
                    break
                }
            }
        }
        // Only the first two characters count, so JN and JNxyz both give 43.
        if (result == 0 && arg.length >= 2) {
            when (arg.substring(0, 2).uppercase()) {
                "GN" -> result = 1    // Genesis
                "LV" -> result = 3    // Leviticus
                "NM" -> result = 4    // Numbers
                "DT" -> result = 5    // Deuteronomy
                "JG" -> result = 7    // Judges
                "1S" -> result = 9    // 1 Samuel
                "2S" -> result = 10    // 2 Samuel
                "1K" -> result = 11    // 1 Kings
                "2K" -> result = 12    // 2 Kings
                "JB" -> result = 18    // Job
                "SG" -> result = 22    // Song
                "JR" -> result = 24    // Jeremiah
                "DN" -> result = 27    // Daniel
                "JL" -> result = 29    // Joel
                "HB" -> result = 35    // Habakkuk
                "ZP" -> result = 36    // Zephaniah
                "HG" -> result = 37    // Haggai
                "ZC" -> result = 38    // Zechariah
                "ML" -> result = 39    // Malachi
                "MT" -> result = 40    // Matthew
                "MR" -> result = 41    // Mark
                "MK" -> result = 41    // Mark
                "LK" -> result = 42    // Luke
                "JN" -> result = 43    // John
                "RM" -> result = 45    // Romans
                "JM" -> result = 59    // James
                "1P" -> result = 60    // 1 Peter
                "2P" -> result = 61    // 2 Peter
                "AP" -> result = 66    // Apocalypse
                "RV" -> result = 66    // Revelation
            }
        }
        return result
    }
    /**
     * Looks an abbreviation up in settings.bibleBooks, first exactly, then ignoring case. As a
     * last step it checks a fixed table of three-letter abbreviations that applies even when the
     * list lacks the name. The table is case-sensitive: Joh gives 43, while joh matches only
     * through the list. 0 means not found.
     */
    fun getBookNumber(abbreviation: String): Int {
        var result = 0
        if (abbreviation.isEmpty())
            return result
        for (book: Record in settings.bibleBooks) {
            if (book.abbreviation.contentEquals(abbreviation)) {
                result = book.id
                break
            }
        }
        if (result == 0)
            for (book: Record in settings.bibleBooks) {
                if (book.abbreviation.equals(abbreviation, ignoreCase = true)) {
                    result = book.id
                    break
                }
            }
        if (result == 0) {
            // Numbers run to 78, the same top book number that the whole-Bible search scopes use.
            result = when (abbreviation) {
                "Gen" -> 1
                "Exo" -> 2
                "Lev" -> 3
                "Num" -> 4
                "Deu" -> 5
                "Jos" -> 6
                "Jdg" -> 7
                "Rth" -> 8
                "1Sa" -> 9
                "2Sa" -> 10
                "1Ki" -> 11
                "2Ki" -> 12
                "1Ch" -> 13
                "2Ch" -> 14
                "Ezr" -> 15
                "Neh" -> 16
                "Est" -> 17
                "Job" -> 18
                "Psa" -> 19
                "Pro" -> 20
                "Ecc" -> 21
                "Son" -> 22
                "Isa" -> 23
                "Jer" -> 24
                "Lam" -> 25
                "Eze" -> 26
                "Dan" -> 27
                "Hos" -> 28
                "Joe" -> 29
                "Amo" -> 30
                "Oba" -> 31
                "Jon" -> 32
                "Mic" -> 33
                "Nah" -> 34
                "Hab" -> 35
                "Zep" -> 36
                "Hag" -> 37
                "Zec" -> 38
                "Mal" -> 39
                "Mat" -> 40
                "Mar" -> 41
                "Luk" -> 42
                "Joh" -> 43
                "Act" -> 44
                "Rom" -> 45
                "1Co" -> 46
                "2Co" -> 47
                "Gal" -> 48
                "Eph" -> 49
                "Php" -> 50
                "Col" -> 51
                "1Th" -> 52
                "2Th" -> 53
                "1Ti" -> 54
                "2Ti" -> 55
                "Tit" -> 56
                "Phm" -> 57
                "Heb" -> 58
                "Jas" -> 59
                "1Pe" -> 60
                "2Pe" -> 61
                "1Jn" -> 62
                "2Jn" -> 63
                "3Jn" -> 64
                "Jud" -> 65
                "Rev" -> 66
                "Tob" -> 67
                "Jdt" -> 68
                "Wis" -> 69
                "Sir" -> 70
                "Bar" -> 71
                "1Ma" -> 72
                "2Ma" -> 73
                "1Es" -> 74
                "2Es" -> 75
                "3Ma" -> 76
                "4Ma" -> 77
                "Man" -> 78
                else -> 0
            }
        }
        return result
    }
    /**
     * Counts the chapters of a book in currentBible. Out-of-range book numbers return 0 without
     * opening the database.
     */
    fun getChapterCount(book: Int): Int {
        var result = 0
        // Book numbers outside 1 to bibleBooks.size return 0 without opening the database.
        if (book >= 1 && book <= settings.bibleBooks.size) {
            try {
                // Chapters are counted from the currentBible database, not from a Bible passed by
                // the caller.
                val filePath: String? = settings.currentBible.path
                val myDatabase = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY)
                // COUNT(DISTINCT Chapter) counts the chapters present, so a book whose rows have
                // chapters 1, 2 and 5 reports 3.
                val where = "SELECT Count(DISTINCT Chapter) AS Chapters FROM [Bible] WHERE Book = " + book
                val myCursor: Cursor = myDatabase.rawQuery(where, null)
                if (myCursor.moveToFirst()) {
                    result = myCursor.getInt(myCursor.getColumnIndexOrThrow("Chapters"))
                }
                myCursor.close()
                myDatabase.close()
            } catch (se: SQLiteException) {
                se.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            }
            // This adjustment runs even when the query failed, so a source with the apocrypha can return 1
            // for Psalms or 2 for Daniel with no rows counted.
            if (settings.currentBible.apocrypha) {
                when (book) {
                    19 -> result++  // Psalms
                    27 -> result += 2  // Daniel
                }
            }
        }
        return result
    }
    /**
     * Builds CSS rules from the markup database for a book over chapters fromChapter to toChapter,
     * one rule per highlighted verse targeting its highlight_book_chapter_verse class. Under
     * lowlight the ten listed stored colors are swapped for their paired values, so #FFFF99
     * becomes #666600. Each rule is wrapped in <!-- -->, markers that a CSS parser skips at the
     * top level of a style sheet.
     */
    fun getHighlightStyles(book: Int, fromChapter: Int, toChapter: Int): String {
        var result = ""
        try {
            val filePath: String? = settings.markupDatabase.path
            val myDatabase = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY)
            val where: String
            // BETWEEN is inclusive, so chapters 3 to 5 take 3, 4 and 5.
            if (fromChapter != toChapter)
                where = "SELECT * FROM [Bible] WHERE Book = $book AND (Chapter BETWEEN $fromChapter AND $toChapter) ORDER BY Chapter,Verse"
            else
                where = "SELECT * FROM [Bible] WHERE Book = $book AND Chapter = $fromChapter ORDER BY Verse"
            val myCursor: Cursor = myDatabase.rawQuery(where, null)
            if (myCursor.moveToFirst()) {
                do {
                    // The row's book shadows the parameter; the query restricts it to the same
                    // value.
                    val book = myCursor.getInt(myCursor.getColumnIndexOrThrow("Book"))
                    val chapter = myCursor.getInt(myCursor.getColumnIndexOrThrow("Chapter"))
                    val verse = myCursor.getInt(myCursor.getColumnIndexOrThrow("Verse"))
                    var markup: String = myCursor.getString(myCursor.getColumnIndexOrThrow("Markup"))
                    if (settings.theme.contentEquals("lowlight")) {
                        when (markup) {
                            "#99CCFF" -> markup = "#003366"
                            "#99FFCC" -> markup = "#006633"
                            "#99FFFF" -> markup = "#006666"
                            "#CC99FF" -> markup = "#330066"
                            "#CCCCCC" -> markup = "#333333"
                            "#CCFF99" -> markup = "#336600"
                            "#FF9999" -> markup = "#660000"
                            "#FF99FF" -> markup = "#660066"
                            "#FFCC99" -> markup = "#663300"
                            "#FFFF99" -> markup = "#666600"
                        }
                    }
                    result += "<!-- .highlight_" + book + "_" + chapter + "_" + verse + " {background-color:" + markup + ";}-->\n"
                } while (myCursor.moveToNext())
            }
            myCursor.close()
            myDatabase.close()
        } catch (se: SQLiteException) {
            se.printStackTrace()
        } catch (re: RuntimeException) {
            re.printStackTrace()
        }
        return result
    }
    /**
     * Tries to turn a content or file URI into a path string. It checks in turn the
     * external-storage, downloads and media document providers, then a plain content URI, then the
     * file scheme. The callers here use only the name after the last slash and the extension. Any
     * RuntimeException, including one from a bad download id, yields null.
     */
    fun getFilePathFromUri(uri: Uri): String? {
        var result: String? = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                // DownloadsProvider
                // MediaProvider
                if ("com.android.externalstorage.documents" == uri.authority) {
                    // Document ids look like volume:relative/path, and the part before the colon
                    // names the volume.
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true))
                        // A primary-volume document gets the app's external files directory as a
                        // prefix, followed by the relative path.
                        result = context.getExternalFilesDir(null)?.absolutePath + "/" + (if (split.size > 1) split[1] else "")
                    else
                        result = "storage/" + docId.replace(":", "/", false)
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    var cursor: Cursor? = null;
                    val column = "_display_name";
                    val projection = arrayOf(column);
                    try {
                        // The display name column gives the downloaded file's name.
                        cursor = context.contentResolver.query(uri, projection, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            val columnIndex: Int? = cursor.getColumnIndexOrThrow(column)
                            val fileName: String? = cursor.getString(columnIndex!!)
                            if (fileName != null) {
                                result = context.getExternalFilesDir(null)?.absolutePath + "/Download/" + fileName
                            }
                        }
                    } finally {
                        cursor?.close()
                    }
                    if (result == null) {
                        var id = DocumentsContract.getDocumentId(uri)
                        // A raw: id carries the file path itself, which is used when that file
                        // exists.
                        if (id.startsWith("raw:", false)) {
                            id = id.replaceFirst("raw:".toRegex(), "")
                            val file = File(id)
                            if (file.exists()) {
                                result = id
                            }
                        }
                        if (result == null) {
                            // Otherwise the id must be numeric. Long.valueOf throws
                            // NumberFormatException for anything else, and the outer catch turns
                            // that into null.
                            val contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                            )
                            result = getPathFromUri(contentUri, null, null)
                        }
                    }
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").toTypedArray()
                    val type = split[0]
                    var contentUri: Uri? = null
                    // Types other than image, video and audio leave contentUri null, and
                    // getPathFromUri returns null for it.
                    when (type) {
                        "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    val selection = "_id=?"
                    // The id after the colon is bound to _id. An id with no colon throws an index
                    // error, which is caught below.
                    val selectionArgs = arrayOf(split[1])
                    result = getPathFromUri(contentUri, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // MediaStore (and general)
                if ("com.google.android.apps.photos.content" == uri.authority)
                    // For the photos provider authority, the result is the URI's last path
                    // segment.
                    result = uri.lastPathSegment
                else
                    result = getPathFromUri(uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                // file: URIs already carry the path.
                result = uri.path
            }
        } catch (re: RuntimeException) {
            re.printStackTrace()
        }
        return result;
    }
    /**
     * Returns the highest verse number of a chapter in the given Bible module, taken from the
     * first row of a descending sort. 0 comes back for an out-of-range book, a chapter with no
     * rows or a failed query.
     */
    fun getLastVerse(book: Int, chapter: Int, bible: FileHeader): Int {
        var result = 0
        if (book >= 1 && book <= settings.bibleBooks.size) {
            try {
                val filePath: String? = bible.path
                val myDatabase = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY)
                val where = "SELECT Verse FROM [Bible] WHERE Book = " + book + " AND Chapter = " + chapter + " ORDER BY Verse DESC"
                val myCursor: Cursor = myDatabase.rawQuery(where, null)
                if (myCursor.moveToFirst()) {
                    result = myCursor.getInt(myCursor.getColumnIndexOrThrow("Verse"))
                }
                myCursor.close()
                myDatabase.close()
            } catch (se: SQLiteException) {
                se.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            }
        }
        return result
    }

    // Builds the harmony section HTML, commentary pages, and the verse and highlight markup for passages,
    // and looks up books by abbreviation.


	// A reference is "Book chapter:verse", "Book chapter:verse-verse" or "Book chapter:verse-chapter:verse";
	// anything after a comma is resolved recursively against the same book.
	fun buildVersesHtml(reference: String): String
	{
		var output = ""

		// Each comma-separated part after the first is handled by the recursive call at the end.
		val references = reference.split(",")
		val remaining = references.drop(1).joinToString(",")

		// The book must be the first word and a single token that getBookNumber knows, such as
		// Joh; the second word holds chapter and verses.
		var pieces = references[0].split(" ")
		val book = pieces[0]
		val bookNumber = getBookNumber(book)

		// Splitting 3:16-4:2 on colons gives 3, 16-4 and 2; a third piece is the end verse of a
		// cross-chapter range.
		pieces = pieces[1].split(":")
		val startChapter = pieces[0].toInt()
		var endVerse = if (pieces.size == 3) pieces[2].toInt() else 0

		// 16-4 gives start verse 16 and, for now, end chapter 4. Without a third colon piece, as
		// in 3:16-18, the second number is the end verse, so the values move: end verse 18, end
		// chapter 3.
		pieces = pieces[1].split("-")
		val startVerse: Int
		var endChapter: Int

		if (pieces.size > 1)
		{
			startVerse = pieces[0].toInt()
			endChapter = pieces[1].toInt()
			if (endVerse <= 0)
			{
				endVerse = endChapter
				endChapter = startChapter
			}
		}
		else
		{
			// A single verse is handled as a range of one.
			startVerse = pieces[0].toInt()
			endVerse = startVerse
			endChapter = startChapter
		}

		try
		{
			val bible = SQLiteDatabase.openDatabase(settings.currentBible.path, null,
												   SQLiteDatabase.OPEN_READONLY)

			var query: String
			// A cross-chapter range joins the tail of the first chapter, the head of the last and
			// the chapters between them, in the module's rowid order.
			if (startChapter != endChapter)
			{
				query = "SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + startChapter + " " +
						"AND Verse >= " + startVerse + " " +
						"UNION " +
						"SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + endChapter + " " +
						"AND Verse <= " + endVerse + " " +
						"UNION " +
						"SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter > " + startChapter + " " +
						"AND Chapter < " + endChapter + " " +
						"ORDER BY rowid"
			}
			else
			{
				// Within one chapter a simple verse range is enough.
				query = "SELECT * FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + startChapter + " " +
						"AND Verse >= " + startVerse + " " +
						"AND Verse <= " + endVerse + " " +
						"ORDER BY Verse"
			}

			val scripture = bible.rawQuery(query, null)

			while (scripture.moveToNext())
			{
				val chapter = scripture.getInt(scripture.getColumnIndexOrThrow("Chapter"))
				val verse = scripture.getInt(scripture.getColumnIndexOrThrow("Verse"))
				val verseText = scripture
					.getString(scripture.getColumnIndexOrThrow("Scripture"))

				if (settings.currentBible.strongs)
				{
					output += "<p class=\"strong\" id=\"" + bookNumber + "_" + chapter + "_" + verse + "\">"
				}
				else
				{
					output += "<p class=\"bible\" id=\"" + bookNumber + "_" + chapter + "_" + verse + "\">"
				}

				// Verse 1 is labeled chapter:verse, so a new chapter inside a range is visible;
				// later verses show only their number.
				if (verse == 1)
				{
					output += "<a href=\"verseid:" + bookNumber + "." + chapter + "." + verse + "\" " +
							  "id=\"" + bookNumber + "." + chapter + "." + verse + "\" " +
							  "onclick=\"selectVerse(this);\"><span class=\"verse\">" + chapter + ":" + verse +
							  "</span>&nbsp;</a>"
				}

				else
				{
					output += "<a href=\"verseid:" + bookNumber + "." + chapter + "." + verse + "\" " +
							  "id=\"" + bookNumber + "." + chapter + "." + verse + "\" " +
							  "onclick=\"selectVerse(this);\"><span class=\"verse\">" + verse + "</span>&nbsp;</a>"
				}

				// The note and tag icons use the same link schemes as buildChapterHtml.
				if (hasNote(bookNumber, chapter, verse))
				{
					output += "<a href=\"note:" + bookNumber + "." + chapter + "." + verse + "\">&nbsp;📝&nbsp;</a>"
				}

				if (hasTag(bookNumber, chapter, verse))
				{
					output += "<a href=\"tag:" + bookNumber + "." + chapter + "." + verse + "\">&nbsp;🏷&nbsp;</a>"
				}

				// The highlight span class lets buildHighlightCss rules color the verse.
				output += "&nbsp;" +
						  "<span class=\"highlight_" + bookNumber + "_" + chapter + "_" + verse + "\">" +
						  verseText +
						  "</span>" +
						  "</p>\n"
			}

			// A part with no rows gives a red not-available line instead; a query failure leaves
			// output empty.
			if (output.length == 0)
			{
				output += "<span dir=\"ltr\"><red>Not available in the " + settings.currentBible.name + " Bible.</red></span>"
			}

			scripture.close()
			bible.close()
		}
		catch (sqle: SQLiteException)
		{
			sqle.printStackTrace()
		}
		catch (e: RuntimeException)
		{
			e.printStackTrace()
		}

		// If the next part has a ':', it carries its own chapter. Otherwise it is read as verses
		// in the chapter where this piece ended. For example, "John 3:16,18" recurses on "John
		// 3:18".
		if (remaining.length > 0)
		{
			var verseRef = book

			if (remaining.substringBefore(",").split(":").size > 1)
			{
				verseRef += " "
			}
			else
			{
				// The part's end chapter is used, so John 3:16-18,20 recurses on John 3:20 and
				// John 3:16-4:2,5 on John 4:5.
				verseRef += " " + endChapter + ":"
			}

			// Each recursion handles one part and passes the rest on, so n parts make n calls.
			output += buildVersesHtml(verseRef+remaining)
		}

		return output
	}

	// Accepts the same reference forms as buildVersesHtml.
	fun buildHighlightCss(reference: String): String
	{
		var output = ""

		val references = reference.split(",")
		val remaining = references.drop(1).joinToString(",")

		var pieces = references[0].split(" ")
		val book = pieces[0]
		val bookNumber = getBookNumber(book)

		pieces = pieces[1].split(":")
		val startChapter = pieces[0].toInt()
		var endVerse = if (pieces.size == 3) pieces[2].toInt() else 0

		pieces = pieces[1].split("-")
		val startVerse: Int
		var endChapter: Int

		if (pieces.size > 1)
		{
			startVerse = pieces[0].toInt()
			endChapter = pieces[1].toInt()
			if (endVerse <= 0)
			{
				endVerse = endChapter
				endChapter = startChapter
			}
		}
		else
		{
			startVerse = pieces[0].toInt()
			endVerse = startVerse
			endChapter = startChapter
		}

		try
		{
			// Runs the same range queries as buildVersesHtml against the markup database, which
			// has rows only for highlighted verses.
			val markupDb = SQLiteDatabase.openDatabase(settings.markupDatabase.getPath(), null,
												   SQLiteDatabase.OPEN_READONLY)

			var query: String
			if (startChapter != endChapter)
			{
				query = "SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + startChapter + " " +
						"AND Verse >= " + startVerse + " " +
						"UNION " +
						"SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + endChapter + " " +
						"AND Verse <= " + endVerse + " " +
						"UNION " +
						"SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter > " + startChapter + " " +
						"AND Chapter < " + endChapter + " " +
						"ORDER BY rowid"
			}
			else
			{
				query = "SELECT * FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + startChapter + " " +
						"AND Verse >= " + startVerse + " " +
						"AND Verse <= " + endVerse + " " +
						"ORDER BY Verse"
			}

			val cursor = markupDb.rawQuery(query, null)

			while (cursor.moveToNext())
			{
				val chapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
				val verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
				var markup = cursor.getString(cursor.getColumnIndexOrThrow("Markup"))

				// Under lowlight, stored colors are swapped for the listed replacements, as in
				// getHighlightStyles.
				if (settings.theme.contentEquals("lowlight"))
				{
					when (markup)
					{
						"#99CCFF" -> markup = "#003366"
						"#99FFCC" -> markup = "#006633"
						"#99FFFF" -> markup = "#006666"
						"#CC99FF" -> markup = "#330066"
						"#CCCCCC" -> markup = "#333333"
						"#CCFF99" -> markup = "#336600"
						"#FF9999" -> markup = "#660000"
						"#FF99FF" -> markup = "#660066"
						"#FFCC99" -> markup = "#663300"
						"#FFFF99" -> markup = "#666600"
					}
				}

				// Rules use the reference's book number and the row's chapter and verse.
				output = output +
						 "<!-- .highlight_" + bookNumber + "_" + chapter + "_" + verse + " {background-color:" + markup + ";}-->\n"
			}

			cursor.close()
			markupDb.close()
		}
		catch (sqle: SQLiteException)
		{
			sqle.printStackTrace()
		}
		catch (e: RuntimeException)
		{
			e.printStackTrace()
		}

		if (remaining.length > 0)
		{
			var verseRef = book

			if (remaining.substringBefore(",").split(":").size > 1)
			{
				verseRef += " "
			}
			else
			{
				verseRef += " " + endChapter + ":"
			}

			output += buildHighlightCss(verseRef+remaining)
		}

		return output
	}

    /**
     * Returns the first installed Bible whose name equals the abbreviation exactly, or a fresh
     * FileHeader. importAll uses this to attach bookmarks to their module.
     */
    fun findBook(abbreviation: String): FileHeader
    {
        var match = FileHeader()
        for (entry in settings.installedBibles)
        {
            if (entry.name.contentEquals(abbreviation))
            {
                match = entry
                break
            }
        }
        return match
    }

	/**
	 * Shows a BookCommentary row of currentCommentary. The argument is matched against rowid,
	 * while the heading takes the book title from the row's Book column. On an exception,
	 * commentaryIndex is left alone and the empty page is returned.
	 */
	fun getCommentaryHtml(bookNumber: Int): String
	{
		var output = buildEmptyPage()

		try
		{
			val database = SQLiteDatabase.openDatabase(settings.currentCommentary.path, null, SQLiteDatabase.OPEN_READONLY)
			val query = "SELECT rowid,* FROM [BookCommentary] WHERE rowid = $bookNumber"
			val commentary: Cursor = database.rawQuery(query, null)

			if (commentary.moveToFirst())
			{
				// commentaryIndex is set from the commentary row that was found, and reset to 0 when
				// there is none. Callers read it as a side effect.
				settings.commentaryIndex = commentary.getInt(commentary.getColumnIndexOrThrow("rowid"))

				var contents = "<h1>" + getBookName2(commentary.getInt(commentary.getColumnIndexOrThrow("Book"))) + "</h1>"
				contents += commentary.getString(commentary.getColumnIndexOrThrow("Comments"))

				output = settings.htmlHeader
				output += "<body style=\"font-family:'" + settings.bodyFont + "'; " +
						  "font-size:" + settings.bodySize + "px; " +
						  "text-align:left; " +
						  "color:" + settings.textColor + "; " +
						  "background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
				output += toHtml(contents, false)
				output += "\n</body></html>"
			}
			else
			{
				settings.commentaryIndex = 0
			}

			commentary.close()
			database.close()
		}
		catch (sqle: SQLiteException)
		{
			sqle.printStackTrace()
		}
		catch (e: RuntimeException)
		{
			e.printStackTrace()
		}

		return output
	}

    /**
     * Builds a harmony section from harmony.dat in filesDir, with the section number and title on
     * top. Each part number becomes a two-row table: heading cells for its references, and verse
     * cells from buildVersesHtml. buildHighlightCss gathers highlight rules for every reference,
     * and they are put into the header placeholder. A section with no parts returns the empty
     * page.
     */
    fun getSectionHtml(section: Int): String
    {
        var highlightCSS = ""
        var output = buildEmptyPage()
        var html: String
        val partList = ArrayList<ContentValues>()

        try
        {
            val databasePath = context.filesDir.getAbsolutePath() + "/harmony.dat"
            val database: SQLiteDatabase = SQLiteDatabase.openDatabase(databasePath, null,
                                                                      SQLiteDatabase.OPEN_READONLY)

            val query = "SELECT * FROM [Parts] WHERE Section = $section ORDER BY Part"
            val parts: Cursor = database.rawQuery(query, null)

            while (parts.moveToNext())
            {
                val reference = parts.getString(parts.getColumnIndexOrThrow("Reference"))
                val part = parts.getInt(parts.getColumnIndexOrThrow("Part"))

                val map = ContentValues()
                map.put("reference", reference)
                map.put("part", part)
                partList.add(map)
            }

            parts.close()
            database.close()
        }
        catch (sqle: SQLiteException)
        {
            sqle.printStackTrace()
        }
        catch (e: RuntimeException)
        {
            e.printStackTrace()
        }

        // Without parts, the second open for the title is skipped.
        if (partList.size == 0)
        {
            return output
        }

        var title = ""

        try
        {
            val databasePath = context.filesDir.getAbsolutePath() + "/harmony.dat"
            val database: SQLiteDatabase = SQLiteDatabase.openDatabase(databasePath, null,
                                                                       SQLiteDatabase.OPEN_READONLY)

            // The title lookup is separate. A failure here leaves the title empty, but the section
            // is still built.
            val query = "SELECT * FROM [Sections] WHERE ID = $section"
            val part: Cursor = database.rawQuery(query, null)

            if (part.moveToFirst())
            {
                title = part.getString(part.getColumnIndexOrThrow("Title"))
            }

            part.close()
            database.close()
        }
        catch (sqle: SQLiteException)
        {
            sqle.printStackTrace()
        }
        catch (e: RuntimeException)
        {
            e.printStackTrace()
        }

        html = "<h1>" + section + ". " + title + "</h1>\n"
        // Parts were read ordered by Part, so the last entry holds the highest number. Each number
        // from 1 to that maximum gets a table, and a number with no entries gives an empty table.
        val maximumPart: Int = partList[partList.size - 1].getAsInteger("part")

        for (k in 1..maximumPart)
        {
            html += "<table><tr>"
            // Makes two passes over the same entries, one for the heading row and one for the
            // verse row, so headings and cells line up.
            for (p in partList.indices)
            {
                val part = partList[p]
                val currentPart = part.getAsInteger("part")
                if (currentPart != null && currentPart == k)
                {
                    val reference = part.getAsString("reference")
                    html += "<th><b>" + reference + "</b></th>"
                }
            }
            html += "</tr><tr>"

            for (p in partList.indices)
            {
                val part = partList[p]
                val currentPart = part.getAsInteger("part")
                if (currentPart != null && currentPart == k)
                {
                    val reference = part.getAsString("reference")
                    // The stored reference must be in the form buildVersesHtml parses, such as Mat
                    // 3:13-17.
                    var verses = buildVersesHtml(reference)
                    // Right-to-left texts are laid out right-to-left and right-aligned.
                    if (settings.currentBible.rightToLeft)
                    {
                        html += "<td><div style=\"text-align:right;\" dir=\"rtl\">$verses</div></td>"
                    }
                    else
                    {
                        html += "<td><div>$verses</div></td>"
                    }

                    verses = part.getAsString("reference")
                    // Rules accumulate across all parts and tables.
                    highlightCSS += buildHighlightCss(verses)
                }
            }
            html += "</tr></table>"
        }

        output = settings.htmlHeader
        output += "<body style=\"font-family:'" + settings.bodyFont + "'; " +
                "font-size:" + settings.bodySize + "px; " +
                "text-align:left; " +
                "color:" + settings.textColor + "; " +
                "background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
        // Formatted conversion with default flags, so references and numbers become links.
        output += toHtml(html)
        output += "\n</body></html>"

        // The placeholder must appear literally in settings.htmlHeader for the rules to be
        // inserted.
        output = output.replace("/* highlight styles */", highlightCSS)
        return output
    }

	/**
	 * The full-title counterpart of getBookName: 1-based, and empty for out-of-range numbers.
	 */
	fun getBookName2(book: Int): String
	{
		if (book < 1 || book > settings.bibleBooks.size) return ""
		return settings.bibleBooks[book - 1].title
	}






    /**
     * Checks if a reference (optionally followed by a comma and a further part)
     * covers the current position.
     */
    fun matchesReference(reference: String): Boolean {
        var reference = reference
        var inRange = false
        val parts = reference.split(",")
        val extra = parts.drop(1).joinToString(",")
        val words = parts[0].split(" ")
        val book = words[0]
        // A book other than settings.book ends the check at once. The comma parts use the same
        // book, so they could not match either.
        if (getBookNumber(book) != settings.book) {
            return false
        }
        // Parsed into startChapter, startVerse, endChapter and
        // endVerse. "3:16-4:2" splits into ["3","16-4","2"], giving 3:16 to 4:2. "3:16-18" gives 3:16
        // to 3:18, and "3:16" gives 3:16 to 3:16. A missing chapter part or a non-numeric piece
        // throws, and nothing here catches it.
        val num = words[1].split(":")
        val startChapter = num[0].toInt()
        var endVerse = if (num.size == 3) num[2].toInt() else 0
        val verses = num[1].split("-")
        val startVerse: Int
        val endChapter: Int
        if (verses.size > 1) {
            startVerse = verses[0].toInt()
            if (endVerse > 0) {
                endChapter = verses[1].toInt()
            } else {
                endVerse = verses[1].toInt()
                endChapter = startChapter
            }
        } else {
            endVerse = verses[0].toInt()
            endChapter = startChapter
            startVerse = endVerse
        }
        // When the range starts and ends in the current chapter (settings.chapter), only the
        // current verse (settings.verse) is checked against both ends.
        if (settings.chapter == startChapter && settings.chapter == endChapter) {
            inRange = settings.verse >= startVerse && settings.verse <= endVerse
        } else if ((settings.chapter < startChapter || settings.chapter > endChapter) ||
            (settings.chapter == startChapter && settings.verse < startVerse) ||
            (settings.chapter == endChapter && settings.verse > endVerse)
        ) {
            inRange = false
        } else {
            // Otherwise the position is inside the range: either a chapter strictly between the
            // ends, or an end chapter with the verse on the inner side.
            inRange = true
        }
        // The parts after the first comma are tried, as further references in the same book.
        // Without a colon it is a verse in the end chapter: "Gen 3:16-18,20" retries "Gen 3:20",
        // and "Gen 3:16,4:2" retries "Gen 4:2".
        if (!inRange && extra.isNotEmpty()) {
            // A colon in the next part means it carries its own chapter.
            if (extra.substringBefore(",").split(":").size > 1) {
                reference = "$book $extra"
            } else {
                reference = "$book $endChapter:$extra"
            }
            // Each recursion drops one part, so a reference with n parts is tried at most n times.
            inRange = matchesReference(reference)
        }
        return inRange
    }

    /**
     * Checks if a string is an abbreviation for a book
     */
    fun hasBible(abbreviation: String): Boolean {
        if (abbreviation.isEmpty()) {
            return false
        }
        // Compares exactly and case-sensitively against the names of installed Bible modules.
        return settings.installedBibles.any { it.name.contentEquals(abbreviation) }
    }

    /**
     * Loads book names and abbreviations from XML
     */
    fun loadBooks(): List<Record> {
        // Parses the bundled books XML, one book element per Record, with abbreviation, chapters,
        // id and title children. The text from the latest TEXT event is assigned when a child's
        // end tag arrives. On a parse error or a bad number, the books read so far are returned.
        val list: MutableList<Record> = ArrayList()
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp = factory.newPullParser()
            val xmlStream = context.resources.openRawResource(R.raw.books)
            xpp.setInput(xmlStream, null)
            // An end tag of a child before any book start tag touches the uninitialized book and
            // throws; the RuntimeException handler catches it.
            lateinit var book: Record
            var text = ""
            var event: Int
            event = xpp.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                val name = xpp.name
                when (event) {
                    XmlPullParser.START_TAG -> if (name == "book") {
                        book = Record()
                    }

                    XmlPullParser.TEXT -> text = xpp.text
                    XmlPullParser.END_TAG -> if (name == "book") {
                        // A book is added at its end tag, after its children have filled it.
                        list.add(book)
                    } else if (name == "abbreviation") {
                        book.abbreviation = text
                    } else if (name == "chapters") {
                        // the chapter count is parsed but not kept
                        book.let { text.toInt() }
                    } else if (name == "id") {
                        // A non-numeric id throws NumberFormatException and stops parsing with the
                        // list read so far.
                        book.id = text.toInt()
                    } else if (name == "title") {
                        book.title = text
                    }
                }
                event = xpp.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Checks if a string is an abbreviation for a dictionary
     */
    fun hasCommentary(abbreviation: String): Boolean {
        if (abbreviation.isEmpty()) {
            return false
        }
        // Compares exactly and case-sensitively against the names of installed commentary modules.
        return settings.installedCommentaries.any { it.name.contentEquals(abbreviation) }
    }

    /**
     * Checks if a given topic exists in a given dictionary
     */
    fun hasTopicInDictionary(topic: String, dictionary: FileHeader): Boolean {
        // Tells whether a topic exists in the given dictionary file. Single quotes are doubled for
        // the SQL literal, matching is case-insensitive for ASCII, and % or _ in the topic act as
        // wildcards. Empty topics and failed queries give false.
        if (topic.isEmpty()) {
            return false
        }
        var result = false
        try {
            val myDatabase =
                SQLiteDatabase.openDatabase(dictionary.path, null, SQLiteDatabase.OPEN_READONLY)
            val escaped = topic.replace("'", "''")
            var cursor = myDatabase.rawQuery(
                "SELECT rowid FROM [Dictionary] WHERE Topic LIKE '$escaped' LIMIT 1",
                null
            )
            result = cursor.moveToFirst()
            cursor.close()
            myDatabase.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Builds a search script
     */
    fun buildSearchScript(values: ContentValues, verseId: String): String {
        // Builds a call to the page script highlightSearchResults with the target element, the
        // class search, a regular expression source and a case flag. values supplies terms, type,
        // case and partial. With terms love one, whole words and ASCII text, the result is
        // highlightSearchResults('body', 'search', '\\blove\\b|\\bone\\b', 0).
        val terms = values.getAsString("terms")
        if (terms.isEmpty()) {
            return ""
        }
        val searchTypes = BibleModes.values(3)
        // The stored type indexes the list from BibleModes.values(3), and BibleModes.ordinal of
        // that entry picks the pattern form below.
        val searchType = searchTypes[values.getAsInteger("type").toInt()]
        val matchCase = values.getAsBoolean("case")
        val partial = values.getAsBoolean("partial")
        // An empty verseId targets the element with id body; otherwise the escaped verse id is the
        // target.
        var script = if (verseId.isEmpty()) {
            "highlightSearchResults('body', 'search', '"
        } else {
            "highlightSearchResults('" + jsStringEscape(verseId) + "', 'search', '"
        }
        val array = terms.split(" ")
        when (BibleModes.ordinal(searchType)) {
            // Forms 0 and 1 join the words as alternatives separated by |.
            0, 1 -> {
                for (i in array.indices) {
                    var token = jsStringEscape(array[i])
                    if (partial) {
                        if (i == 0) {
                            script = "$script$token"
                        } else {
                            script = "$script|$token"
                        }
                    } else if (!isAsciiString(token)) {
                        if (i == 0) {
                            // Non-ASCII words get lookaheads for a boundary or a non-letter, since
                            // a JavaScript \b treats only ASCII word characters as word
                            // characters.
                            script = "$script(?=\\\\b|\\\\P{L})$token(?=\\\\b|\\\\P{L})"
                        } else {
                            script = "$script|(?=\\\\b|\\\\P{L})$token(?=\\\\b|\\\\P{L})"
                        }
                    } else if (i == 0) {
                        // The four backslashes in the Kotlin source put two into the script text.
                        // The JavaScript string literal reduces them to one, so the pattern sees a
                        // word boundary.
                        script = "$script\\\\b$token\\\\b"
                    } else {
                        script = "$script|\\\\b$token\\\\b"
                    }
                }
            }

            // Form 2 treats the whole terms string as one phrase.
            2 -> {
                var token = jsStringEscape(terms)
                if (partial) {
                    script = "$script$token"
                } else if (!isAsciiString(token)) {
                    script = "$script(?=\\\\b|\\\\P{L})$token(?=\\\\b|\\\\P{L})"
                } else {
                    script = "$script\\\\b$token\\\\b"
                }
            }

            else -> {
            }
        }
        // The last argument is 1 for case-sensitive matching and 0 otherwise.
        return script + if (matchCase) {
            "', 1)"
        } else {
            "', 0)"
        }
    }

    /**
     * Escapes text for use inside a single-quoted JavaScript string literal
     */
    private fun jsStringEscape(s: String): String {
        val sb = StringBuilder(s.length)
        for (c in s) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<' -> sb.append("\\u003C")
                '>' -> sb.append("\\u003E")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ') {
                    sb.append(String.format("\\u%04x", c.code))
                } else {
                    sb.append(c)
                }
            }
        }
        return sb.toString()
    }

    /**
     * Checks if an abbreviation exists
     */
    fun hasDictionary(abbreviation: String): Boolean {
        if (abbreviation.isEmpty()) {
            return false
        }
        // toHtml uses this to decide whether tvm codes become links.
        return settings.installedDictionaries.any { it.name.contentEquals(abbreviation) }
    }

    /**
     * Converts a word to a regular expression, matching it as a whole word
     * unless partial matches are wanted
     */
    fun wordRegex(word: String, caseSensitive: Boolean, partial: Boolean): Regex {
        // Builds the matcher used to count hits in searches. The word is used as pattern text
        // without quoting, so characters such as . or ( keep their regex meaning. An unbalanced
        // one throws PatternSyntaxException, a RuntimeException the search methods catch.
        // Whole-word mode wraps the word in \b, so love matches love but not beloved.
        return if (partial) {
            if (caseSensitive) {
                Regex(word)
            } else {
                Regex(word, RegexOption.IGNORE_CASE)
            }
        } else if (caseSensitive) {
            Regex("\\b$word\\b")
        } else {
            Regex("\\b$word\\b", RegexOption.IGNORE_CASE)
        }
    }

    /**
     * Loads a chapter commentary from the current database and returns it as HTML
     */
    fun loadChapterCommentary(chapterId: Int): String {
        // Shows one ChapterCommentary row of currentCommentary by rowid, headed by the book title
        // and chapter number.
        var html = buildEmptyPage()
        try {
            val myDatabase = SQLiteDatabase.openDatabase(
                settings.currentCommentary.path,
                null,
                SQLiteDatabase.OPEN_READONLY
            )
            val cursor =
                myDatabase.rawQuery("SELECT rowid,* FROM [ChapterCommentary] WHERE rowid = $chapterId", null)
            if (cursor.moveToFirst()) {
                // commentaryIndex gets the found rowid, or 0 when no row matches. After an exception
                // it keeps its previous value.
                settings.commentaryIndex = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"))
                val bookNumber = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                val chapterNumber = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                // The heading comes from the row's own Book and Chapter columns.
                val heading = "<h1>${getBookName2(bookNumber)} $chapterNumber</h1>"
                var contents = cursor.getString(cursor.getColumnIndexOrThrow("Comments"))
                contents = "$heading$contents"
                html = "${settings.htmlHeader}<body style=\"font-family:'${settings.bodyFont}'; font-size:${settings.bodySize}px; text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n"
                html = html + toHtml(contents, false)
                html = html + "\n</body></html>"
            } else {
                settings.commentaryIndex = 0
            }
            cursor.close()
            myDatabase.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return html
    }

    /**
     * Finds the reference module with the given abbreviation
     */
    fun findLexicon(abbreviation: String): FileHeader {
        // Scans installedLexicons for an exact, case-sensitive name match; a fresh FileHeader
        // means none matched.
        for (header in settings.installedLexicons) {
            if (header.name.contentEquals(abbreviation)) {
                return header
            }
        }
        return FileHeader()
    }

    /**
     * Loads "related items".
     */
    fun loadReferenceChapters(reference: FileHeader) {
        val relatedItems: MutableList<Record> = ArrayList()
        try {
            val myDatabase = SQLiteDatabase.openDatabase(
                reference.path,
                null,
                SQLiteDatabase.OPEN_READONLY
            )
            // Each Record gets the rowid as its id and the Chapter text as its title.
            // buildReferenceHtml takes such an id to show the entry.
            val cursor =
                myDatabase.rawQuery("SELECT rowid,Chapter FROM [Reference] ORDER BY rowid", null)
            while (cursor.moveToNext()) {
                val item = Record()
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"))
                item.title = cursor.getString(cursor.getColumnIndexOrThrow("Chapter"))
                relatedItems.add(item)
            }
            cursor.close()
            myDatabase.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        // referenceChapters is always replaced, even with an empty or partial list when reading fails.
        settings.referenceChapters = relatedItems
    }

    /**
     * Finds a dictionary by its abbreviation
     */
    fun findCommentary(s: String): FileHeader {
        // Scans installedCommentaries for an exact name match; importAll uses it to attach
        // commentary bookmarks.
        for (header in settings.installedCommentaries) {
            if (header.name.contentEquals(s)) {
                return header
            }
        }
        return FileHeader()
    }

    /**
     * Copies asset files into the application files folder
     */
    fun copyAsset(filename: String) {
        val destination = File("${context.filesDir.absolutePath}/$filename")
        // An existing destination is kept as it is, even when the asset differs.
        if (destination.exists()) {
            return
        }
        try {
            val inputStream = context.assets.open(filename)
            val outputStream: OutputStream = FileOutputStream(destination.absolutePath)
            val buffer = ByteArray(8192)
            while (true) {
                val length = inputStream.read(buffer)
                // read returns -1 at the end of the asset, which ends the loop.
                if (length <= 0) break
                outputStream.write(buffer, 0, length)
            }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /**
     * Copies asset files into the application data folder
     */
    fun copyReadingPlan(filename: String) {
        // Reading plans go to dataDir, where loadReadingPlans scans, not to the filesDir that
        // copyAsset uses.
        val destination = File("${context.dataDir.absolutePath}/$filename")
        if (destination.exists()) {
            return
        }
        try {
            val inputStream = context.assets.open(filename)
            val outputStream: OutputStream = FileOutputStream(destination.absolutePath)
            val buffer = ByteArray(8192)
            while (true) {
                val length = inputStream.read(buffer)
                if (length <= 0) break
                outputStream.write(buffer, 0, length)
            }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }




    /**
     * Searches the book, chapter and verse commentary tables for the given terms, builds a result
     * record for each matching row, and returns a summary message.
     */
    fun searchComments(
            terms: String,
            type: Int,
            scope: Int,
            casesensitive: Boolean,
            wholeword: Boolean,
            book: Int
    ): String {
        // The parameter is shadowed so the cleaned string can replace it.
        var terms = terms
        // Runs of spaces are collapsed before trimming, so that the split below gives words rather
        // than empty entries, and leading or trailing spaces add no empty word.
        terms = terms.replace(Regex(" {2,}"), " ").trim()

        if (terms.isEmpty()) return ""

        val words = terms.split(" ").toTypedArray()

        // Results are written into settings.commentaryResults, which is emptied first. Its earlier
        // contents are replaced even if no row matches or a query fails.
        val records = settings.commentaryResults
        records.clear()
        var rows = 0
        var matches = 0
        var cur: Cursor
        try {
            var searchstring: String
            // The database is opened in the first let and used as it in the second; it.close at
            // the end of that block closes it.
            settings.currentCommentary
                    .path
                    .let {
                        SQLiteDatabase.openDatabase(it, null, SQLiteDatabase.OPEN_READONLY)
                    }
                    .let {
                        // range of books covered by the chosen scope
                        var firstBook: Int
                        var lastBook: Int
                        val scopeIndex = BibleModes.ordinal(scope)
                        // Scope ordinal 3 limits the search to the given book, 2 to books 40-66, 1
                        // to books 1-39 and 0 to books 1-78. Any other value gives the range 0 to
                        // 0.
                        if (scopeIndex == 3) {
                            firstBook = book
                            lastBook = book
                        } else if (scopeIndex == 2) {
                            firstBook = 40
                            lastBook = 66
                        } else if (scopeIndex == 1) {
                            firstBook = 1
                            lastBook = 39
                        } else if (scopeIndex == 0) {
                            firstBook = 1
                            lastBook = 78
                        } else {
                            firstBook = 0
                            lastBook = 0
                        }
                        // The SQL filter only narrows the rows; exact counting happens afterwards
                        // with wordRegex.
                        searchstring =
                                "SELECT rowid,* FROM [BookCommentary] WHERE ((Book BETWEEN $firstBook AND $lastBook) AND ("
                        for (i in words.indices) {
                            // places against sql injection attack
                            val word = words[i].replace("'", "''")
                            // The first word starts the condition, and later words join with OR
                            // when type is 2 and AND otherwise. GLOB is case-sensitive, LIKE is
                            // not for ASCII, and the doubled %% acts as a single wildcard.
                            searchstring +=
                                    if (i == 0) {
                                        if (casesensitive)
                                                "(Comments GLOB '*" + word + "*')"
                                        else "(Comments LIKE '%%" + word + "%%')"
                                    } else if (casesensitive) {
                                        if (type == 2)
                                                " OR (Comments GLOB '*" + word + "*')"
                                        else " AND (Comments GLOB '*" + word + "*')"
                                    } else {
                                        if (type == 2)
                                                " OR (Comments LIKE '%%" + word + "%%')"
                                        else " AND (Comments LIKE '%%" + word + "%%')"
                                    }
                        }
                        searchstring += ")) ORDER BY Book"

                        cur = it.rawQuery(searchstring, null)

                        if (cur.moveToFirst()) {
                            do {
                                val rowid = cur.getInt(cur.getColumnIndexOrThrow("rowid"))
                                val book = cur.getInt(cur.getColumnIndexOrThrow("Book"))
                                val commentary = cur.getString(cur.getColumnIndexOrThrow("Comments"))

                                val comment = commentary

                                // Counting depends on the mode. Mode 0 needs every word at least
                                // once and sums the hits, mode 1 sums the hits of any word, and
                                // mode 2 counts the whole phrase in the text with tags stripped.
                                // With words faith hope and text faith and hope and faith, mode 0
                                // gives found 3.
                                var matched = false
                                // search
                                var found = 0
                                val searchMode = BibleModes.ordinal(type)
                                if (searchMode == 0) {
                                    // find all the words
                                    matched = true
                                    for (i in words.indices) {
                                        val count =
                                                wordRegex(words[i], casesensitive, wholeword)
                                                        .findAll(comment)
                                                        .count()
                                        // One missing word rejects the row and resets the count.
                                        if (count == 0) {
                                            found = 0
                                            matched = false
                                            break
                                        }
                                        found += count
                                    }
                                } else if (searchMode == 1) {
                                    // find any of the words
                                    for (i in words.indices) {
                                        val count =
                                                wordRegex(words[i], casesensitive, wholeword)
                                                        .findAll(comment)
                                                        .count()
                                        if (count > 0) {
                                            matched = true
                                        }
                                        found += count
                                    }
                                } else if (searchMode == 2) {
                                    // The phrase is searched without markup, so tags between words
                                    // do not block a match.
                                    val uncommentary = stripHtmlTags(commentary)
                                    found =
                                            wordRegex(terms, casesensitive, wholeword)
                                                    .findAll(uncommentary)
                                                    .count()
                                    if (found > 0) matched = true
                                }

                                if (matched) {
                                    val record = RecordDraft()
                                    record.fileInfo = settings.currentCommentary
                                    // The result path is the book title, and the summary is the
                                    // localized match or matches text.
                                    record.path = getBookName2(book)
                                    if (found == 1)
                                            record.summary =
                                                    context.getString(R.string._MATCH, found)
                                    else
                                            record.summary =
                                                    context.getString(R.string._MATCHES, found)
                                    val values = ContentValues()
                                    // mode 1 marks a BookCommentary rowid, while 2 and 3 below
                                    // mark ChapterCommentary and VerseCommentary rowids, so a
                                    // result can reopen the right table.
                                    values.put("mode", 1)
                                    values.put("rowid", rowid)
                                    values.put("matches", found)
                                    record.values = values
                                    records.add(record)
                                    ++rows
                                    matches += found
                                }
                            } while (cur.moveToNext())
                        }
                        // Book commentary rows are done; the chapter table follows with the same
                        // filter.
                        cur.close()

                        // Applies the same filter to ChapterCommentary, ordered by book and
                        // chapter.
                        searchstring =
                                "SELECT rowid,* FROM [ChapterCommentary] WHERE ((Book BETWEEN $firstBook AND $lastBook) AND ("
                        for (i in words.indices) {
                            // places against sql injection attack
                            val word = words[i].replace("'", "''")
                            searchstring +=
                                    if (i == 0) {
                                        if (casesensitive)
                                                "(Comments GLOB '*" + word + "*')"
                                        else "(Comments LIKE '%%" + word + "%%')"
                                    } else if (casesensitive) {
                                        if (type == 2)
                                                " OR (Comments GLOB '*" + word + "*')"
                                        else " AND (Comments GLOB '*" + word + "*')"
                                    } else {
                                        if (type == 2)
                                                " OR (Comments LIKE '%%" + word + "%%')"
                                        else " AND (Comments LIKE '%%" + word + "%%')"
                                    }
                        }
                        searchstring += ")) ORDER BY Book,Chapter"

                        cur = it.rawQuery(searchstring, null)

                        if (cur.moveToFirst()) {
                            do {
                                val rowid = cur.getInt(cur.getColumnIndexOrThrow("rowid"))
                                val book = cur.getInt(cur.getColumnIndexOrThrow("Book"))
                                val chapter = cur.getInt(cur.getColumnIndexOrThrow("Chapter"))
                                val commentary = cur.getString(cur.getColumnIndexOrThrow("Comments"))

                                val comment = commentary
                                var matched = false
                                // search
                                var found = 0
                                val searchMode = BibleModes.ordinal(type)
                                if (searchMode == 0) {
                                    // find all the words
                                    matched = true
                                    for (i in words.indices) {
                                        val count =
                                                wordRegex(words[i], casesensitive, wholeword)
                                                        .findAll(comment)
                                                        .count()
                                        if (count == 0) {
                                            found = 0
                                            matched = false
                                            break
                                        }
                                        found += count
                                    }
                                } else if (searchMode == 1) {
                                    // find any of the words
                                    for (i in words.indices) {
                                        val count =
                                                wordRegex(words[i], casesensitive, wholeword)
                                                        .findAll(comment)
                                                        .count()
                                        if (count > 0) {
                                            matched = true
                                        }
                                        found += count
                                    }
                                } else if (searchMode == 2) {
                                    val uncommentary = stripHtmlTags(commentary)
                                    found =
                                            wordRegex(terms, casesensitive, wholeword)
                                                    .findAll(uncommentary)
                                                    .count()
                                    if (found > 0) matched = true
                                }

                                if (matched) {
                                    val record = RecordDraft()
                                    record.fileInfo = settings.currentCommentary
                                    record.path = getBookName2(book)
                                    // The path becomes the title plus the chapter, such as Genesis
                                    // 3.
                                    record.path = "${record.path} $chapter"
                                    if (found == 1)
                                            record.summary =
                                                    context.getString(R.string._MATCH, found)
                                    else
                                            record.summary =
                                                    context.getString(R.string._MATCHES, found)
                                    val values = ContentValues()
                                    values.put("mode", 2)
                                    values.put("rowid", rowid)
                                    values.put("matches", found)
                                    record.values = values
                                    records.add(record)
                                    ++rows
                                    matches += found
                                }
                            } while (cur.moveToNext())
                        }
                        cur.close()

                        // Applies the same filter to VerseCommentary, ordered by book, starting
                        // chapter and starting verse.
                        searchstring =
                                "SELECT rowid,* FROM [VerseCommentary] WHERE ((Book BETWEEN $firstBook AND $lastBook) AND ("
                        for (i in words.indices) {
                            // places against sql injection attack
                            val word = words[i].replace("'", "''")
                            searchstring +=
                                    if (i == 0) {
                                        if (casesensitive)
                                                "(Comments GLOB '*" + word + "*')"
                                        else "(Comments LIKE '%%" + word + "%%')"
                                    } else if (casesensitive) {
                                        if (type == 2)
                                                " OR (Comments GLOB '*" + word + "*')"
                                        else " AND (Comments GLOB '*" + word + "*')"
                                    } else {
                                        if (type == 2)
                                                " OR (Comments LIKE '%%" + word + "%%')"
                                        else " AND (Comments LIKE '%%" + word + "%%')"
                                    }
                        }
                        searchstring += ")) ORDER BY Book,ChapterBegin,VerseBegin"

                        cur = it.rawQuery(searchstring, null)

                        if (cur.moveToFirst()) {
                            do {
                                val rowId = cur.getInt(cur.getColumnIndexOrThrow("rowid"))
                                val book = cur.getInt(cur.getColumnIndexOrThrow("Book"))
                                val chapterBegin =
                                        cur.getInt(cur.getColumnIndexOrThrow("ChapterBegin"))
                                val verseBegin = cur.getInt(cur.getColumnIndexOrThrow("VerseBegin"))
                                val chapterEnd = cur.getInt(cur.getColumnIndexOrThrow("ChapterEnd"))
                                val verseEnd = cur.getInt(cur.getColumnIndexOrThrow("VerseEnd"))
                                val commentary = cur.getString(cur.getColumnIndexOrThrow("Comments"))
                                var comment = commentary
                                var matched = false
                                // search
                                var found = 0
                                val searchMode = BibleModes.ordinal(type)
                                if (searchMode == 0) {
                                    // find all the words
                                    matched = true
                                    for (i in words.indices) {
                                        val count =
                                                wordRegex(words[i], casesensitive, wholeword)
                                                        .findAll(comment)
                                                        .count()
                                        if (count == 0) {
                                            found = 0
                                            matched = false
                                            break
                                        }
                                        found += count
                                    }
                                } else if (searchMode == 1) {
                                    // find any of the words
                                    for (i in words.indices) {
                                        val count =
                                                wordRegex(words[i], casesensitive, wholeword)
                                                        .findAll(comment)
                                                        .count()
                                        if (count > 0) {
                                            matched = true
                                        }
                                        found += count
                                    }
                                } else if (searchMode == 2) {
                                    val uncommentary = stripHtmlTags(commentary)
                                    found =
                                            wordRegex(terms, casesensitive, wholeword)
                                                    .findAll(uncommentary)
                                                    .count()
                                    if (found > 0) matched = true
                                }

                                if (matched) {
                                    val record = RecordDraft()
                                    record.fileInfo = settings.currentCommentary
                                    record.path = getBookName2(book)
                                    // The path shows the range: 3:16-4:2 across chapters, 3:16-18
                                    // within one chapter and 3:16 for a single verse.
                                    if (chapterBegin != chapterEnd)
                                            record.path =
                                                    "${record.path} $chapterBegin:$verseBegin-$chapterEnd:$verseEnd"
                                    else if (verseBegin != verseEnd)
                                            record.path =
                                                    "${record.path} $chapterBegin:$verseBegin-$verseEnd"
                                    else record.path = "${record.path} $chapterBegin:$verseBegin"
                                    if (found == 1)
                                            record.summary =
                                                    context.getString(R.string._MATCH, found)
                                    else
                                            record.summary =
                                                    context.getString(R.string._MATCHES, found)
                                    val values = ContentValues()
                                    values.put("mode", 3)
                                    values.put("rowid", rowId)
                                    values.put("matches", found)
                                    record.values = values
                                    records.add(record)
                                    ++rows
                                    matches += found
                                }
                            } while (cur.moveToNext())
                        }
                        cur.close()

                        it.close()
                    }
        } catch (ex: SQLiteException) {
            ex.printStackTrace()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        }

        // The summary reports result rows and total hits, including those gathered before any
        // failure.
        return context.getString(R.string._COMMENTS_FOUND_MATCHES, rows, matches)
    }




    /*
        Get a list of verses that have the specified highlighter color

        @param  color         the color to retrieve verses for, or empty for all colors
        @return               the HTML page listing the verses
    */
    fun renderHighlightedVerses(color: String): String {
        // Lists highlighted verses from the markup database: all colors when color is empty,
        // otherwise only rows whose stored value equals color. Each verse shows its reference link
        // and its currentBible text in a highlight class named after the color. With all colors, a
        // per-color count table and jump links between the top and the summary are added. When
        // there are no rows, the empty page is left as it is.
        var html = buildEmptyPage()

        try {
            var redHighlighted = 0
            var orangeHighlighted = 0
            var yellowHighlighted = 0
            var chartreuseHighlighted = 0
            var greenHighlighted = 0
            var aquaHighlighted = 0
            var blueHighlighted = 0
            var purpleHighlighted = 0
            var fuchsiaHighlighted = 0
            var grayHighlighted = 0
            var verses = ""
            var count = 0

            // Open the database and extract the verse text
            val db = SQLiteDatabase.openDatabase(settings.markupDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            // The color is bound as a parameter. With no color the argument array is null and
            // every row is read.
            val cur = db.rawQuery(if (color.isEmpty()) "SELECT * FROM [Bible] ORDER BY Book," +
                    "Chapter,Verse" else "SELECT * FROM [Bible] WHERE Markup = ?" +
                    " ORDER BY Book,Chapter,Verse", if (color.isEmpty()) null else arrayOf(color))
            var first = cur.moveToFirst()

            while(first) {

                // Build the HTML
                val book = cur.getInt(cur.getColumnIndexOrThrow("Book"))
                val chapter = cur.getInt(cur.getColumnIndexOrThrow("Chapter"))
                val verse = cur.getInt(cur.getColumnIndexOrThrow("Verse"))
                val markupColor = cur.getString(cur.getColumnIndexOrThrow("Markup"))
                var markup = ""

                // A stored value outside the ten listed ones leaves markup empty, so the class is
                // just highlight_ and no count grows.
                when(markupColor) {
                    "#FF9999" ->          { redHighlighted++;         markup = "red" }
                    "#FFCC99" ->       { orangeHighlighted++;      markup = "orange" }
                    "#FFFF99" ->      { yellowHighlighted++;      markup = "yellow" }
                    "#CCFF99" -> { chartreuseHighlighted++;     markup = "chartreuse" }
                    "#99FFCC" ->        { greenHighlighted++;       markup = "green" }
                    "#99FFFF" ->         { aquaHighlighted++;        markup = "aqua" }
                    "#99CCFF" ->         { blueHighlighted++;        markup = "blue" }
                    "#CC99FF" ->       { purpleHighlighted++;      markup = "purple" }
                    "#FF99FF" ->      { fuchsiaHighlighted++;     markup = "fucshia" }
                    "#CCCCCC" ->         { grayHighlighted++;        markup = "gray" }
                }

                // The verse text
                val bookName = getBookName(book)
                // getVerseText looks the verse up in currentBible after normalizing the
                // abbreviated reference.
                val verseText = getVerseText(this, getBookName(book) + " " + chapter + ":" + verse)

                // Paragraph class follows whether the current Bible has Strong's numbers,
                // not the verse being listed.
                if (!settings.currentBible.strongs) {
                    verses += "<p class=\"bible\">"
                } else {
                    verses += "<p class=\"strong\">"
                }

                // The "lowlight" theme uses the alternate highlight classes
                val highlightClass = if (!settings.theme.contentEquals("lowlight")) "highlight_" else "highlight_alt_"

                // The reference link uses the verseid scheme, as the chapter pages do.
                verses += "<a href=\"verseid:" + book + "." + chapter + "." + verse + "\" class=\"verse\">" + bookName +
                        " " + chapter + ":" + verse + "</a>" +
                        "&nbsp;&nbsp;<span class=\"" + highlightClass + markup + "\">" + verseText + "</span></p>\n"

                // Move to the next verse
                count++
                first = cur.moveToNext()
            }

            if (count > 0) {
                // Create the summary
                if (color.isEmpty()) {
                    // lang is the localized word appended after each count.
                    val lang = this.context.getString(R.string.VERSE_S)

                    // The summary heading links back to the top heading, which links down to it,
                    // both through jumpToElement.
                    verses += "<h2 id=\"summary\"><a onclick=\"jumpToElement('top');\"" +
                            " style=\"color:" + settings.textColor + "; text-decoration:underline;\">" +
                            count + " " + this.context.getString(R.string.VERSES_FOUND) +
                            "</a></h2>\n"

                    verses += "<table>"
                    // Rows run orange, yellow, chartreuse, green, aqua, blue, purple, fuchsia, red
                    // and gray, so red comes second to last.
                    verses += "<tr><td style=\"background-color:#FFCC99; text-align:center;\">" +
                            this.context.getString(R.string.ORANGE) + "</td>" +
                            "<td style=\"text-align:center;\">" + orangeHighlighted + " " + lang + "</td></tr>"
                    verses += "<tr><td style=\"background-color:#FFFF99; text-align:center;\">" +
                            this.context.getString(R.string.YELLOW) + "</td>" +
                            "<td style=\"text-align:center;\">" + yellowHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#CCFF99; text-align:center;\">" +
                            this.context.getString(R.string.CHARTREUSE) + "</td>" +
                            "<td style=\"text-align:center;\">" + chartreuseHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#99FFCC; text-align:center;\">" +
                            this.context.getString(R.string.GREEN) + "</td>" +
                            "<td style=\"text-align:center;\">" + greenHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#99FFFF; text-align:center;\">" +
                            this.context.getString(R.string.AQUA) + "</td>" +
                            "<td style=\"text-align:center;\">" + aquaHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#99CCFF; text-align:center;\">" +
                            this.context.getString(R.string.BLUE) + "</td>" +
                            "<td style=\"text-align:center;\">" + blueHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#CC99FF; text-align:center;\">" +
                            this.context.getString(R.string.PURPLE) + "</td>" +
                            "<td style=\"text-align:center;\">" + purpleHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#FF99FF; text-align:center;\">" +
                            this.context.getString(R.string.FUCSHIA) + "</td>" +
                            "<td style=\"text-align:center;\">" + fuchsiaHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#FF9999; text-align:center;\">" +
                            this.context.getString(R.string.RED) + "</td>" +
                            "<td style=\"text-align:center;\">" + redHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#CCCCCC; text-align:center;\">" +
                            this.context.getString(R.string.GRAY) + "</td>" +
                            "<td style=\"text-align:center;\">" + grayHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "</table>"
                }

                // Set the CSS styles
                val rtl = settings.currentBible.rightToLeft
                // The htmlHeader setting is written before the <body> tag.
                html += settings.htmlHeader
                // Alignment and direction follow currentBible's rightToLeft flag.
                val align = if (rtl) "right" else "left"
                html += "<body style=\"font-family:'" + settings.bodyFont + "'" +
                        "; font-size:" + settings.bodySize + "px; text-align:" + align +
                        "; color:" + settings.textColor + "; background-color:" + settings.backgroundColor +
                        if (rtl) ";\" dir=\"rtl\" id=\"body\">\n" else ";\" id=\"body\">\n"

                // Add the verse count heading
                if (color.isEmpty())
                    html += "<h2 id=\"top\"><a onclick=\"jumpToElement('summary');\"" +
                            " style=\"color:" + settings.textColor + "; text-decoration:underline;\">" +
                            count + " " + this.context.getString(R.string.VERSES_FOUND) +
                            "</a></h2>\n"
                else
                    html += "<h2>" + count + " " + this.context.getString(R.string.VERSES_FOUND) + "</h2>\n"

                // toHtml with highlight turns references and numbers in the verse text into
                // colored spans without links.
                html += toHtml(verses, highlight = true)
                html += "\n</body></html>"

                // Darken the highlight colors for the "lowlight" theme
                if (settings.theme.contentEquals("lowlight")) {
                    // These swaps cover the whole page, table cell backgrounds included. They
                    // match case-sensitively, so only uppercase hex values change.
                    html = html.replace("#99FFFF", "#006666")
                    html = html.replace("#99CCFF", "#003366")
                    html = html.replace("#CCFF99", "#336600")
                    html = html.replace("#FF99FF", "#660066")
                    html = html.replace("#CCCCCC", "#333333")
                    html = html.replace("#99FFCC", "#006633")
                    html = html.replace("#FFCC99", "#663300")
                    html = html.replace("#CC99FF", "#330066")
                    html = html.replace("#FF9999", "#660000")
                    html = html.replace("#FFFF99", "#666600")
                }
            }
            cur.close()
            db.close()

        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        // Return the verse text
        return html
    }

    /*
        Get the file path from the Android URIs

        @param  uri           the URI to get the path from
        @return               the file path, or null if none was found
    */
    fun getPathFromUri(uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        // Queries the _data column of a content URI and returns its first value. The result is
        // null when the URI is null or the query returns no cursor or no rows. Exceptions from the
        // query reach the caller; getFilePathFromUri catches RuntimeException.
        val projection = arrayOf(
                "_data"
        )
        if (uri == null) { return null }

        var cursor: Cursor? = null
        try {
            cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"))
                }
            }

        } finally {
            if (cursor != null) { cursor.close() }
        }
        return null
    }

    /*
        Get the content from the categories result XMl file

        @return                the categories list
    */
    fun loadCategories(): List<String> {
        // Reads the bundled categories XML, where each category end tag adds the most recent text.
        // A parse error returns the categories read so far.
        var categories: MutableList<String> = ArrayList()
        var text = ""

        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.setNamespaceAware(true)
            val xpp = factory.newPullParser()
            val inputStream = this.context.getResources().openRawResource(R.raw.categories)
            xpp.setInput(inputStream, null)

            // Parse the XML
            var eventType = xpp.getEventType()

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = xpp.getName()
                when (eventType) {
                    XmlPullParser.TEXT ->      { text = xpp.getText() }
                    XmlPullParser.END_TAG ->   { if (name == "category") categories.add(text) }
                }
                eventType = xpp.next()
            }

        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        // Return the results
        return categories
    }

    /*
        Does the verse have a note?

        @param  book          the book number
        @param  chapter       the chapter number
        @param  verse         the verse number
        @return               the note status
    */
    fun hasNote(book: Int, chapter: Int, verse: Int): Boolean {
        // Opens the study notes database for one verse and returns true when any note row exists.
        // Callers that build chapters call it once per verse.
        var result = false

        // Try to get the note
        try {
            val db = SQLiteDatabase.openDatabase(settings.studyDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            val cur = db.rawQuery("SELECT rowid FROM [Notes] WHERE Book = " + book +
                    " AND Chapter = " + chapter + " AND Verse = " + verse, null)
            result = cur.moveToFirst()
            cur.close()
            db.close()

        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return result
    }

    /*
        Test the input string for ASCII text

        @param  text          the string to test
        @return               the boolean indicating if it is ASCII text or not
    */
    fun isAsciiString(text:String):Boolean {
        // Encoding to US-ASCII replaces each character it cannot map with ?, so the round trip
        // differs exactly when a non-ASCII character is present. agape gives true, and a Greek
        // spelling gives false. Text with a real ? stays equal and still counts as ASCII.
        val asciiBytes = text.toByteArray(Charset.forName("US-ASCII"))
        val str = String(asciiBytes, Charset.forName("US-ASCII"))
        return text == str
    }




    /**
     * Opens the tags database for one verse and returns true when the verse has at least one tag.
     */
    fun hasTag(book: Int, chapter: Int, verse: Int): Boolean {
        var result = false
        try {
            val db = SQLiteDatabase.openDatabase(settings.verseDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            val cursor = db.rawQuery("SELECT rowid FROM [Tags] WHERE Book = $book AND Chapter = $chapter AND Verse = $verse", null)
            result = cursor.moveToFirst()
            cursor.close()
            db.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return result
    }

    // Reads the saved entries of each module table from the bookmarks database
    fun importAll() {
        // Loads the six bookmark tables into settings lists, each in rowid order. A table with
        // rows replaces its settings list, while a table with no rows leaves it as it was. Each
        // entry's module is looked up by name, so a module no longer installed gives a fresh
        // FileHeader.
        try {
            val studyDb = SQLiteDatabase.openDatabase(settings.bookmarksDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            var bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Bible] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    // findBook returns a fresh FileHeader when no installed Bible has the saved
                    // name.
                    note.fileInfo = findBook(bookmarkCursor.getString(colIdx))
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Book")
                    val book = bookmarkCursor.getInt(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Chapter")
                    val chapter = bookmarkCursor.getInt(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Verse")
                    val verse = bookmarkCursor.getInt(colIdx)
                    val values = ContentValues()
                    values.put("book", book)
                    values.put("chapter", chapter)
                    values.put("verse", verse)
                    note.values = values
                    val bookName = getBookName(book)
                    // The title joins module name, book abbreviation, chapter and verse with dots,
                    // the same form searchScriptures gives its results.
                    note.title = note.fileInfo.name + "." + bookName + "." + chapter + "." + verse
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.bookmarks = notes
            }
            bookmarkCursor.close()

            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Commentary] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findCommentary(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Mode")
                    values.put("mode", bookmarkCursor.getInt(colIdx))
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.commentaryBookmarks = notes
            }
            bookmarkCursor.close()

            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Devotional] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findDevotional(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.devotionalBookmarks = notes
            }
            bookmarkCursor.close()

            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Dictionary] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findDictionary(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.dictionaryBookmarks = notes
            }
            bookmarkCursor.close()

            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Lexicon] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findLexicon(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.lexiconBookmarks = notes
            }
            bookmarkCursor.close()

            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Reference] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findReference(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.referenceBookmarks = notes
            }
            bookmarkCursor.close()

            studyDb.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    fun readHtmlHeader(): String {
        var result = ""
        try {
            val ins: InputStream = context.resources.openRawResource(net.fennelia.fennelia.R.raw.htmlheader)
            // readBytes reads the whole resource, which is decoded with the platform default
            // charset, UTF-8 on Android.
            val data = ins.readBytes()
            result = String(data)
            ins.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return result
    }

    /** The modules of one kind in the files directory, by extension. */
    fun loadBibles() = importFiles("BBLI")
    /**
     * Each loader only appends, so calling one twice lists its modules twice.
     */
    fun loadCommentaries() = importFiles("CMTI")
    fun loadDevotionals() = importFiles("DEVI")
    fun loadDictionaries() = importFiles("DCTI")
    fun loadLexicons() = importFiles("LEXI")
    fun loadReferences() = importFiles("REFI")

    // Loads every module index file in the files directory, chosen by its extension
    // (with a kind, only the files with that extension)
    fun importFiles(kind: String = "") {
        // The !! throws when the directory cannot be listed.
        val files = context.getFilesDir().list()!!
        // Sorting makes modules load in file name order instead of whatever order the
        // file system lists them in.
        Arrays.sort<String>(files, String.CASE_INSENSITIVE_ORDER)
        for (file in files) {
            val extension = File(file).extension.uppercase()
            // When a kind is given, other extensions are skipped; an empty kind loads all six
            // kinds.
            if (kind.isNotEmpty() && extension != kind) continue
            when (extension) {
                "BBLI" -> loadFullModule(context.filesDir.absolutePath + "/" + file)
                "CMTI" -> loadBasicModule(context.filesDir.absolutePath + "/" + file)
                "DCTI" -> loadDictionaryModule(context.filesDir.absolutePath + "/" + file)
                "DEVI" -> loadDevotionalModule(context.filesDir.absolutePath + "/" + file)
                "LEXI" -> loadLexiconModule(context.filesDir.absolutePath + "/" + file)
                "REFI" -> loadMapModule(context.filesDir.absolutePath + "/" + file)
            }
        }
    }


    companion object {
        /**
         * A shared slot for a BibleDatabase, null until something assigns it.
         */
        @JvmField
        var instance: BibleDatabase? = null

    



        // Returns the text of a single verse such as "Gen 1:1" from the given Bible, or "" if it can't be read
        @JvmStatic
        fun getVerseText(db: BibleDatabase, reference: String): String {
            // The Bible file is always taken from settings.currentBible, not from a parameter.
            val bible = db.settings.currentBible
            var scripture = ""
            if (reference.isEmpty()) return scripture
            // The reference is normalized first, so Genesis 1:1 and Gen 1:1 lead to the same
            // lookup.
            val verseReference = db.normalizeReference(reference)
            if (verseReference.isEmpty()) return scripture
            val parts = verseReference.split(" ", ":")
            // A single verse such as Gen 1:1 splits on space and colon into Gen, 1 and 1.
            if (parts.size != 3) return scripture
            val book = db.getBookNumber(parts[0])
            val chapter = parts[1].toInt()
            val verse = parts[2].toInt()
            try {
                val database = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                val cursor = database.rawQuery("SELECT Scripture FROM [Bible] WHERE Book = " + book +
                        " AND Chapter = " + chapter + " AND Verse = " + verse, null)
                // A missing verse yields a red not-available message rather than an empty string.
                scripture = if (cursor.moveToFirst())
                    cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                else
                    "<span dir=\"ltr\"><red>Not available in the " + bible.name + " Bible.</red></span>"
                cursor.close()
                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return scripture
        }

        @JvmStatic
        fun searchScriptures(db: BibleDatabase, searchTerms:String, searchType:Int = 1,
                             searchScope: Int = 1, matchCase: Boolean = false,
                             matchWord: Boolean = false, book: Int = db.settings.book,
                             bible: FileHeader = db.settings.currentBible
        ):String {
            // searchType   1: "All the words", 2: "Any of the words", 3: "Exact phrase"
            // searchScope  1: "All the Bible", 2: "Old Testament", 3: "New Testament", 4: "One Book"
            val delimiter = " "
            // Each run of spaces becomes one. For example, "love   one" becomes "love one".
            val term = searchTerms.replace(Regex(" {2,}"), delimiter).trim().toString()
            if (term.isEmpty()) return ""
            val terms = term.split(delimiter)
            var verses = 0
            var matches = 0
            // Results from the previous search are dropped first, so a failed search leaves the
            // list empty or partial.
            db.settings.bibleResults.clear()
            try {
                val database = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                val firstBook: Int
                val lastBook: Int
                // Books 1-39 and 40-66 form the two testament scopes, and 1-78 covers the whole
                // Bible, including numbers above 66. Unknown scopes give the range 0 to 0.
                when (searchScope) {
                    2 -> { // OT
                        firstBook = 1
                        lastBook = 39
                    }
                    3 -> { // NT
                        firstBook = 40
                        lastBook = 66
                    }
                    4 -> {    // One Book
                        firstBook = book
                        lastBook = book
                    }
                    1 -> {    // All the Bible
                        firstBook = 1
                        lastBook = 78
                    }
                    else -> {
                        firstBook = 0
                        lastBook = 0
                    }
                }
                // The SQL filter only narrows the rows; the counting below decides the match.
                val sql = StringBuilder("SELECT * FROM [Bible] WHERE ((Book BETWEEN $firstBook AND $lastBook) AND (")
                for (i in terms.indices) {
                    // Quotes are doubled for the SQL literal. The first term opens the condition,
                    // and later terms join with OR for searchType 2 and AND otherwise. GLOB is
                    // used with matchCase; otherwise LIKE ignores ASCII case.
                    val item = terms[i].replace("'", "''", false)
                    if (i == 0) {
                        if (matchCase) {
                            sql.append("(Scripture GLOB '*").append(item).append("*')")
                        } else
                            sql.append("(Scripture LIKE '%%").append(item).append("%%')")
                    } else {
                        if (matchCase) {
                            if (searchType == 2) {
                                sql.append(" OR (Scripture GLOB '*").append(item).append("*')")
                            } else
                                sql.append(" AND (Scripture GLOB '*").append(item).append("*')")
                        } else {
                            if (searchType == 2) {
                                sql.append(" OR (Scripture LIKE '%%").append(item).append("%%')")
                            } else
                                sql.append(" AND (Scripture LIKE '%%").append(item).append("%%')")
                        }
                    }
                }
                // Results come back in reading order, so bibleResults follows book, chapter and
                // verse.
                sql.append(")) ORDER BY Book,Chapter,Verse")

                val cursor = database.rawQuery(sql.toString(), null)
                if (cursor.moveToFirst()) {
                    do {
                        var match = false
                        var count = 0
                        val scripture: String
                        val thisBook = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                        val thisChapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                        val thisVerse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                        val originalText = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                        // For all the words, each term must hit. Hits are wrapped in <search> tags
                        // term by term, so later terms are counted in text that already carries
                        // the earlier tags, and count is the sum.
                        when (searchType) {
                            1 -> { //Search the whole text for each term  "All the words"
                                match = true
                                var currentText = originalText
                                for (element in terms) {
                                    val wordPattern = db.wordRegex(element, matchCase, matchWord)
                                    val hits = wordPattern.findAll(currentText).count()
                                    if (hits == 0) {
                                        match = false
                                        count = 0
                                        break
                                    }
                                    currentText =
                                        wordPattern.replace(currentText, "<search>$0</search>") // highlight replacement
                                    count += hits
                                }
                                scripture = currentText
                            }
                            2 -> {
                                // For any of the words, every term with hits is wrapped and
                                // counted, and one hit is enough for a match.
                                var currentText = originalText
                                for (element in terms) {
                                    val wordPattern = db.wordRegex(element, matchCase, matchWord)
                                    val hits = wordPattern.findAll(currentText).count()
                                    if (hits > 0) {
                                        currentText =
                                            wordPattern.replace(currentText, "<search>$0</search>") // highlight replacement
                                        match = true
                                    }
                                    count += hits
                                }
                                scripture = currentText
                            }
                            3 -> {   // the phrase is searched in the text without its markup
                                val currentText = db.stripHtmlTags(originalText)
                                val wordPattern = db.wordRegex(term, matchCase, matchWord)
                                val hits = wordPattern.findAll(currentText).count()
                                if (hits > 0) {
                                    match = true
                                    count = hits
                                    // Hits are counted without markup but wrapped in the original
                                    // text, so a phrase split by a tag is counted but not wrapped.
                                    scripture = wordPattern.replace(originalText, "<search>$0</search>") // highlight replacement
                                } else {
                                    match = false
                                    scripture = originalText
                                    count = 0
                                }
                            }
                            else -> {
                                match = false
                                scripture = originalText
                            }
                        }
                        // continue jumps to the moveToNext test, skipping rows without a match.
                        if (!match) continue
                        val result = RecordDraft()
                        result.fileInfo = bible
                        // The title key is module.abbreviation.chapter.verse; the path shows the
                        // full book title and the module name.
                        result.setTitle(bible.name + "." + db.getBookName(thisBook) + "." + thisChapter + "." + thisVerse)
                        val summary = db.getBookName2(thisBook) + " " + thisChapter + ":" + thisVerse + " (" + bible.name + ")"
                        result.setPath(summary)
                        // styleTags gives the summary inline colors in place of class names.
                        result.summary = db.styleTags(scripture)
                        val values = ContentValues()
                        values.put("book", thisBook)
                        values.put("chapter", thisChapter)
                        values.put("verse", thisVerse)
                        result.values = values
                        db.settings.bibleResults.add(result)
                        verses++
                        matches += count
                    } while (cursor.moveToNext())
                }
                cursor.close()
                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
                // A failure reports zero verses and matches, even if some results were already
                // added to bibleResults.
                verses = 0;
                matches = 0;
            } catch (e: RuntimeException) {
                e.printStackTrace()
                verses = 0;
                matches = 0;
            }

            val result = db.context.getString(R.string._VERSES_FOUND_MATCHES, verses, matches)
            return result
        }

        @JvmStatic
        fun buildPassageHtml(db: BibleDatabase, passage: String): String {
            // Builds a page for a passage written Abbr.C.V, Abbr.C.V-V or Abbr.C.V-C:V, taken from
            // currentBible. Anything with fewer than three or more than five dot parts returns the
            // empty page, and only the first three parts are read. Joh.3.16-18 stays in chapter 3,
            // while Joh.3.16-4:2 runs to chapter 4 verse 2.
            val bible = db.settings.currentBible
            var html = db.buildEmptyPage()

            val sections = passage.split(".")

            if (sections.size < 3 || sections.size > 5) return html

            val book = db.getBookNumber(sections[0])
            val chapter = sections[1].toInt()
            val verses = sections[2]
            val finishChapter: Int
            val startVerse: Int
            val finishVerse: Int

            val ranges = verses.split("-")
            if (ranges.size > 1) {
                startVerse = ranges[0].toInt()
                // An end with a colon carries its own chapter, as in 16-4:2.
                val endParts = ranges[1].split(":")
                if (endParts.size > 1) {
                    finishChapter = endParts[0].toInt()
                    finishVerse = endParts[1].toInt()
                } else {
                    finishChapter = chapter
                    finishVerse = endParts[0].toInt()
                }
            } else {
                startVerse = verses.toInt()
                finishChapter = chapter
                finishVerse = verses.toInt()
            }
            try {
                val database = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                val command: String
                if (chapter == finishChapter) { // all in one chapter
                    command = "SELECT * FROM [Bible] WHERE Book = " + book + " AND Chapter = " + chapter +
                            " AND Verse >= " + startVerse + " AND Verse <= " + finishVerse + " ORDER BY Verse"
                } else {
                    // Across chapters, the three parts are joined and sorted by rowid.
                    command = "SELECT rowid,* FROM [Bible] WHERE Book = " + book + " AND Chapter = " + chapter +
                            " AND Verse >= " + startVerse + "" +
                            " UNION SELECT rowid,* FROM [Bible] WHERE Book = " + book + " AND Chapter = " + finishChapter +
                            " AND Verse <= " + finishVerse +
                            " UNION SELECT rowid,* FROM [Bible] WHERE Book = " + book + " AND Chapter > " + chapter +
                            " AND Chapter < " + finishChapter +
                            " ORDER BY rowid"
                }
                val cursor = database.rawQuery(command, null)
                var data = ""
                if (cursor.moveToFirst()) {
                    do {
                        val thisChapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                        val thisVerse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                        val scripture = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                        data += if (bible.strongs) "<p class=\"strong\">" else "<p class=\"bible\">"
                        // a new chapter after earlier verses is marked with its chapter number
                        if (thisVerse == 1 && data.length >= 20) {
                            data += "<span style=\"font-size:75%; font-weight:bold; color:#238554;\">" + thisChapter + ":" + thisVerse + "</span>&nbsp;&nbsp;" + scripture + "</p>\n"
                        } else
                            data += "<span style=\"font-size:75%; font-weight:bold; color:#238554;\">" + thisVerse + "</span>&nbsp;&nbsp;" + scripture + "</p>\n"
                    } while (cursor.moveToNext())
                } else
                    data += "<span dir=\"ltr\"><red>Not available in the " + bible.name + " Bible.</red></span>"

                // Right alignment and the rtl direction apply only when rows were found and the
                // module is right-to-left.
                html = db.settings.htmlHeader + "<body style=\"font-family:'" + db.settings.bodyFont + "'; font-size:" + db.settings.bodySize + "px;" +
                        " text-align:" + (if (cursor.count > 0 && bible.rightToLeft) "right" else "left") +
                        "; color:" + db.settings.textColor + "; background-color:" + db.settings.backgroundColor
                html += if (cursor.count > 0 && bible.rightToLeft) ";\" dir=\"rtl\" id=\"body\">\n" else ";\" id=\"body\">\n"
                // The heading links to the first verse and shows the verse part as typed, such as
                // 3:16-18, followed by the module name.
                html += "<h2><a href=\"verseid:" + book + "." + chapter + "." + startVerse + "\" style=\"color:#238554; text-decoration:underline;\">" + db.getBookName2(book) + " " + chapter + ":" + verses + "</a>&nbsp;&nbsp;&nbsp;(" + bible.name + ")</h2>\n"
                // Formatted with highlight, so markers become styled spans without links.
                html += db.toHtml(data, true, true)
                html += "\n</body></html>"
                cursor.close()
                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return html
        }

        @JvmStatic
        fun getDevotional(db: BibleDatabase, month: Int, day: Int): String {
            // Shows the currentDevotional entry for a month and day. The date is built in the
            // current year and stored in settings.today. A day that is invalid in this year, such
            // as February 29 in a common year, throws DateTimeException, which is caught and
            // leaves the empty page.
            val dev = db.settings.currentDevotional
            var html = db.buildEmptyPage()
            try {
                val database = SQLiteDatabase.openDatabase(dev.path, null, SQLiteDatabase.OPEN_READONLY)
                val cursor = database.rawQuery("SELECT rowid,* FROM [Devotional] WHERE Month = " + month + " AND Day = " + day, null)
                if (cursor.moveToFirst()) {
                    val today = LocalDate.now().withMonth(month).withDayOfMonth(day)
                    db.settings.today = today
                    // The heading is the date as month name and day, such as March 5.
                    var data = "<h1>" + today.format(DateTimeFormatter.ofPattern("MMMM d")) + "</h1>"
                    data += cursor.getString(cursor.getColumnIndexOrThrow("Devotion"))
                    html = db.settings.htmlHeader + "<body style=\"font-family:'" + db.settings.bodyFont + "'; font-size:" + db.settings.bodySize + "px;" +
                            " text-align:left; color:" + db.settings.textColor + "; background-color:" + db.settings.backgroundColor + ";\" id=\"body\">\n"
                    html += db.toHtml(data, false)
                    html += "\n</body></html>"
                }
                cursor.close()
                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return html
        }
    

        // key has the form book_chapter_verse_id
        @JvmStatic
        fun buildNoteHtml(utilities: BibleDatabase, key: String): String {
            // Shows a note stored in the current Bible module's own Notes table, not in the study
            // notes database. key takes the form book_chapter_verse_id, and a key with other than
            // four parts returns the empty page. The heading shows the note id, the verse and the
            // module name.
            var bible = utilities.settings.getCurrentBible()
            var html = utilities.buildEmptyPage()

            if(!key.isEmpty()) {
                val keyParts = key.split("_")
                if(keyParts.count() != 4)
                    return html

                val book: Int = keyParts[0].toInt()
                val chapter: Int = keyParts[1].toInt()
                val verse: Int = keyParts[2].toInt()
                val id: String = keyParts[3]

                var note: String = ""

                try {
                    val db = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                    // Book, chapter and verse are numbers placed directly in the SQL. The id is
                    // bound and compared with LIKE, so ASCII case is ignored.
                    val qry: String = "SELECT * FROM [Notes] WHERE Book = $book AND Chapter = $chapter AND Verse = $verse AND ID LIKE ?"

                    val cursor: Cursor = db.rawQuery(qry, arrayOf(id))
                    if (cursor.moveToFirst()) {
                        note = cursor.getString(cursor.getColumnIndexOrThrow("Note"))
                        note = "<h2><not>$id</not>&nbsp;&nbsp;&nbsp;${utilities.getBookName2(book)} $chapter:$verse&nbsp;&nbsp;&nbsp;(${bible.name})</h2>${note}"
                    }
                    else
                        note = "<red>Not available in the ${bible.name} Bible.</red>"

                    // The page is built whether or not the note was found.
                    html = utilities.settings.htmlHeader
                    html += "<body style=\"font-family:'${utilities.settings.getBodyFont()}'; font-size:${utilities.settings.getBodySize()}px; text-align:left; color:${utilities.settings.getTextColor()}; background-color:${utilities.settings.getBackgroundColor()};\" id=\"body\">\n"
                    html += utilities.toHtml(note, false)
                    html += "\n</body></html>"

                    cursor.close()
                    db.close()
                }
                catch (e: SQLiteException) { e.printStackTrace() }
                catch(ex: RuntimeException) { ex.printStackTrace() }
            }

            return html
        }

        @JvmStatic
        fun buildCommentaryHtml(utilities: BibleDatabase, book: Int, chapter: Int): String {
            // Collects currentCommentary's verse comments that touch a chapter: those inside it,
            // those starting in it and running on, and those ending in it. UNION drops duplicates,
            // and rowid orders the rest. Each entry gets a range heading and a rule; when there
            // are no rows, the empty page is returned.
            var commentary = utilities.settings.getCurrentCommentary()
            var html = utilities.buildEmptyPage()

            try {
                val db = SQLiteDatabase.openDatabase(commentary.path, null, SQLiteDatabase.OPEN_READONLY)
                var qry = "SELECT rowid,* FROM [VerseCommentary] WHERE Book = $book AND ChapterBegin = $chapter AND ChapterEnd = $chapter "
                qry += "UNION SELECT rowid,* FROM [VerseCommentary] WHERE Book = $book AND ChapterBegin = $chapter AND ChapterBegin <> ChapterEnd "
                qry += "UNION SELECT rowid,* FROM [VerseCommentary] WHERE Book = $book AND ChapterEnd = $chapter AND ChapterBegin <> ChapterEnd "
                qry += "ORDER BY rowid"

                val cursor: Cursor = db.rawQuery(qry, null)

                if (cursor.moveToFirst()) {
                    var entries: String = ""
                    do {
                        val chapterBegin = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterBegin"))
                        val verseBegin = cursor.getInt(cursor.getColumnIndexOrThrow("VerseBegin"))
                        val chapterEnd = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterEnd"))
                        val verseEnd = cursor.getInt(cursor.getColumnIndexOrThrow("VerseEnd"))

                       // Range headings use an em dash across chapters, a hyphen within one
                       // chapter, and a single verse otherwise.
                       if(chapterBegin != chapterEnd)
                            entries += "<h1>${utilities.getBookName2(book)} $chapterBegin:$verseBegin&mdash;$chapterEnd:$verseEnd</h1>"
                        else if(verseBegin != verseEnd)
                            entries += "<h1>${utilities.getBookName2(book)} $chapterBegin:$verseBegin-$verseEnd</h1>"
                        else entries += "<h1>${utilities.getBookName2(book)} $chapterBegin:$verseBegin</h1>"

                        entries += cursor.getString(cursor.getColumnIndexOrThrow("Comments"))
                        entries += "<hr />"
                    } while (cursor.moveToNext())

                    html = utilities.settings.htmlHeader
                    html += "<body style=\"font-family:'${utilities.settings.getBodyFont()}'; font-size:${utilities.settings.getBodySize()}px; text-align:left; color:${utilities.settings.getTextColor()}; background-color:${utilities.settings.getBackgroundColor()};\" id=\"body\">\n"
                    html += utilities.toHtml(entries, false)
                    html += "\n</body></html>"
                }

                cursor.close()
                db.close()
            }
            catch (e: SQLiteException) { e.printStackTrace() }
            catch(ex: RuntimeException) { ex.printStackTrace() }
            return html
        }

        // ref has the form abbreviation.chapter.verse[.chapter2].verse2
        @JvmStatic
        fun buildPassageHtml(utilities: BibleDatabase, ref: String, bold:Boolean, flag: Boolean, note:Boolean): String {
            // Builds a passage from currentBible for a dotted reference Abbr.C.V, Abbr.C.V.V2 or
            // Abbr.C.V.C2.V2. bold labels it with the typed abbreviation instead of the full
            // title, flag appends the module name, and note chooses paragraph HTML over plain text
            // with line breaks. Fewer than three or more than five parts, or no rows, give an
            // empty string.
            val bible = utilities.settings.getCurrentBible()
            val refs = ref.split(".")
            var html: String = ""

            val nCount = refs.count()
            if(nCount !in 3..5)
                return html

            val abbreviation = refs[0]
            val book = utilities.getBookNumber(abbreviation)
            val chap1: Int = refs[1].toInt()
            val verse1: Int = refs[2].toInt()

            var chap2: Int = chap1
            var verse2: Int = verse1


            // Four parts add an end verse in the same chapter; five add an end chapter and verse.
            if(nCount == 4)
                verse2 = refs[3].toInt()
            else if(nCount == 5) {
                chap2 = refs[3].toInt()
                verse2 = refs[4].toInt()
            }

            val bookName = utilities.getBookName2(book)
            var passageText = ""


            // get passage
            try {
                val db = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)

                var qry = ""
                if(chap1 != chap2) {
                    qry = "SELECT rowid,* FROM [Bible] WHERE Book = $book AND Chapter = $chap1 AND Verse >= $verse1 "
                    qry += "UNION SELECT rowid,* FROM [Bible] WHERE Book = $book AND Chapter = $chap2 AND Verse <= $verse2 "
                    qry += "UNION SELECT rowid,* FROM [Bible] WHERE Book = $book AND Chapter > $chap1 AND Chapter < $chap2 "
                    qry += "ORDER BY rowid"
                }
                else {
                    qry = "SELECT * FROM [Bible] WHERE "
                    qry += "Book = $book AND Chapter = $chap1 AND Verse >= $verse1 AND Verse <= $verse2 ORDER BY Verse"
                }


                val cursor: Cursor = db.rawQuery(qry, null)

                if (cursor.moveToFirst()) {
                    do {
                        val chapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                        val verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                        val scripture = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                        // The plain form uses the text with tags removed.
                        val scriptureNotes = utilities.stripHtmlTags(scripture)

                        // A verse 1 after earlier verses gets chapter:verse so the chapter change
                        // shows.
                        if (passageText.isNotEmpty() && verse == 1)
                            passageText += if(note) "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%; font-weight:bold; color:#238554;\">$chapter:$verse</span> $scripture</p>" else "$chapter:$verse $scriptureNotes<br />"
                        else
                            passageText += if(note) "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%; font-weight:bold; color:#238554;\">$verse</span> $scripture</p>" else "$verse $scriptureNotes<br />"
                    } while (cursor.moveToNext())


                    html += if(note) "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%; font-weight:bold; color:#238554;\">" else ""
                    // The label reads like Joh 3:16-18, or Joh 3:16-4:2 across chapters.
                    html += if(bold) abbreviation else bookName
                    html += " $chap1:$verse1"
                    if(chap1 != chap2)
                        html += "-$chap2:$verse2"
                    else if(verse1 != verse2)
                        html += "-$verse2"

                    html += if(note) "</span>" else ""
                    if(flag)
                        html += if(note) "<span style=\"font-size:75%; font-weight:bold;\"> (${bible.name})</span>" else " (${bible.name})"

                    html += if(note) "</p>" else "<br />"
                    // Both forms pass through toHtml with highlight; in the plain form the text
                    // was already stripped of tags.
                    html += utilities.toHtml(passageText, highlight = true)
                }

                cursor.close()
                db.close()
            }
            catch (e: SQLiteException) { e.printStackTrace() }
            catch(ex: RuntimeException) { ex.printStackTrace() }
            return html
        }
    


        // A reference reads Book.Chapter.Verse, Book.Chapter.Verse.Verse or Book.Chapter.Verse.Chapter.Verse
        @JvmStatic
        fun formatVerses(utilities: BibleDatabase, dataStr: String, abbrev: Boolean, textual: Boolean, html: Boolean): String {
            // Formats a dotted reference of three to five parts from currentBible as a label
            // followed by its verses. abbrev picks the typed abbreviation over the full title,
            // textual appends the module name, and html picks styled spans over bracketed numbers.
            // Plain output looks like Joh 3:16-17 (NAME) text [17] text<br />. An invalid
            // reference or no rows gives an empty string.
            val bibleInfo = utilities.settings.currentBible
            val chunks: List<String> = dataStr.split(".")
            var verses = ""
            if (!(chunks.size < 3 || chunks.size > 5)) {
                val bookName = chunks[0]
                val book = utilities.getBookNumber(bookName)
                val chapterFrom = chunks[1].toInt()
                var verseFrom = chunks[2].toInt()
                var chapterTo: Int
                var verseTo: Int
                if (chunks.size == 4) {
                    chapterTo = chapterFrom
                    verseTo = chunks[3].toInt()
                } else if (chunks.size == 5) {
                    chapterTo = chunks[3].toInt()
                    verseTo = chunks[4].toInt()
                } else {
                    chapterTo = chapterFrom
                    verseTo = verseFrom
                }
                val bookFullName = utilities.getBookName2(book)
                try {
                    val mydatabase: SQLiteDatabase = SQLiteDatabase.openDatabase(bibleInfo.path, null, SQLiteDatabase.OPEN_READONLY)
                    val query: String
                    // A range over several chapters joins the tail of the first, the head of the last and the chapters between
                    query = if (chapterFrom != chapterTo) {
                        ("SELECT rowid,* FROM [Bible] WHERE Book = "
                                + book + " AND Chapter = " + chapterFrom + " AND "
                                + "Verse >= " + verseFrom + " UNION SELECT rowid,* FROM [Bible] WHERE "
                                + "Book = " + book + " AND Chapter = " + chapterTo + " AND "
                                + "Verse <= " + verseTo + " UNION SELECT rowid,* FROM [Bible] WHERE "
                                + "Book = " + book + " AND Chapter > " + chapterFrom + " AND "
                                + "Chapter < " + chapterTo + " ORDER BY rowid")
                    } else {
                        ("SELECT * FROM [Bible] WHERE Book = " + book + " AND "
                                + "Chapter = " + chapterFrom + " AND Verse >= " + verseFrom + " AND "
                                + "Verse <= " + verseTo + " ORDER BY Verse")
                    }
                    val cursor: Cursor = mydatabase.rawQuery(query, null)
                    if (cursor.moveToFirst()) {
                        var head = ""
                        do {
                            val chapNum: Int = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                            val verseNum: Int = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                            val verseText: String = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                            val textPlain: String = utilities.stripHtmlTags(verseText)
                            // The first verse carries no number. Later verses get [v], or [c:v]
                            // when a new chapter begins at verse 1.
                            if (head.isEmpty()) {
                                head = if (html) {
                                    head + verseText
                                } else {
                                    head + textPlain
                                }
                            } else {
                                head = if (verseNum == 1) {
                                    if (!html) {
                                        head + " [" + chapNum + ":" + verseNum + "] " + textPlain
                                    } else {
                                        StringBuilder(head)
                                                .append(" <span style=\"font-size:75%; font-weight:bold; color:#238554;\">")
                                                .append(chapNum).append(':').append(verseNum).append("</span> ")
                                                .append(verseText).toString()
                                    }
                                } else {
                                    if (!html) {
                                        head + " [" + verseNum + "] " + textPlain
                                    } else {
                                        StringBuilder(head)
                                                .append(" <span style=\"font-size:75%; font-weight:bold; color:#238554;\">")
                                                .append(verseNum).append("</span> ")
                                                .append(verseText).toString()
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                        verses = if (html) {
                            "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%; font-weight:bold; color:#238554;\">"
                        } else {
                            ""
                        }
                        // The label is the abbreviation or title with chapterFrom:verseFrom, plus
                        // the end when needed.
                        verses += (if (abbrev) bookName else bookFullName) + " " + chapterFrom + ":" + verseFrom
                        if (chapterFrom != chapterTo) {
                            verses += "-" + chapterTo + ":" + verseTo
                        } else if (verseFrom != verseTo) {
                            verses += "-" + verseTo
                        }
                        verses = if (html) {
                            "$verses</span>"
                        } else {
                            verses
                        }
                        if (textual) {
                            verses += if (html) {
                                "<span style=\"font-size:75%; font-weight:bold;\"> (" + bibleInfo.name + ")</span>"
                            } else {
                                " (" + bibleInfo.name + ")"
                            }
                        }
                        // A space separates the label from the text.
                        verses += " "
                        verses = if (!html) {
                            "$verses$head<br />"
                        } else {
                            // The HTML text goes through toHtml with highlight, inside the
                            // paragraph opened with the label.
                            verses + utilities.toHtml(head, highlight = true) + "</p>"
                        }
                    }
                    cursor.close()
                    mydatabase.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
            return verses
        }

        @JvmStatic
        fun formatQuote(utilities: BibleDatabase, dataStr: String, abbrev: Boolean, textual: Boolean, html: Boolean): String {
            // Formats a dotted reference of three to five parts from currentBible as a quotation.
            // The verse texts are joined by spaces without numbers, set inside curly quote
            // entities, and followed by the reference and optionally the module name in
            // parentheses. Plain output looks like &ldquo;text text&rdquo; (Joh 3:16-17, NAME)<br
            // />, so the quote entities appear in both forms.
            val bibleInfo = utilities.settings.currentBible
            val chunks: List<String> = dataStr.split(".")
            var verses = ""
            if (!(chunks.size < 3 || chunks.size > 5)) {
                val bookName = chunks[0]
                val book = utilities.getBookNumber(bookName)
                val chapterFrom = chunks[1].toInt()
                var verseFrom = chunks[2].toInt()
                var chapterTo: Int
                var verseTo: Int
                if (chunks.size == 4) {
                    chapterTo = chapterFrom
                    verseTo = chunks[3].toInt()
                } else if (chunks.size == 5) {
                    chapterTo = chunks[3].toInt()
                    verseTo = chunks[4].toInt()
                } else {
                    chapterTo = chapterFrom
                    verseTo = verseFrom
                }
                val bookFullName = utilities.getBookName2(book)
                try {
                    val mydatabase: SQLiteDatabase = SQLiteDatabase.openDatabase(bibleInfo.path, null, SQLiteDatabase.OPEN_READONLY)
                    val query: String
                    query = if (chapterFrom != chapterTo) {
                        ("SELECT rowid,* FROM [Bible] WHERE Book = "
                                + book + " AND Chapter = " + chapterFrom + " AND "
                                + "Verse >= " + verseFrom + " UNION SELECT rowid,* FROM [Bible] WHERE "
                                + "Book = " + book + " AND Chapter = " + chapterTo + " AND "
                                + "Verse <= " + verseTo + " UNION SELECT rowid,* FROM [Bible] WHERE "
                                + "Book = " + book + " AND Chapter > " + chapterFrom + " AND "
                                + "Chapter < " + chapterTo + " ORDER BY rowid")
                    } else {
                        ("SELECT * FROM [Bible] WHERE Book = " + book + " AND "
                                + "Chapter = " + chapterFrom + " AND Verse >= " + verseFrom + " AND "
                                + "Verse <= " + verseTo + " ORDER BY Verse")
                    }
                    val cursor: Cursor = mydatabase.rawQuery(query, null)
                    if (cursor.moveToFirst()) {
                        var quote = ""
                        do {
                            val verseText: String = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                            val textPlain: String = utilities.stripHtmlTags(verseText)
                            // Verses are joined with single spaces; the html form keeps markup and
                            // the plain form strips it.
                            if (quote.isEmpty()) {
                                quote = if (html) {
                                    quote + verseText
                                } else {
                                    quote + textPlain
                                }
                            } else {
                                quote = if (html) {
                                    "$quote $verseText"
                                } else {
                                    "$quote $textPlain"
                                }
                            }
                        } while (cursor.moveToNext());
                        // In the html form the quote passes through toHtml with highlight.
                        verses = if (html) {
                            "<p style=\"margin:0; text-align:initial;\">&ldquo;" + utilities.toHtml(quote, highlight = true) + "&rdquo;"
                        } else {
                            "&ldquo;" + quote + "&rdquo;"
                        }
                        verses += if (html) {
                            " (<span style=\"font-size:75%; font-weight:bold; color:#238554;\">"
                        } else {
                            " ("
                        }
                        verses += (if (abbrev) bookName else bookFullName) + " " + chapterFrom + ":" + verseFrom
                        if (chapterFrom != chapterTo) {
                            verses += "-" + chapterTo + ":" + verseTo
                        } else if (verseFrom != verseTo) {
                            verses += "-" + verseTo
                        }
                        verses += if (html) {
                            "</span>"
                        } else {
                            ""
                        }
                        // textual adds a comma and the module name before the closing parenthesis.
                        verses += if (textual) {
                            if (html) {
                                "<span style=\"font-size:75%; font-weight:bold;\">, " + bibleInfo.name + "</span>"
                            } else {
                                ", " + bibleInfo.name
                            }
                        } else {
                            ""
                        }
                        verses += if (html) {
                            ")</p>"
                        } else {
                            ")<br />"
                        }
                    }
                    cursor.close()
                    mydatabase.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
            return verses
        }
    


        @JvmStatic
        fun loadVerseRange(
            utilities: BibleDatabase,
            verseReference: String,
            isVerse: Boolean,
            isTranslation: Boolean,
            isPopup: Boolean,
        ): String {
            // The Bible module file is taken from settings.currentBible. Its name is also what gets
            // shown for translations.
            val fileHeader: FileHeader = utilities.settings.currentBible
            // "Book.Chapter.Verse", optionally followed by ".EndVerse" or ".EndChapter.EndVerse"
            val parts: List<String> = verseReference.split(".")
            var verseHtml = ""

            // Fewer than three or more than five dot parts return an empty string.
            if (parts.size < 3 || parts.size > 5) {
                return verseHtml
            }
            val bookNumber = utilities.getBookNumber(parts[0])
            val chapterNumber = parts[1].toInt()
            val verseNumber = parts[2].toInt()
            val endVerse: Int
            val chapterNumber2: Int
            if (parts.size == 4) {
                endVerse = parts[3].toInt()
                chapterNumber2 = chapterNumber
            } else if (parts.size == 5) {
                chapterNumber2 = parts[3].toInt()
                endVerse = parts[4].toInt()
            } else {
                endVerse = verseNumber
                chapterNumber2 = chapterNumber
            }
            val bookName: String = utilities.getBookName2(bookNumber)
            // Only RuntimeException is caught, but SQLiteException extends it, so database
            // failures land here too.
            try {
                val db =
                    SQLiteDatabase.openDatabase(fileHeader.path, null, SQLiteDatabase.OPEN_READONLY)
                val sb = StringBuilder()
                if (chapterNumber != chapterNumber2) {
                    sb.append("SELECT rowid,* FROM [Bible] WHERE Book = ")
                        .append(bookNumber).append(" AND Chapter = ")
                        .append(chapterNumber).append(" AND Verse >= ")
                        .append(verseNumber).append(" UNION")
                        .append(" SELECT rowid,* FROM [Bible] WHERE Book = ")
                        .append(bookNumber).append(" AND Chapter = ")
                        .append(chapterNumber2).append(" AND Verse <= ")
                        .append(endVerse).append(" UNION")
                        .append(" SELECT rowid,* FROM [Bible] WHERE Book = ")
                        .append(bookNumber).append(" AND Chapter > ")
                        .append(chapterNumber).append(" AND Chapter < ")
                        .append(chapterNumber2).append(" ORDER BY rowid")
                } else {
                    sb.append("SELECT * FROM [Bible] WHERE Book = ")
                        .append(bookNumber).append(" AND Chapter = ")
                        .append(chapterNumber).append(" AND Verse >= ")
                        .append(verseNumber).append(" AND Verse <= ")
                        .append(endVerse).append(" ORDER BY Verse")
                }
                val cursor = db.rawQuery(sb.toString(), null)
                if (cursor.moveToFirst()) {
                    var passageHtml = ""
                    while (true) {
                        val chapter = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                        val verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                        val string =
                            cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                        val readerView: String = utilities.stripHtmlTags(string)
                        // The first verse gets just its number, a later verse 1 gets
                        // chapter:verse, and other verses get their number; the plain form puts
                        // these numbers in brackets.
                        if (passageHtml.length == 0) {
                            passageHtml = if (isPopup) {
                                "$passageHtml<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%; font-weight:bold; color:#238554;\">" +
                                        "$verse</span> $string"
                            } else {
                                "$passageHtml[$verse] $readerView"
                            }
                        } else if (verse == 1) {
                            passageHtml = if (isPopup) {
                                "$passageHtml <span style=\"font-size:75%; font-weight:bold; color:#238554;\">" +
                                        "$chapter:$verse</span> $string"
                            } else {
                                "$passageHtml [$chapter:$verse] $readerView"
                            }
                        } else {
                            passageHtml = if (isPopup) {
                                "$passageHtml <span style=\"font-size:75%; font-weight:bold; color:#238554;\">" +
                                        "$verse</span> $string"
                            } else {
                                "$passageHtml [$verse] $readerView"
                            }
                        }
                        if (!cursor.moveToNext()) break
                    }
                    val label = (if (isPopup) "<p style=\"margin:0; text-align:initial;\">" +
                            "<span style=\"font-size:75%; font-weight:bold; color:#238554;\">" else "") +
                            (if (isVerse) parts[0] else bookName) + " $chapterNumber" +
                            ":$verseNumber"
                    // The range label adds -C2:V2 across chapters or -V2 within one chapter, as in
                    // Joh 3:16-18.
                    val rangeLabel =
                        if (chapterNumber != chapterNumber2) {
                            "$label-$chapterNumber2:$endVerse"
                        } else if (verseNumber != endVerse) {
                            "$label-$endVerse"
                        } else {
                            label
                        }
                    val labelClose = if (isPopup) "$rangeLabel</span>" else rangeLabel
                    // isTranslation appends the module name in parentheses.
                    verseHtml = if (isTranslation) {
                        if (isPopup) "$labelClose<span style=\"font-size:75%; font-weight:bold;\"> " +
                                "(${fileHeader.name})</span>" else "$labelClose (${fileHeader.name})"
                    } else {
                        labelClose
                    }
                    if (isPopup) {
                        verseHtml += "<br />"
                        // The popup form passes the verses through toHtml formatted with
                        // highlight, after a line break.
                        verseHtml = "$verseHtml${utilities.toHtml(
                            passageHtml,
                            true,
                            true
                        )}</p>"
                    } else {
                        // The plain form puts the label, a break, the verses and another break.
                        verseHtml = "$verseHtml<br />$passageHtml<br />"
                    }
                }
                cursor.close()
                db.close()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return verseHtml
        }


        @JvmStatic
        fun loadPassageText(
            utilities: BibleDatabase,
            verseText: String,
            isPopup: Boolean,
            ): String {
            // Returns only the verse texts of a dotted reference, joined by spaces with no numbers
            // or label. The popup form keeps markup and passes it through toHtml inside a
            // paragraph; the other form strips tags and ends with a break. Invalid references or
            // no rows give an empty string.
            val fileHeader: FileHeader = utilities.settings.currentBible
            // "Book.Chapter.Verse", optionally followed by ".EndVerse" or ".EndChapter.EndVerse"
            val parts: List<String> = verseText.split(".")
            var passageHtml = ""
            if (parts.size < 3 || parts.size > 5) {
                return passageHtml
            }
            val bookNumber = utilities.getBookNumber(parts[0])
            val chapterNumber = parts[1].toInt()
            val verseNumber = parts[2].toInt()
            val endVerse: Int
            val chapterNumber2: Int
            if (parts.size == 4) {
                endVerse = parts[3].toInt()
                chapterNumber2 = chapterNumber
            } else if (parts.size == 5) {
                chapterNumber2 = parts[3].toInt()
                endVerse = parts[4].toInt()
            } else {
                endVerse = verseNumber
                chapterNumber2 = chapterNumber
            }
            try {
                val db =
                    SQLiteDatabase.openDatabase(fileHeader.path, null, SQLiteDatabase.OPEN_READONLY)
                val cursor = db.rawQuery(
                    if (chapterNumber != chapterNumber2) {
                        "SELECT rowid,* FROM [Bible] WHERE Book = $bookNumber AND Chapter = " +
                        "$chapterNumber AND Verse >= $verseNumber UNION SELECT rowid,* FROM [Bible] WHERE " +
                        "Book = $bookNumber AND Chapter = $chapterNumber2 AND Verse <= $endVerse " +
                        "UNION SELECT rowid,* FROM [Bible] WHERE Book = $bookNumber AND Chapter > $chapterNumber" +
                        " AND Chapter < $chapterNumber2 ORDER BY rowid"
                    } else {
                        "SELECT * FROM [Bible] WHERE Book = $bookNumber AND Chapter = $chapterNumber " +
                        "AND Verse >= $verseNumber AND Verse <= $endVerse ORDER BY Verse"
                    }, null
                )
                if (cursor.moveToFirst()) {
                    var passageRaw = ""
                    while (true) {
                        val string =
                            cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                        val readerView: String = utilities.stripHtmlTags(string)
                        if (passageRaw.length == 0) {
                            passageRaw = if (isPopup) "$passageRaw$string" else "$passageRaw$readerView"
                        } else {
                            passageRaw = if (isPopup) "$passageRaw $string" else "$passageRaw $readerView"
                        }
                        if (!cursor.moveToNext()) break
                    }
                    if (isPopup) {
                        passageHtml = "<p style=\"margin:0; text-align:initial;\">"
                        passageHtml = "$passageHtml${utilities.toHtml(
                            passageRaw,
                            true,
                            true
                        )}</p>"
                    } else {
                        passageHtml = "$passageRaw<br />"
                    }
                }
                cursor.close()
                db.close()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return passageHtml
        }

        /**
         * Returns 0 for a missing chapter or an out-of-range book, as getLastVerse does.
         */
        @JvmStatic
        fun getVerseCount(utilities: BibleDatabase, book: Int, chapter: Int): Int {
            // The verse count comes from the module currently held in settings.currentBible.
            return utilities.getLastVerse(book, chapter, utilities.settings.currentBible)
        }

        @JvmStatic
        fun highlightStyles(utilities: BibleDatabase): String {
            // settings.book and settings.chapter serve as the current book and chapter, the same way
            // loadChapter uses them.
            val book = utilities.settings.book
            val chapter = utilities.settings.chapter
            return utilities.getHighlightStyles(book, chapter, chapter)
        }

        @JvmStatic
        fun loadCommentary(utilities: BibleDatabase): String {
            // Shows the first BookCommentary row of currentCommentary for settings.book, looked up
            // by the Book column, unlike getCommentaryHtml, which looks up by rowid. When there is
            // no row, the empty page is returned.
            val book = utilities.settings.book
            val commentary: FileHeader = utilities.settings.currentCommentary
            var verseHtml: String = utilities.buildEmptyPage()
            try {
                val db =
                    SQLiteDatabase.openDatabase(commentary.path, null, SQLiteDatabase.OPEN_READONLY)
                val cursor: Cursor = db.rawQuery(
                    "SELECT rowid,* FROM [BookCommentary] WHERE Book = " + book + " LIMIT 1",
                    null
                )
                if (cursor.moveToFirst()) {
                    // commentaryIndex receives the rowid of the matched commentary row, or 0 when
                    // the book has none.
                    utilities.settings.commentaryIndex =
                        cursor.getInt(cursor.getColumnIndexOrThrow("rowid"))
                    val bookName: String = utilities.getBookName2(book)
                    val commentHtml = "<h1>$bookName</h1>" + cursor.getString(
                        cursor.getColumnIndexOrThrow(
                            "Comments"
                        )
                    )
                    verseHtml =
                        "${utilities.settings.htmlHeader}<body style=\"font-family:'${utilities.settings.bodyFont}'; " +
                                "font-size:${utilities.settings.bodySize}px; text-align:left; " +
                                "color:${utilities.settings.textColor}; " +
                                "background-color:${utilities.settings.backgroundColor};\" id=\"body\">\n"
                    verseHtml += utilities.toHtml(
                        commentHtml,
                        false,
                    )
                    verseHtml += "\n</body></html>"
                } else {
                    utilities.settings.commentaryIndex = 0
                }
                cursor.close()
                db.close()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return verseHtml
        }

        @JvmStatic
        fun loadChapter(utilities: BibleDatabase): String {
            // Builds the main chapter page for settings.book and settings.chapter from
            // currentBible. It has optional pericope headings and one paragraph per verse with a
            // link, note and tag icons and a highlight span. Right-to-left modules get a
            // right-to-left layout, and highlight rules go into the header placeholder. A chapter
            // with no rows gives a not-available page, and a failure gives the empty page.
            val book = utilities.settings.book
            val chapter = utilities.settings.chapter
            val bible: FileHeader = utilities.settings.currentBible
            var verseHtml: String = utilities.buildEmptyPage()
            // Headings are read from pericope.dat before the Bible is opened, once for the whole
            // chapter.
            val headings = utilities.getHeadings(book, chapter)
            try {
                val db =
                    SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                val cursor: Cursor = db.rawQuery(
                    "SELECT * FROM [Bible] WHERE Book = $book AND Chapter = $chapter ORDER BY Verse",
                    null
                )
                if (cursor.moveToFirst()) {
                    val bookName: String = utilities.getBookName(book)
                    var bodyHtml = ""
                    while (true) {
                        val verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                        val scripture =
                            cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                        // Section headings are inserted only when showPericopes is set. A heading
                        // is placed before the verse whose number equals its verse, and only the
                        // first matching heading is used.
                        if (utilities.settings.showPericopes) {
                            headings.firstOrNull { verse == it.verse }
                                ?.let { bodyHtml += "<h2>${it.title}</h2>\n" }
                        }
                        // The strongs flag of the module switches the paragraph class from bible to
                        // strong. Each verse gets an element id of book_chapter_verse and a
                        // verseid: link that selectVerse handles.
                        bodyHtml = if (bible.strongs)
                            "$bodyHtml<p class=\"strong\" id=\"${book}_${chapter}_$verse\">" +
                                    "<a href=\"verseid:$book.$chapter.$verse\" " +
                                    "id=\"$book.$chapter.$verse\" onclick=\"selectVerse(this);\">" +
                                    "<span class=\"verse\">$bookName $chapter:$verse</span>&nbsp;</a>"
                        else
                            "$bodyHtml<p class=\"bible\" id=\"${book}_${chapter}_$verse\">" +
                                    "<a href=\"verseid:$book.$chapter.$verse\" " +
                                    "id=\"$book.$chapter.$verse\" onclick=\"selectVerse(this);\">" +
                                    "<span class=\"verse\">$bookName $chapter:$verse</span>&nbsp;</a>"
                        // hasNote and hasTag open their databases once per verse.
                        if (utilities.hasNote(book, chapter, verse)) {
                            bodyHtml += "<a href=\"note:$book.$chapter.$verse\">&nbsp;\ud83d\udcdd&nbsp;</a>"
                        }
                        if (utilities.hasTag(book, chapter, verse)) {
                            bodyHtml += "<a href=\"tag:$book.$chapter.$verse\">&nbsp;\ud83c\udff7&nbsp;</a>"
                        }
                        bodyHtml =
                            "$bodyHtml&nbsp;<span class=\"highlight_${book}_${chapter}_$verse\">$scripture</span></p>\n"
                        if (!cursor.moveToNext()) break
                    }
                    // A right-to-left module is laid out right-to-left with right-aligned text.
                    verseHtml = if (bible.rightToLeft)
                        "${utilities.settings.htmlHeader}<body style=\"font-family:'${utilities.settings.bodyFont}'; " +
                                "font-size:${utilities.settings.bodySize}px; text-align:right; " +
                                "color:${utilities.settings.textColor}; " +
                                "background-color:${utilities.settings.backgroundColor};\" " +
                                "dir=\"rtl\" id=\"body\">\n"
                    else
                        "${utilities.settings.htmlHeader}<body style=\"font-family:'${utilities.settings.bodyFont}'; " +
                                "font-size:${utilities.settings.bodySize}px; text-align:left; " +
                                "color:${utilities.settings.textColor}; " +
                                "background-color:${utilities.settings.backgroundColor};\" " +
                                "id=\"body\">\n"
                    // Formatted with default flags, so references, numbers and notes become links.
                    verseHtml += utilities.toHtml(bodyHtml)
                    verseHtml += "\n</body></html>"
                    // Highlight rules come from the markup database for this same book and
                    // chapter.
                    val highlightStyles: String = highlightStyles(utilities)
                    if (highlightStyles.isNotEmpty()) {
                        // The styles replace a literal, case-sensitive placeholder comment. If the
                        // page prefix from settings.htmlHeader lacks that exact text, no styles are
                        // applied.
                        verseHtml =
                            verseHtml.replace("/* highlight styles */", highlightStyles, false)
                    }
                } else {
                    // The message is converted too, so the red marker becomes a red span.
                    val msg = "<h1><span dir=\"ltr\">" +
                            "<red>Not available in the ${bible.name} Bible.</red>" +
                            "</span></h1>"
                    verseHtml =
                        "${utilities.settings.htmlHeader}<body style=\"font-family:'${utilities.settings.bodyFont}'; " +
                                "font-size:${utilities.settings.bodySize}px; text-align:left; " +
                                "color:${utilities.settings.textColor}; " +
                                "background-color:${utilities.settings.backgroundColor};\" " +
                                "id=\"body\">\n"
                    verseHtml += utilities.toHtml(msg)
                    verseHtml += "\n</body></html>"
                }
                cursor.close()
                db.close()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return verseHtml
        }
    


        @JvmStatic
        fun buildCompareHtml(utilities: BibleDatabase): String {
            // Shows the current verse from settings in every module of compareBibles. Each module
            // gets a paragraph with a bibleref link module.abbreviation.chapter.verse and the
            // verse text; a module lacking the verse shows only its name. An empty compareBibles
            // gives a prompt page, and a module that fails is skipped.
            val settings = utilities.settings
            val book = settings.book
            val chapter = settings.chapter
            val verse = settings.verse
            val content: String
            val page: String
            if (settings.compareBibles.isEmpty()) {
                content = utilities.context.getString(R.string.SELECT_BIBLE_COMPARE_FROM_THE_OPTIONS)
                page = settings.htmlHeader +
                    "<body style=\"font-family:'" + settings.bodyFont +
                    "'; font-size:" + settings.bodySize +
                    "px; text-align:left; color:" + settings.textColor +
                    "; background-color:" + settings.backgroundColor +
                    ";\" id=\"body\"><span class=\"red\">" +
                    content +
                    "</span>" +
                    "</body></html>"
            } else {
                val bookName = utilities.getBookName(book)
                var books = "<h1>" + utilities.getBookName2(book) + " " + chapter + ":" + verse + "</h1>\n"
                for (module in settings.compareBibles) {
                    try {
                        val verseCrossDb = SQLiteDatabase.openDatabase(module.path, null, SQLiteDatabase.OPEN_READONLY)
                        val verseCrossCsr = verseCrossDb.rawQuery("SELECT Scripture FROM [Bible] WHERE Book = $book AND Chapter = $chapter AND Verse = $verse", null)
                        if (verseCrossCsr.moveToFirst()) {
                            val verses = verseCrossCsr.getString(verseCrossCsr.getColumnIndexOrThrow("Scripture"))
                            // Right-to-left modules are laid out right to left and right-aligned.
                            if (module.rightToLeft) {
                                books += "<p style=\"text-align:right;\" dir=\"rtl\"><b>(<a href=\"bibleref:" + module.name + "." + bookName + "." + chapter + "." + verse + "\" style=\"font-weight:bold; color:#0071EE; text-decoration:underline;\">" + module.name + "</a>)</b>&nbsp;&nbsp;" + verses + "</p>\n"
                            } else {
                                books += "<p style=\"text-align:left;\" dir=\"ltr\"><b>(<a href=\"bibleref:" + module.name + "." + bookName + "." + chapter + "." + verse + "\" style=\"font-weight:bold; color:#0071EE; text-decoration:underline;\">" + module.name + "</a>)</b>&nbsp;&nbsp;" + verses + "</p>\n"
                            }
                        } else {
                            if (module.rightToLeft) {
                                books += "<p style=\"text-align:right;\" dir=\"rtl\"><b>(" + module.name + ")</b></p>\n"
                            } else {
                                books += "<p style=\"text-align:left;\" dir=\"ltr\"><b>(" + module.name + ")</b></p>\n"
                            }
                        }
                        verseCrossCsr.close()
                        verseCrossDb.close()
                    } catch (e: SQLiteException) {
                        e.printStackTrace()
                    } catch (e: RuntimeException) {
                        e.printStackTrace()
                    }
                }
                content = books
                // The paragraphs go through toHtml formatted, with notes as gold non-clickable
                // superscripts.
                page = settings.htmlHeader +
                    "<body style=\"font-family:'" + settings.bodyFont +
                    "'; font-size:" + settings.bodySize +
                    "px; text-align:left; color:" + settings.textColor +
                    "; background-color:" + settings.backgroundColor +
                    ";\" id=\"body\">\n" +
                    utilities.toHtml(content, linkGoldNotes = true) +
                    "\n</body></html>"
            }
            return page
        }

        @JvmStatic
        fun buildReferenceHtml(utilities: BibleDatabase, id: Int): String {
            // Shows the currentReferenceBook entry with the given rowid. Ids of 0 and below, a
            // missing row or a failure give the empty page.
            val settings = utilities.settings
            val module = settings.currentReferenceBook
            var page = utilities.buildEmptyPage()
            if (id <= 0) {
                return page
            }
            try {
                val db = SQLiteDatabase.openDatabase(module.path, null, SQLiteDatabase.OPEN_READONLY)
                val query = "SELECT rowid,* FROM [Reference] WHERE rowid = $id"
                val cursor = db.rawQuery(query, null)
                if (cursor.moveToFirst()) {
                    val chapter = cursor.getString(cursor.getColumnIndexOrThrow("Chapter"))
                    // Side effect: the chapter title of the shown entry is stored as referenceChapter.
                    settings.referenceChapter = chapter
                    var content = cursor.getString(cursor.getColumnIndexOrThrow("Content"))
                    // Modules with graphics are shown without the chapter title heading.
                    if (!module.graphics) {
                        content = "<h1>" + chapter + "</h1>" + content
                    }
                    page = settings.htmlHeader +
                        "<body style=\"font-family:'" + settings.bodyFont +
                        "'; font-size:" + settings.bodySize +
                        "px; text-align:left; color:" + settings.textColor +
                        "; background-color:" + settings.backgroundColor +
                        ";\" id=\"body\">\n"
                    // Content is converted unformatted.
                    page += utilities.toHtml(content, false)
                    page += "\n</body></html>"
                }
                cursor.close()
                db.close()
                // The success path returns here; the return below serves the exception handlers.
                return page
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return page
        }

    

    

    

        /** Puts the pericope headings (pericope.dat) beside the modules, before their loads. */
        @JvmStatic
        fun scanModules(utilities: BibleDatabase) = copyPericopeFile(utilities)

        @JvmStatic
        fun copyPericopeFile(utilities: BibleDatabase) {
            // Copies the bundled pericope resource to filesDir/pericope.dat only when the file is
            // absent; an existing file is kept as it is.
            val filesDir = utilities.context.filesDir.absolutePath
            val pericopeFile = File("$filesDir/pericope.dat")
            if (!pericopeFile.exists()) {
                try {
                    val inputStream = utilities.context.resources.openRawResource(R.raw.pericope)
                    val outputStream: OutputStream = FileOutputStream(pericopeFile.absolutePath)
                    val buffer = ByteArray(8192)
                    while (true) {
                        val length = inputStream.read(buffer)
                        // read returns -1 at the end of the resource, which ends the loop.
                        if (length <= 0) break
                        outputStream.write(buffer, 0, length)
                    }
                    outputStream.flush()
                    outputStream.close()
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
        }
    

    
    }
}
