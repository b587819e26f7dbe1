package app.bible

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.model.FileHeader
import app.model.Record
import net.fennelia.fennelia.R
import o.BibleModes
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

@Suppress("LocalVariableName", "PrivatePropertyName", "ClassName", "Unchecked_Cast", "USELESS_CAST")
class BibleDatabase(val context: Context, val settings: AppSettings) {
    companion object {
        @JvmStatic
        fun copyPericopeFile(f: BibleDatabase) {
            val filesDir = f.context.filesDir.absolutePath
            val pericopeFile = File("$filesDir/pericope.dat")
            // The file is copied only when missing, so an existing copy is never refreshed.
            if (!pericopeFile.exists()) {
                try {
                    val inputStream = f.context.resources.openRawResource(R.raw.pericope)
                    val outputStream: OutputStream = FileOutputStream(pericopeFile.absolutePath)
                    val buffer = ByteArray(8192)
                    while (true) {
                        val length = inputStream.read(buffer)
                        // read returns -1 at end of stream.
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

    /**
     * Checks if a reference (optionally followed by a comma and a further part)
     * covers the current position.
     */
    fun matchesReference(reference: String): Boolean {
        var reference = reference
        var inRange = false
        val v = reference.split(",")
        val extra = if (v.size > 1) v[1] else ""
        val p = v[0].split(" ")
        val book = p[0]
        // A book mismatch returns before any number is parsed.
        if (getBookNumber(book) != settings.pageMargin) {
            return false
        }
        // Parsed into start chapter chap0, start verse vers0, end chapter vers1 and end verse
        // chap1. "3:16-4:2" splits into ["3","16-4","2"], giving 3:16 to 4:2. "3:16-18" gives 3:16
        // to 3:18, and "3:16" gives 3:16 to 3:16. A missing chapter part or a non-numeric piece
        // throws, and nothing here catches it.
        val num = p[1].split(":")
        val chap0 = num[0].toInt()
        var chap1 = if (num.size == 3) num[2].toInt() else 0
        val verses = num[1].split("-")
        val vers0: Int
        val vers1: Int
        if (verses.size > 1) {
            vers0 = verses[0].toInt()
            if (chap1 > 0) {
                vers1 = verses[1].toInt()
            } else {
                chap1 = verses[1].toInt()
                vers1 = chap0
            }
        } else {
            chap1 = verses[0].toInt()
            vers1 = chap0
            vers0 = chap1
        }
        // When the range starts and ends in the current chapter (settings.dividerWidth), only the
        // current verse (settings.scrollSpeed) is checked against both ends.
        if (settings.dividerWidth == chap0 && settings.dividerWidth == vers1) {
            inRange = settings.scrollSpeed >= vers0 && settings.scrollSpeed <= chap1
        } else if ((settings.dividerWidth < chap0 || settings.dividerWidth > vers1) ||
            (settings.dividerWidth == chap0 && settings.scrollSpeed < vers0) ||
            (settings.dividerWidth == vers1 && settings.scrollSpeed > chap1)
        ) {
            // It is outside if the chapter lies beyond either end, if it is the first chapter and
            // before the start verse, or if it is the last chapter and after the end verse.
            inRange = false
        } else {
            inRange = true
        }
        // Only the part after the first comma is tried, as a second reference in the same book.
        // Without a colon it is a verse in the end chapter: "Gen 3:16-18,20" retries "Gen 3:20",
        // and "Gen 3:16,4:2" retries "Gen 4:2".
        if (!inRange && extra.isNotEmpty()) {
            if (extra.split(":").size > 1) {
                reference = "$book $extra"
            } else {
                reference = "$book $vers1:$extra"
            }
            inRange = matchesReference(reference)
        }
        return inRange
    }

    /**
     * Checks if a string is an abbreviation for a book
     */
    fun isBookAbbreviation(abbreviation: String): Boolean {
        if (abbreviation.isEmpty()) {
            return false
        }
        // The comparison is exact and case-sensitive.
        return settings.recentNotes.any { it.name.contentEquals(abbreviation) }
    }

    /**
     * Loads book names and abbreviations from XML
     */
    fun loadBooks(): List<Record> {
        val list: MutableList<Record> = ArrayList()
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp = factory.newPullParser()
            val xmlStream = context.resources.openRawResource(R.raw.books)
            xpp.setInput(xmlStream, null)
            // A field end tag before the first <book> throws UninitializedPropertyAccessException.
            // That is caught along with parse and number errors, and the books added so far are
            // returned.
            lateinit var book: Record
            // text keeps the last TEXT event, so each end tag takes the most recent text. An
            // element with no text of its own picks up whatever text came before it.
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
                        list.add(book)
                    } else if (name == "abbreviation") {
                        book.label = text
                    } else if (name == "chapters") {
                        // the chapter count is parsed but not kept
                        book.let { text.toInt() }
                    } else if (name == "id") {
                        book.count = text.toInt()
                    } else if (name == "title") {
                        book.tag = text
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
    fun isDictionaryAbbreviation(abbreviation: String): Boolean {
        if (abbreviation.isEmpty()) {
            return false
        }
        return settings.sharedNotes.any { it.name.contentEquals(abbreviation) }
    }

    /**
     * Checks if a given topic exists in a given dictionary
     */
    fun hasTopicInDictionary(topic: String, dictionary: FileHeader): Boolean {
        if (topic.isEmpty()) {
            return false
        }
        var result = false
        try {
            val myDatabase =
                SQLiteDatabase.openDatabase(dictionary.path, null, SQLiteDatabase.OPEN_READONLY)
            // Quotes are doubled for the SQL literal. The match uses LIKE, so ASCII case is
            // ignored and any % or _ in the topic acts as a wildcard.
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
        // The result is false on any failure, including a file that cannot be opened.
        return result
    }

    /**
     * Builds a search script
     */
    fun buildSearchScript(values: ContentValues, verseId: String): String {
        val terms = values.getAsString("terms")
        if (terms.isEmpty()) {
            return ""
        }
        val searchTypes = BibleModes.values(3)
        // "type" indexes searchTypes directly, so a value outside its range throws.
        val searchType = searchTypes[values.getAsInteger("type").toInt()]
        val matchCase = values.getAsBoolean("case")
        val partial = values.getAsBoolean("partial")
        var script = if (verseId.isEmpty()) {
            "highlightSearchResults('body', 'search', '"
        } else {
            "highlightSearchResults('" + jsStringEscape(verseId) + "', 'search', '"
        }
        val array = terms.split(" ")
        // Modes 0 and 1 join the space-separated words as regex alternatives. Mode 2 matches the
        // whole phrase. Any other mode leaves the pattern empty.
        when (BibleModes.ordinal(searchType)) {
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
                            // JavaScript \b only recognises ASCII word characters, so non-ASCII
                            // words use a lookahead that accepts a boundary or any non-letter
                            // instead.
                            script = "$script(?=\\\\b|\\\\P{L})$token(?=\\\\b|\\\\P{L})"
                        } else {
                            script = "$script|(?=\\\\b|\\\\P{L})$token(?=\\\\b|\\\\P{L})"
                        }
                    } else if (i == 0) {
                        // Four Kotlin backslashes become two in the script text, and the
                        // JavaScript string literal reads those as one, so the page sees regex \b.
                        // For terms "love god", whole words and case off, the result is
                        // highlightSearchResults('body', 'search', '\\blove\\b|\\bgod\\b', 0).
                        script = "$script\\\\b$token\\\\b"
                    } else {
                        script = "$script|\\\\b$token\\\\b"
                    }
                }
            }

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
    fun isCommentaryAbbreviation(abbreviation: String): Boolean {
        if (abbreviation.isEmpty()) {
            return false
        }
        return settings.tagList.any { it.name.contentEquals(abbreviation) }
    }

    /**
     * Converts a word to a regular expression, matching it as a whole word
     * unless partial matches are wanted
     */
    fun wordRegex(word: String, caseSensitive: Boolean, partial: Boolean): Regex {
        return if (partial) {
            if (caseSensitive) {
                Regex(word)
            } else {
                Regex(word, RegexOption.IGNORE_CASE)
            }
        } else if (caseSensitive) {
            // word is used as a pattern, not quoted, so regex characters in it keep their meaning.
            // \b stops "god" from matching inside "godly".
            Regex("\\b$word\\b")
        } else {
            Regex("\\b$word\\b", RegexOption.IGNORE_CASE)
        }
    }

    /**
     * Loads a chapter commentary from the current database and returns it as HTML
     */
    fun loadChapterCommentary(chapterId: Int): String {
        // The empty page is returned when the row is missing or reading fails.
        var html = buildEmptyPage()
        try {
            val myDatabase = SQLiteDatabase.openDatabase(
                settings.currentVerse.path,
                null,
                SQLiteDatabase.OPEN_READONLY
            )
            val cursor =
                myDatabase.rawQuery("SELECT rowid,* FROM [ChapterCommentary] WHERE rowid = $chapterId", null)
            if (cursor.moveToFirst()) {
                // fontSizeLevel gets the found rowid, or 0 when no row matches. After an exception
                // it keeps its previous value.
                settings.fontSizeLevel = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"))
                val bookNumber = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                val chapterNumber = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                val heading = "<h1>${getBookName2(bookNumber)} $chapterNumber</h1>"
                var contents = cursor.getString(cursor.getColumnIndexOrThrow("Comments"))
                contents = "$heading$contents"
                html = "${settings.footer}<body style=\"font-family:'${settings.bodyFont}'; font-size:${settings.bodySize}px; text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n"
                html = html + toHtml(contents, false)
                html = html + "\n</body></html>"
            } else {
                settings.fontSizeLevel = 0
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
    fun findReference(abbreviation: String): FileHeader {
        for (header in settings.indexEntries) {
            if (header.name.contentEquals(abbreviation)) {
                return header
            }
        }
        // The first match wins. An empty FileHeader is returned instead of null when no name
        // matches.
        return FileHeader()
    }

    /**
     * Loads "related items".
     */
    fun loadChapters(reference: FileHeader) {
        val relatedItems: MutableList<Record> = ArrayList()
        try {
            val myDatabase = SQLiteDatabase.openDatabase(
                reference.path,
                null,
                SQLiteDatabase.OPEN_READONLY
            )
            val cursor =
                myDatabase.rawQuery("SELECT rowid,Chapter FROM [Reference] ORDER BY rowid", null)
            while (cursor.moveToNext()) {
                val item = Record()
                item.count = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"))
                item.tag = cursor.getString(cursor.getColumnIndexOrThrow("Chapter"))
                relatedItems.add(item)
            }
            cursor.close()
            myDatabase.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        // relatedItems is always replaced, even with an empty or partial list when reading fails.
        settings.relatedItems = relatedItems
    }

    /**
     * Finds a dictionary by its abbreviation
     */
    fun findDictionary2(s: String): FileHeader {
        for (header in settings.sharedNotes) {
            if (header.name.contentEquals(s)) {
                return header
            }
        }
        // The first match wins. An empty FileHeader is returned instead of null when no name
        // matches.
        return FileHeader()
    }

    /**
     * Copies asset files into the application files folder
     */
    fun copyAssetToFiles(filename: String) {
        val destination = File("${context.filesDir.absolutePath}/$filename")
        // Existing files are left untouched. A filename that includes a folder needs that folder
        // to exist already; otherwise the open fails and the error is only logged.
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
     * Copies asset files into the application data folder
     */
    fun copyAssetToDataDir(filename: String) {
        // Context.dataDir needs API level 24.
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
}
