package app.bible

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.model.FileHeader
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import net.fennelia.fennelia.R

/**
 * Provides functions that retrieve information from a Bible module file.
 */
class BibleDatabase(private val context: Context) {
    /**
     * Construction fails with IllegalStateException if AppSettings.instance has not been set.
     */
    private val settings = AppSettings.instance ?: error("Globals must be initialized!")

    /**
     * Converts module markup tags into HTML spans and links. When formatted, tags render as
     * superscripts padded with hair spaces. When highlighting, links are replaced by coloured
     * spans.
     */
    fun toHtml(html: String, formatted: Boolean = true, highlight: Boolean = false, linkGoldNotes: Boolean = false): String {
        var html = html

        if (formatted) html = html.replace("<i>", "<span class=\"gra\"><i>").replace("</i>", "</i></span>")

        // Red text tags are dropped when formatted and verse numbers are hidden.
        html = html.replace("<red>", (if (formatted && !settings.showVerseNumbers) "" else "<span class=\"red\">"))
                .replace("</red>", (if (formatted && !settings.showVerseNumbers) "" else "</span>"))
                .replace("<blu>", "<span class=\"blu\">").replace("</blu>", "</span>")
                .replace("<gra>", "<span class=\"gra\">").replace("</gra>", "</span>")

        // Matches a three-character book abbreviation, a chapter of up to three digits and a verse
        // part of up to eleven digits, hyphens or colons. For example, "<ref>Gen 1:1-3</ref>"
        // becomes a link to "ref:Gen.1.1-3". Ref tags that do not match are stripped and their
        // text is kept.
        html = html.replace("<ref>(...) ([0-9]{1,3}):([0-9\\-:]{1,11})</ref>".toRegex(),
                            (if (highlight) "<span class=\"gre\">$1 $2:$3</span>" else "<a href=\"ref:$1.$2.$3\" class=\"ref\">$1 $2:$3</a>"))
                .replace("<ref>", "").replace("</ref>", "")

        html = if (formatted) {
            // The Strong's-number regex has to run before the plain <num> replacement. Otherwise
            // the tags it matches would already be gone. Only G or H with 1-4 digits and an
            // optional a-h letter becomes a "num:" link, and anything else gets a bare
            // superscript.
            html.replace("<num>([GH][0-9]{1,4}[a-h]?)</num>".toRegex(), if (highlight) "&#x200A;<span class=\"sup pur\">$1</span>&#x200A;" else "&#x200A;<span class=\"sup\"><a href=\"num:$1\" class=\"num\">$1</a></span>&#x200A;")
                    .replace("<num>", "&#x200A;<span class=\"sup\">").replace("</num>", "</span>&#x200A;")
        } else html.replace("<num>([GH][0-9]{1,4}[a-h]?)</num>".toRegex(), if (highlight) "<span class=\"pur\">$1</span>" else "<a href=\"num:$1\" class=\"num\">$1</a>").replace("<num>", "").replace("</num>", "")

        html = if (formatted) {
            if (highlight) {
                html.replace("<tvm>", "&#x200A;<span class=\"sup blu\">")
            } else {
                if (isCommentaryAbbreviation("RMAC"))
                    // This applies only when formatted and not highlighting. The regex pass has to
                    // run before the generic <tvm> replacement below. In the unformatted case, tvm
                    // tags are left untouched.
                    html = html.replace("<tvm>([A-Z1-3\\-]{1,12})</tvm>".toRegex(), "&#x200A;<span class=\"sup\"><a href=\"tvm:$1\" class=\"tvm\">$1</a></span>&#x200A;")
                html.replace("<tvm>", "&#x200A;<span class=\"sup\">")
            }.replace("</tvm>", "</span>&#x200A;")
        } else html

        html = if (formatted) {
            if (linkGoldNotes) html.replace("<not>", "&#x200A;<span class=\"sup gol\">").replace("</not>", "</span>&#x200A;")
            else html.replace("<not>", "&#x200A;<span class=\"sup\"><a href=\"javascript:void(0)\" onclick=\"getNotLinkText(this);\" class=\"not\">").replace("</not>", "</a></span>&#x200A;")
        } else html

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

    fun parallelBibleHtml(): String {
        val book = settings.pageMargin
        val chapter = settings.dividerWidth

        val sbHtml = StringBuilder()

        // With no modules in verseHistory, only a prompt to select a parallel Bible is shown.
        if (settings.verseHistory.isEmpty()) {
            val pleaseSelect = context.getString(R.string.SELECT_PARALLEL_BIBLE_FROM_THE_OPTIONS)
            sbHtml.append(settings.footer)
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
            // Every module is read up to the highest last verse among all modules, so every column
            // list gets the same length. The row loop below indexes every list by the first list's
            // indices.
            var lastVerse = 0

            for (header in settings.verseHistory) {
                val verse = getLastVerse(book, chapter, header)
                if (verse > lastVerse) lastVerse = verse
            }

            val sbs = ArrayList<List<String>>()

            // A failing module ends the loop, and the columns already collected are still
            // rendered.
            try {
                for (header in settings.verseHistory) {
                    val db = SQLiteDatabase.openDatabase(header.path, null, SQLiteDatabase.OPEN_READONLY)
                    val vs = ArrayList<String>()

                    for (verse in 1..lastVerse) {
                        val cursor = db.rawQuery("SELECT Scripture FROM [Bible] WHERE Book = " + book + " AND Chapter = " + chapter + " AND Verse = " + verse, null)

                        // A missing verse gets an empty div, so the rows still line up across
                        // columns.
                        vs.add(if (!cursor.moveToFirst()) "<div></div>" else {
                            val vsBuilder = StringBuilder()
                            val scripture = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                            // Locked modules are laid out right-to-left and right-aligned.
                            if (!header.locked) {
                                vsBuilder.append("<div><a href=\"verseid:").append(book).append('.').append(chapter).append('.').append(verse)
                                        .append("\" id=\"").append(book).append('.').append(chapter).append('.').append(verse)
                                        .append("\" onclick=\"selectVerse(this);\"><span class=\"verse\">").append(verse)
                            } else {
                                vsBuilder.append("<div style=\"text-align:right;\" dir=\"rtl\"><a href=\"verseid:").append(book).append('.').append(chapter).append('.').append(verse)
                                        .append("\" id=\"").append(book).append('.').append(chapter).append('.').append(verse)
                                        .append("\" onclick=\"selectVerse(this);\"><span class=\"verse\">").append(verse)
                            }
                            vsBuilder.append("</span>&nbsp;&nbsp;</a>").append(scripture).append("</div>")
                            vsBuilder.toString()
                        })

                        cursor.close()
                    }
                    sbs.add(vs)
                    db.close()
                }
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }

            val bookName = getBookName2(book)

            // The headings are built twice: once for the separate header div, and once as the
            // first rows of the verse table.
            var colHeadingHtml = "<table><tr><th colspan=" + sbs.size + "><span style=\"font-size:125%%;\">" + bookName + " " + chapter + "</span></th></tr><tr>"
            for (header in settings.verseHistory) {
                colHeadingHtml += "<th>" + header.name + "</th>"
            }
            colHeadingHtml += "</tr></table>"

            var rowHtml = "<table><tr><th colspan=" + sbs.size + "><span style=\"font-size:125%%;\">" + bookName + " " + chapter + "</span></th></tr><tr>"
            for (header in settings.verseHistory) {
                rowHtml += "<th>" + header.name + "</th>"
            }
            rowHtml += "</tr>"

            for (i in sbs[0].indices) {
                // Row ids are 1-based verse numbers, for example "43_3_16" for book 43, chapter 3,
                // verse 16.
                rowHtml += "<tr id=\"" + book + "_" + chapter + "_" + (i + 1) + "\">"
                for (a in sbs.indices) {
                    rowHtml += "<td>" + sbs[a][i] + "</td>"
                }
                rowHtml += "</tr>"
            }
            rowHtml += "</table>"

            sbHtml.append(settings.footer)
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
            // With linkGoldNotes set, notes render as gold superscripts instead of clickable note
            // links.
            sbHtml.append("<div>").append(toHtml(rowHtml, formatted = true, linkGoldNotes = true))
            sbHtml.append("</div>\n</body></html>")
        }

        return sbHtml.toString()
    }

    fun readingPlanHtml(dayInput: Int = 0, readingPlan: FileHeader = settings.lastVerse): String {
        var day = dayInput
        // This empty page is returned when no row matches the day or when a database error is
        // caught.
        var emptyOrFullHtml = buildEmptyPage()

        try {
            var days = 0
            val db = SQLiteDatabase.openDatabase(readingPlan.path, null, SQLiteDatabase.OPEN_READONLY)
            var cursor = db.rawQuery("SELECT MAX(Day) as MaxDays FROM [Plan]", null)

            if (cursor.moveToFirst()) {
                days = cursor.getInt(cursor.getColumnIndexOrThrow("MaxDays"))
            }
            cursor.close()

            // Day 0 selects the first uncompleted day, taking the lowest rowid. A day above the
            // plan's MAX(Day) is clamped to it, and lower values are used as given.
            if (day == 0) {
                cursor = db.rawQuery("SELECT rowid,* FROM [Plan] WHERE Completed = 0 ORDER BY rowid LIMIT 1", null)
                if (cursor.moveToFirst()) {
                    day = cursor.getInt(cursor.getColumnIndexOrThrow("Day"))
                }
                cursor.close()
            }
            else if (day > days) day = days

            cursor = db.rawQuery("SELECT rowid,* FROM [Plan] WHERE Day = $day ORDER BY rowid", null)

            if (cursor.moveToFirst()) {
                settings.lineSpacing = day      // track the selected day
                var completed = false
                var chapters = ""
                var styles = ""

                do  {
                    val book = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                    val fromChapter = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterBegin"))
                    val toChapter = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterEnd"))
                    // Only the last row of the day decides the checkbox state.
                    completed = cursor.getInt(cursor.getColumnIndexOrThrow("Completed")) != 0

                    // A reversed chapter range adds no chapters, but it still adds a rule and its
                    // highlight styles.
                    if (fromChapter <= toChapter) {
                        for (chapter in fromChapter..toChapter) {
                            chapters += buildChapterHtml(book, chapter)
                        }
                    }
                    chapters += "<hr />"
                    styles += getHighlightStyles(book, fromChapter, toChapter)
                } while (cursor.moveToNext())

                // The two branches differ only in the "checked" attribute.
                val readingHtml = if (completed) {
                    chapters + "<h2>Completed Reading " + day + " of " + days + "</h2>\n" +
                            "<h2><input type=\"checkbox\" id=\"day_" + day + "\" name=\"day_" + day + "\" data-icon1=\"" + context.getString(R.string.YES) +
                            "\" data-icon2=\"" + context.getString(R.string.NO) + "\" onclick=\"updateReading(this);\" checked /></h2>\n"
                } else {
                    chapters + "<h2>Completed Reading " + day + " of " + days + "</h2>\n" +
                            "<h2><input type=\"checkbox\" id=\"day_" + day + "\" name=\"day_" + day + "\" data-icon1=\"" + context.getString(R.string.YES) +
                            "\" data-icon2=\"" + context.getString(R.string.NO) + "\" onclick=\"updateReading(this);\" /></h2>\n"
                }

                // A locked startVerse switches the whole page body to right-to-left.
                emptyOrFullHtml = if (settings.startVerse.locked) {
                    settings.footer + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize +
                            "px; text-align:right; color:" + settings.textColor + "; background-color:" + settings.backgroundColor +
                            ";\" dir=\"rtl\" id=\"body\">\n"
                } else {
                    settings.footer + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize +
                            "px; text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor +
                            ";\" id=\"body\">\n"
                }
                // The heading shows today's date in the default locale, not the plan day.
                emptyOrFullHtml += "<h1>" + LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM d")) + "</h1>\n"
                emptyOrFullHtml += toHtml(readingHtml, formatted = true) + "\n</body></html>"

                if (styles.isNotEmpty()) {
                    // The collected highlight styles replace the marker comment in the page. Pages
                    // without the marker are left unchanged.
                    emptyOrFullHtml = emptyOrFullHtml.replace("/* highlight styles */", styles)
                }
            }

            cursor.close()
            db.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        return emptyOrFullHtml
    }

    companion object {
        var instance: BibleDatabase? = null
    }
}
