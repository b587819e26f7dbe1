package app.bible

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.model.FileHeader
import f5.a_2
import n5.l_2
import n5.n_2
import net.fennelia.fennelia.R
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern

// Builds the HTML for references, verse comparisons and chapters, styles pages with the
// theme and font settings, and looks up modules.
class BibleDatabase(
    val context: Context,
    val settings: AppSettings
) {

    companion object {

        fun buildCompareHtml(f: BibleDatabase): String {
            val s = f.settings
            val book = s.bookNumber
            val chapter = s.chapter
            val verse = s.verse
            val content: String
            val page: String
            // With no modules chosen the page shows only the localized prompt in red.
            if (s.verseRanges.isEmpty()) {
                content = f.context.getString(R.string.SELECT_BIBLE_COMPARE_FROM_THE_OPTIONS)
                page = s.footer +
                    "<body style=\"font-family:'" + s.bodyFont +
                    "'; font-size:" + s.bodySize +
                    "px; text-align:left; color:" + s.textColor +
                    "; background-color:" + s.backgroundColor +
                    ";\" id=\"body\"><span class=\"red\">" +
                    content +
                    "</span>" +
                    "</body></html>"
            } else {
                // The link uses getBookName while the heading uses getBookName2, so the two can
                // differ.
                val bookName = f.getBookName(book)
                var books = "<h1>" + f.getBookName2(book) + " " + chapter + ":" + verse + "</h1>\n"
                for (module in s.verseRanges) {
                    try {
                        // A module that fails to open or query is skipped, so the page lists only
                        // the modules that could be read.
                        val verseCrossDb = SQLiteDatabase.openDatabase(module.path, null, SQLiteDatabase.OPEN_READONLY)
                        val verseCrossCsr = verseCrossDb.rawQuery("SELECT Scripture FROM [Bible] WHERE Book = $book AND Chapter = $chapter AND Verse = $verse", null)
                        if (verseCrossCsr.moveToFirst()) {
                            val verses = verseCrossCsr.getString(verseCrossCsr.getColumnIndexOrThrow("Scripture"))
                            // Locked modules are laid out right to left and right-aligned.
                            if (module.locked) {
                                books += "<p style=\"text-align:right;\" dir=\"rtl\"><b>(<a href=\"bibleref:" + module.name + "." + bookName + "." + chapter + "." + verse + "\" style=\"font-weight:bold; color:#0071EE; text-decoration:underline;\">" + module.name + "</a>)</b>&nbsp;&nbsp;" + verses + "</p>\n"
                            } else {
                                books += "<p style=\"text-align:left;\" dir=\"ltr\"><b>(<a href=\"bibleref:" + module.name + "." + bookName + "." + chapter + "." + verse + "\" style=\"font-weight:bold; color:#0071EE; text-decoration:underline;\">" + module.name + "</a>)</b>&nbsp;&nbsp;" + verses + "</p>\n"
                            }
                        } else {
                            // When a module has no such verse only its name is shown, with no
                            // link.
                            if (module.locked) {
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
                page = s.footer +
                    "<body style=\"font-family:'" + s.bodyFont +
                    "'; font-size:" + s.bodySize +
                    "px; text-align:left; color:" + s.textColor +
                    "; background-color:" + s.backgroundColor +
                    ";\" id=\"body\">\n" +
                    toHtml(f, content, false, false, true, 6) +
                    "\n</body></html>"
            }
            return page
        }

        fun buildReferenceHtml(f: BibleDatabase, i: Int): String {
            val s = f.settings
            val module = s.reference
            var page = f.buildEmptyPage()
            // Ids of zero or below return the empty page without opening the module.
            if (i <= 0) {
                return page
            }
            try {
                val db = SQLiteDatabase.openDatabase(module.path, null, SQLiteDatabase.OPEN_READONLY)
                // rowid is selected alongside * so the row number is available even though the
                // table's own columns may not include it.
                val query = "SELECT rowid,* FROM [Reference] WHERE rowid = $i"
                val cursor = db.rawQuery(query, null)
                if (cursor.moveToFirst()) {
                    val chapter = cursor.getString(cursor.getColumnIndexOrThrow("Chapter"))
                    // Side effect: the chapter title of the shown entry is stored as lastSearch.
                    s.lastSearch = chapter
                    var content = cursor.getString(cursor.getColumnIndexOrThrow("Content"))
                    // Temporary modules are shown without the chapter title heading.
                    if (!module.temporary) {
                        content = "<h1>" + chapter + "</h1>" + content
                    }
                    page = s.footer +
                        "<body style=\"font-family:'" + s.bodyFont +
                        "'; font-size:" + s.bodySize +
                        "px; text-align:left; color:" + s.textColor +
                        "; background-color:" + s.backgroundColor +
                        ";\" id=\"body\">\n"
                    page += toHtml(f, content, false, false, false, 12)
                    page += "\n</body></html>"
                }
                cursor.close()
                db.close()
                return page
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return page
        }

    }

    fun loadModules() {
        // list() returns null when dataDir cannot be listed, and the !! then throws.
        val names: Array<String> = context.dataDir.list()!!
        Arrays.sort(
            names
        ) { name1: String, name2: String ->
            val page1: String = a_2.Z(File(name1)).uppercase(Locale.ROOT)
            val page2: String = a_2.Z(File(name2)).uppercase(Locale.ROOT)
            page1.compareTo(page2)
        }
        for (name in names) {
            val abbreviation = a_2.Z(File(name)).uppercase(Locale.ROOT)
            if (abbreviation.contentEquals("BRPI")) {
                val modulePath = context.dataDir.absolutePath + "/" + name
                try {
                    val moduleDb =
                        SQLiteDatabase.openDatabase(modulePath, null, SQLiteDatabase.OPEN_READONLY)
                    val moduleCsr = moduleDb.rawQuery("SELECT * FROM [Details]", null)
                    // Only modules whose Details table has at least one row are added, in the
                    // sorted file order.
                    if (moduleCsr.moveToFirst()) {
                        val module = FileHeader(modulePath)
                        val file = File(modulePath)
                        val date = Instant.ofEpochMilli(file.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                        val size = file.length()
                        val moduleName = moduleCsr.getString(moduleCsr.getColumnIndexOrThrow("Abbreviation"))
                        module.name = moduleName
                        val full = moduleCsr.getString(moduleCsr.getColumnIndexOrThrow("Information"))
                        val information = moduleCsr.getString(moduleCsr.getColumnIndexOrThrow("Title"))
                        module.mimeType = information
                        settings.bookmarkHistory.add(module)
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

    fun styleTags(html: String): String {
        var i: String
        val i2: String
        var i3: String
        val i5: String
        val i6: String
        // gray <i>
        i = l_2.C(html, "<i>", "<span style=\"color: #757575;\"><i>", false)
        i2 = l_2.C(i, "</i>", "</i></span>", false)
        if (!settings.redLetters) {
            // plain text
            i3 = l_2.C(i2, "<red>", "", false)
            i3 = l_2.C(i3, "</red>", "", false)
        } else {
            // color red
            i3 = l_2.C(i2, "<red>", "<span style=\"color: #DA3737;\">", false)
            i3 = l_2.C(i3, "</red>", "</span>", false)
        }
        var i7 = l_2.C(i3, "<blu>", "<span style=\"color: #2E78C2;\">", false)
        i7 = l_2.C(i7, "</blu>", "</span>", false)
        i7 = l_2.C(i7, "<gra>", "<span style=\"color: #757575;\">", false)
        i7 = l_2.C(i7, "</gra>", "</span>", false)
        // color grn <ref>
        val pattern = Pattern.compile("<ref>(...) ([0-9]{1,3}):([0-9\\-:]{1,11})</ref>")
        val matcher = pattern.matcher(i7)
        val s = "<span style=\"color: #238554;\">$1 $2:$3</span>"
        i = matcher.replaceAll(s)
        i = l_2.C(i, "<ref>", "", false)
        i = l_2.C(i, "</ref>", "", false)
        i5 = i
        // color purp using &#x200A;
        var i8: String = i5
        // A Strong's-style number is G or H, 1–4 digits and an optional letter a–h, e.g.
        // "<num>H1234a</num>"; the hair spaces keep the superscript from touching the words beside
        // it.
        val numPattern = Pattern.compile("<num>([GH][0-9]{1,4}[a-h]?)</num>")
        val numMatcher = numPattern.matcher(i8)
        val numReplacement = "&#x200A;<sup><small><span style=\"color: #9753DB;\">$1</span></small></sup>&#x200A;"
        i8 = numMatcher.replaceAll(numReplacement)
        i8 = l_2.C(i8, "<num>", "&#x200A;<sup><small>", false)
        i8 = l_2.C(i8, "</num>", "</small></sup>&#x200A;", false)
        i6 = i8
        var i9: String = i6
        i9 = l_2.C(i9, "<tvm>", "&#x200A;<sup><small><span style=\"color: #2E78C2;\">", false)
        i9 = l_2.C(i9, "</tvm>", "</span></small></sup>&#x200A;", false)
        i9 = l_2.C(i9, "<not>", "&#x200A;<sup><small><span style=\"color: #8D7221;\">", false)
        i9 = l_2.C(i9, "</not>", "</span></small></sup>&#x200A;", false)
        i9 = l_2.C(
            i9,
            "<heb>",
            "<span style=\"font-family: 'Ezra SIL'; font-size: 115%; text-align: right; line-height: 0;\">",
            false
        )
        i9 = l_2.C(i9, "</heb>", "</span>", false)
        i9 = l_2.C(i9, "<grk>", "<span style=\"font-family: 'Galatia SIL'; font-size: 115%; line-height: 0;\">", false)
        i9 = l_2.C(i9, "</grk>", "</span>", false)
        i9 = l_2.C(i9, "<lat>", "<span style=\"font-family: 'Doulos SIL'; font-size: 120%; line-height: 0;\">", false)
        i9 = l_2.C(i9, "</lat>", "</span>", false)
        i9 = l_2.C(i9, "<search>", "<span style=\"color: #000000; background-color: #D7AEFB;\">", false)
        i9 = l_2.C(i9, "</search>", "</span>", false)
        var i10: String = i9
        // Two neighbouring superscripts separated by one space would otherwise show hair space,
        // space, hair space; this collapses that run to a single space.
        i10 = l_2.C(i10, "&#x200A; &#x200A;", " ", false)
        return i10
    }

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
        // The leading class [ ;"{] needs a space, semicolon, quote or brace right before "color",
        // so "background-color:#000000" (preceded by '-') keeps its value and only foreground
        // color is rewritten.
        val pattern = Pattern.compile("([ ;\"{])(color: ?)#000000([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        var replacement = "$1$2${settings.textColor}$3"
        var matcher = pattern.matcher(page)
        page = matcher.replaceAll(replacement)
        val pattern2 = Pattern.compile("([ ;\"{])(-webkit-text-stroke: ?)#000000([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        replacement = "$1$2${settings.textColor}$3"
        matcher = pattern2.matcher(page)
        page = matcher.replaceAll(replacement)
        val pattern3 = Pattern.compile("([ ;\"{])(color: ?)#0000EE([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        replacement = "$1$2#0071EE$3"  // blue
        matcher = pattern3.matcher(page)
        return matcher.replaceAll(replacement)
    }

    fun getPreview(html: String): String {
        // Empty input returns "" without searching for head or html tags.
        if (html.isEmpty()) return ""
        var result = html
        // keep only the part between </head> and </html> when there is one
        val body = n_2.T(n_2.Q(result, "</head>"), "</html>")
        // When nothing is found between the tags the whole input is kept.
        if (body.isNotEmpty()) {
            result = body
        }
        // The cap counts UTF-16 chars, e.g. a 1200-char body yields its first 500.
        if (result.length > 500) {
            result = result.substring(0, 500)
        }
        return result
    }

    fun applyFontFamily(html: String): String {
        // Only quoted family names of 1–100 letters, digits and spaces are replaced; a name
        // containing a hyphen or comma keeps its original font.
        val pattern = Pattern.compile("([ ;\"{])(font-family: ?)'[A-Za-z0-9 ]{1,100}'([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        var replacement = "$1$2'${settings.bodyFont}'$3"
        var matcher = pattern.matcher(html)
        var page = matcher.replaceAll(replacement)
        // Shorthand "font:" may carry anything without a quote before the family name, e.g. "font:
        // bold 12px 'Arial'" keeps "bold 12px " in group 3.
        val pattern2 = Pattern.compile("([ ;\"{])(font: ?)([^']*)'[A-Za-z0-9 ]{1,100}'([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        replacement = "$1$2$3'${settings.bodyFont}'$4"
        matcher = pattern2.matcher(page)
        page = matcher.replaceAll(replacement)
        return page
    }

    fun applyFontSize(html: String): String {
        var page = html
        // The size needs 1–6 digits or dots plus exactly two letters, e.g. "font-size:1.2em"
        // becomes "font-size:18px" when bodySize is 18; percentages such as "115%" have no unit
        // letters and are left alone.
        val pattern = Pattern.compile("([ ;\"{])(font-size: ?)[0-9.]{1,6}[A-Za-z][A-Za-z]([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        var replacement = "$1$2${settings.bodySize}px$3"
        var matcher = pattern.matcher(page)
        page = matcher.replaceAll(replacement)
        val pattern2 = Pattern.compile("([ ;\"{])(font: ?)[0-9.]{1,6}[A-Za-z][A-Za-z]([; }]*)", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        replacement = "$1$2${settings.bodySize}px$3"
        matcher = pattern2.matcher(page)
        page = matcher.replaceAll(replacement)
        return page
    }

    /**
     * Matching is exact and case-sensitive; the first match in list order wins, and a miss returns
     * a new empty FileHeader, never null.
     */
    fun getModuleByAbbreviation(s: String): FileHeader {
        for (dictionary in settings.bookmarkHistory) {
            if (dictionary.name.contentEquals(s)) {
                return dictionary
            }
        }
        return FileHeader()
    }

    fun buildChapterHtml(book: Int, chapter: Int): String {
        val heading = getHeadings(book, chapter)
        val chapterName = getBookName2(book)
        var content = ""
        try {
            val db = SQLiteDatabase.openDatabase(settings.startVerse.path, null, SQLiteDatabase.OPEN_READONLY)
            // ORDER BY Verse keeps paragraphs in verse order regardless of row storage order.
            val query = "SELECT * FROM [Bible] WHERE Book = $book AND Chapter = $chapter ORDER BY Verse"
            val cursor = db.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                val bookName = getBookName(book)
                do {
                    val verse = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                    val scripture = cursor.getString(cursor.getColumnIndexOrThrow("Scripture"))
                    if (settings.keepScreenOn) {
                        // A heading is emitted before the verse whose number equals its depth; the
                        // break allows at most one heading per verse.
                        for (head in heading) {
                            if (verse == head.depth) {
                                content = "$content<h2>" + head.caption + "</h2>\n"
                                break
                            }
                        }
                    }
                    if (settings.startVerse.hidden) {
                        // Example ids for book 1, chapter 3, verse 16: paragraph "1_3_16", anchor
                        // "1.3.16", link "verseid:1.3.16".
                        content = "$content<p class=\"strong\" id=\"" + book + "_" + chapter + "_" + verse + "\">"
                    } else {
                        content = "$content<p class=\"bible\" id=\"" + book + "_" + chapter + "_" + verse + "\">"
                    }
                    content += "<a href=\"verseid:" + book + "." + chapter + "." + verse + "\" id=\"" + book + "." + chapter + "." + verse + "\" onclick=\"selectVerse(this);\">" +
                            "<span class=\"verse\">" + bookName + " " + chapter + ":" + verse + "</span>&nbsp;</a>"
                    if (hasNote(book, chapter, verse)) {
                        // The escape is a UTF-16 surrogate pair forming one emoji code point.
                        content += "<a href=\"note:" + book + "." + chapter + "." + verse + "\">&nbsp;\uD83D\uDCDD&nbsp;</a>"
                    }
                    if (hasTag(book, chapter, verse)) {
                        content += "<a href=\"tag:" + book + "." + chapter + "." + verse + "\">&nbsp;\uD83C\uDFF7&nbsp;</a>"
                    }
                    content += "&nbsp;<span class=\"highlight_" + book + "_" + chapter + "_" + verse + "\">" + scripture + "</span>"
                    content += "</p>\n"
                } while (cursor.moveToNext())
            } else {
                // Uses the <red> markup tag rather than a styled span.
                content = "<h1><span dir=\"ltr\"><red>Not available in the " + settings.startVerse.name + " Bible.</red></span></h1>\n"
            }
            cursor.close()
            db.close()
        } catch (ignored: SQLiteException) {
            ignored.printStackTrace()
        } catch (ignored: RuntimeException) {
            ignored.printStackTrace()
        }
        // The chapter heading is always returned, even when the query failed and content is empty
        // or partial.
        return "<h2>" + chapterName + " " + chapter + "</h2>\n" + content
    }

    /**
     * Same lookup as getModuleByAbbreviation but over failedDownloads.
     */
    fun getSecondaryModule(abbreviation: String): FileHeader {
        for (unsuccessful in settings.failedDownloads) {
            if (unsuccessful.name.contentEquals(abbreviation)) {
                return unsuccessful
            }
        }
        return FileHeader()
    }
}
