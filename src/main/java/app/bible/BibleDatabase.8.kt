package app.bible

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.model.FileHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL
import java.util.regex.Pattern

// This file holds part of the BibleDatabase class: lookups of dictionary, lexicon, note and tag
// entries, and the HTML pages that wrap them. Members used here but declared elsewhere:
// fun toHtml(database: BibleDatabase, text: String, flagA: Boolean, flagB: Boolean, flagC: Boolean, size: Int): String
// fun applyTheme(html: String): String
// fun applyFontFamily(html: String): String
// fun applyFontSize(html: String): String
// fun extractBody(html: String): String
class BibleDatabase(private val settings: AppSettings) {

    /**
     * Each pattern keeps its captured delimiter through $1 and also drops any semicolons or spaces
     * after the value. For example, style="color:#CFCFCF; font-size:12px" becomes
     * style="font-size:12px". Matching ignores case, so #cfcfcf is removed as well.
     */
    fun stripThemeColors(html: String): String {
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
        // An empty tag returns before the database is opened.
        if (tag.isEmpty()) return

        try {
            val sqlDatabase = SQLiteDatabase.openDatabase(settings.verseDatabase!!.path, null, SQLiteDatabase.OPEN_READWRITE)
            var Tag = tag
            // The tag is written into the WHERE clause as a quoted SQL literal, so each single
            // quote is doubled. For example, Paul's becomes 'Paul''s'. Removing this line would
            // break the statement for any tag that contains a quote.
            Tag = Tag.replace("'", "''")
            sqlDatabase.beginTransaction()
            try {
                // This deletes every row with this tag, across all verses, not just one verse.
                sqlDatabase.delete("Tags", "Tag = '$Tag'", null)
                sqlDatabase.setTransactionSuccessful()
            } finally {
                // If setTransactionSuccessful was not reached, endTransaction rolls the delete
                // back.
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
    // findDictionary
    //******************************************************************************
    fun findDictionary(aName: String): FileHeader {
        // Names must match exactly, case included. If nothing matches, an empty FileHeader is
        // returned.
        for (header in settings.undoStack!!) {
            if (header.name!!.contentEquals(aName))
                return header
        }
        return FileHeader()
    }

    //******************************************************************************
    // getDictionaryEntry
    //******************************************************************************
    fun getDictionaryEntry(subject: String, header: FileHeader): String {
        var htmlText = buildEmptyPage()
        if (subject == "") return htmlText

        try {
            val dict = SQLiteDatabase.openDatabase(header.path, null, SQLiteDatabase.OPEN_READONLY)
            // LIKE with no wildcards acts as an equality test that ignores ASCII case. LIMIT 1
            // keeps only the first matching row.
            val cursor = dict.rawQuery("SELECT rowid,* FROM [Dictionary] WHERE Topic LIKE ? LIMIT 1", arrayOf(subject))
            // If no row matches, the page still renders and shows this message instead of staying
            // empty.
            var ITEM = "<red>Not available in the ${header.name} dictionary.</red>"
            if (cursor.moveToFirst()) {
                val Topic = cursor.getString(cursor.getColumnIndexOrThrow("Topic"))
                val Definition = cursor.getString(cursor.getColumnIndexOrThrow("Definition"))
                ITEM = "<h2><blu>$Topic</blu>&nbsp;&nbsp;&nbsp;(${header.name})</h2>$Definition"
            }
            htmlText = settings.footer + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() + "px; " +
                    "text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
            htmlText += toHtml(this,ITEM, false, true, false, 8)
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
    // findBible
    //*****************************************************************************
    fun findBible(name: String): FileHeader {
        for (header in settings.tagList!!) {
            if (header.name!!.contentEquals(name))
                return header
        }
        return FileHeader()
    }

    //******************************************************************************
    // getLexiconEntry
    //******************************************************************************
    fun getLexiconEntry(strongs: String): String {
        // With fewer than two selected lexicons, only pendingVerse is queried. Otherwise every
        // entry in verseSelections is queried and the results are stacked into one page.
        if (settings.verseSelections!!.size < 2) {
            val header = settings.pendingVerse!!
            var htmlText = buildEmptyPage()
            if (strongs == "") return htmlText

            try {
                val lex = SQLiteDatabase.openDatabase(header.path, null, SQLiteDatabase.OPEN_READONLY)
                val cursor = lex.rawQuery("SELECT rowid,* FROM [Lexicon] WHERE Topic LIKE ? LIMIT 1", arrayOf(strongs))
                var item = "<p><red>Not available in the ${header.name} lexicon.</red></p>"
                if (cursor.moveToFirst()) {
                    val topicItem = cursor.getString(cursor.getColumnIndexOrThrow("Topic"))
                    val definition = cursor.getString(cursor.getColumnIndexOrThrow("Definition"))
                    item = "<h2><a href=\"lexiconnum:${header.name}.$topicItem\" style=\"color:#9753DB; text-decoration:underline;\">" +
                            "$topicItem</a>&nbsp;&nbsp;&nbsp;(${header.name})</h2>$definition"
                }
                // For the lexicon named Strong, the occurrence count becomes a search link. For
                // example, with strongs H430, "Total KJV occurrences: 2598" links to
                // biblesearch:KJV+.H430. Only counts of one to four digits are matched.
                if (header.name!!.contentEquals("Strong")) {
                    item = Pattern.compile("Total KJV occurrences: ([0-9]{1,4})").matcher(item).replaceAll("<a href=\"biblesearch:KJV+" + ".$strongs\" "
                            + "style=\"color:#0071EE; text-decoration:underline;\">Total KJV occurrences: $1</a>")
                }
                htmlText = settings.footer + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() +
                        "px; text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
                htmlText += toHtml(this,item, false, true, false, 8)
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
            var htmlText = buildEmptyPage()
            // Entries from all lexicons accumulate here, each one followed by <hr />. A lexicon
            // with no match adds its own "Not available" line.
            var item = ""
            for (header in settings.verseSelections!!) {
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
                    if (header.name!!.contentEquals("Strong")) {
                        // This regex runs over the whole accumulated text, so counts from earlier
                        // lexicons in the loop are rewritten too.
                        item = Pattern.compile("Total KJV occurrences: ([0-9]{1,4})").matcher(item).replaceAll("<a href=\"biblesearch:KJV+" +
                                ".$strongs\" style=\"color:#0071EE; text-decoration:underline;\">Total KJV occurrences: $1</a>")
                    }
                    // The page is rebuilt after every lexicon. If a later lexicon throws, the page
                    // already built from the earlier ones is returned.
                    htmlText = settings.footer + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() +
                            "px; text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
                    htmlText += toHtml(this,item, false, true, false, 8)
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
    fun downloadModuleList(volumeType: ModuleType) {
        val url: URL
        // Module types not listed here return without starting a download.
        when(volumeType) {
            ModuleType.BIB -> url = URL("https://downloads.example/android/bibles.xml")
            ModuleType.COM -> url = URL("https://downloads.example/android/commentaries.xml")
            ModuleType.DIC -> url = URL("https://downloads.example/android/dictionaries.xml")
            ModuleType.LEX -> url = URL("https://downloads.example/android/lexicons.xml")
            ModuleType.BOK -> url = URL("https://downloads.example/android/books.xml")
            ModuleType.DEV -> url = URL("https://downloads.example/android/devotionals.xml")
            else -> return
        }

        // The list download runs on the IO dispatcher, so this function returns immediately.
        CoroutineScope(Dispatchers.IO).launch { DownloadResourcesList(url, volumeType,this@BibleDatabase) }
    }

    //******************************************************************************
    // getVerseNote
    //******************************************************************************
    fun getVerseNote(referenceId: String): String {
        var htmlText = buildEmptyPage()
        if (referenceId.isEmpty()) return htmlText

        // referenceId must have exactly three dot-separated parts, which are matched against Book,
        // Chapter and Verse. Any other shape returns the empty page.
        val list = referenceId.split(".")
        if (list.size != 3) return htmlText
        var item = ""
        try {
            val study = SQLiteDatabase.openDatabase(settings.studyDatabase!!.path, null, SQLiteDatabase.OPEN_READONLY)
            val cursor = study.rawQuery("SELECT * FROM [Notes] WHERE Book = ? AND Chapter = ? AND Verse = ?", arrayOf(list[0], list[1], list[2]))
            if (cursor.moveToFirst()) {
                // The note text is taken only from a string column.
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

        // If there is no note, or an error occurred while reading it, the empty page is returned.
        if (!item.isEmpty()) {
            var html = item.substringAfter("<body")
            var bodyContent = extractBody(item)
            // Theme, font size and font family are applied in the same order to both parts, so
            // they stay styled alike.
            html = applyTheme(html)
            bodyContent = applyTheme(bodyContent)
            html = applyFontSize(html)
            bodyContent = applyFontSize(bodyContent)
            html = applyFontFamily(html)
            bodyContent = applyFontFamily(bodyContent)
            // Both replacements ignore case. They only take effect if the note contains these
            // exact tags.
            html = html.replace("<head>", "<head>\n<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no\" />", true)
            html = html.replace("<style type=\"text/css\">", "<style type=\"text/css\">" + "\n" + "@font-face {font-family: 'Semitic Early'; src: local('Semitic Early')," +
                    "url('SemiticEarly.ttf') format('truetype');}" +
                    "\n" + "@font-face {font-family: 'Semitic Modern'; src: local('Semitic Modern')," +
                    "url('SemiticModern.ttf') format('truetype');}", true)
            htmlText = html + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:${settings.bodySize}px; " +
                "text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n" +
                toHtml(this,bodyContent, false, true, false, 8) + "\n" + "</body></html>"
        }

        return htmlText
    }

    //*****************************************************************************
    // buildEmptyPage
    //*****************************************************************************
    fun buildEmptyPage(): String {
        // Every lookup falls back to this page. Unlike the filled pages, its body has no id
        // attribute.
        return settings.footer + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() + "px; " +
        "text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\"></body></html>"
    }

    //*****************************************************************************
    // getVerseTags
    //*****************************************************************************
    fun getVerseTags(referenceId: String): String {
        var htmlText = buildEmptyPage()
        if (referenceId.isEmpty()) return htmlText

        // The reference uses the same three-part format as getVerseNote, but tags are read from
        // verseDatabase, the same database deleteTag writes to.
        val list = referenceId.split(".")
        if (list.size != 3) return htmlText

        try {
            val study = SQLiteDatabase.openDatabase(settings.verseDatabase!!.path, null, SQLiteDatabase.OPEN_READONLY)
            val TagList = ArrayList<String>()
            // Tags are sorted ignoring case, so "grace" and "Grace" sort together.
            val cursor = study.rawQuery("SELECT * FROM [Tags] WHERE Book = ? AND Chapter = ? AND Verse = ? " +
                    "ORDER BY Tag COLLATE NOCASE", arrayOf(list[0], list[1], list[2]))
            while (cursor.moveToNext()) {
                val tag = cursor.getString(cursor.getColumnIndexOrThrow("Tag"))
                // Each tag becomes a category: link colored with the current text color, so it
                // stays readable under any theme.
                TagList.add("<h2><a href=\"category:$tag\" style=\"font-weight:bold; color:${settings.textColor}; text-decoration:underline;\">$tag</a></h2>")
            }
            htmlText = settings.footer + "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize.toString() + "px; " +
            "text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n"
            // This uses size 12 where the other pages use 8. If the verse has no tags, the body is
            // left empty.
            htmlText += toHtml(this,TagList.joinToString(""), false, false, false, 12)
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

}
