package app.bible

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.model.FileHeader
import app.model.RecordDraft
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import net.fennelia.fennelia.R

/**
 * Construction is private; callers reach the single shared object through instance in the
 * companion.
 */
class BibleDatabase private constructor(val context: Context, val settings: AppSettings) {

    companion object {

        var instance: BibleDatabase? = null

        // Returns the text of a single verse such as "Gen 1:1" from the given Bible, or "" if it can't be read
        fun getVerseText(db: BibleDatabase, reference: String): String {
            // The Bible file is always taken from settings.startVerse, not from a parameter.
            val bible = db.settings.startVerse
            var scripture = ""
            if (reference.isEmpty()) return scripture
            val verseReference = db.normalizeReference(reference)
            if (verseReference.isEmpty()) return scripture
            // For example, "Gen 1:1" splits into ["Gen", "1", "1"]. Any other shape returns "".
            val parts = verseReference.split(" ", ":")
            if (parts.size != 3) return scripture
            val book = db.getBookNumber(parts[0])
            // These toInt calls run before the try, so a non-numeric chapter or verse throws to
            // the caller instead of returning "".
            val chapter = parts[1].toInt()
            val verse = parts[2].toInt()
            try {
                val database = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                val cursor = database.rawQuery("SELECT Scripture FROM [Bible] WHERE Book = " + book +
                        " AND Chapter = " + chapter + " AND Verse = " + verse, null)
                // A missing verse yields a visible HTML notice rather than "", so "" only means
                // the reference could not be parsed or read.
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

        fun searchScriptures(db: BibleDatabase, searchTerms:String, searchType:Int = 1,
                             searchScope: Int = 1, matchCase: Boolean = false,
                             matchWord: Boolean = false, book: Int = db.settings.pageMargin,
                             bible: FileHeader = db.settings.startVerse
        ):String {
            // searchType   1: "All the words", 2: "Any of the words", 3: "Exact phrase"
            // searchScope  1: "All the Bible", 2: "Old Testament", 3: "New Testament", 4: "One Book"
            val delimiter = " "
            // One pass turns each pair of spaces into one. For example, "love  one" becomes "love
            // one".
            val term = searchTerms.replace("  ", delimiter, false).trim().toString()
            if (term.isEmpty()) return ""
            val terms = term.split(delimiter)
            var verses = 0
            var matches = 0
            // Cleared first so the list never mixes with an earlier search. After a failure it can
            // still hold the rows added before the error.
            db.settings.searchResults.clear()
            try {
                val database = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                val firstBook: Int
                val lastBook: Int
                // Books 1–39 are the Old Testament and 40–66 the New. "All" reaches book 78. An
                // unknown scope gives the range 0 to 0.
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
                val sql = StringBuilder("SELECT * FROM [Bible] WHERE ((Book BETWEEN $firstBook AND $lastBook) AND (")
                for (i in terms.indices) {
                    // Doubling single quotes keeps a term inside its SQL string literal.
                    val item = terms[i].replace("'", "''", false)
                    // The SQL is only a coarse filter. Each row is checked again below with
                    // wordRegex, which settles the match and the count. Phrase search (type 3)
                    // gets the AND of its words here.
                    if (i == 0) {
                        if (matchCase) {
                            // SQLite GLOB is case-sensitive, while LIKE ignores case for ASCII
                            // letters only. In LIKE, "%%" matches the same as "%".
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
                // Results come back in reading order, so searchResults follows book, chapter and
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
                        when (searchType) {
                            1 -> { //Search the whole text for each term  "All the words"
                                match = true
                                var currentText = originalText
                                for (element in terms) {
                                    val m = db.wordRegex(element, matchCase, matchWord)
                                    val n = m.findAll(currentText).count()
                                    // For "All the words", one missing term rejects the verse and
                                    // drops its partial count.
                                    if (n == 0) {
                                        match = false
                                        count = 0
                                        break
                                    }
                                    currentText =
                                        m.replace(currentText, "<search>$0</search>") // highlight replacement
                                    count += n
                                }
                                scripture = currentText
                            }
                            2 -> {
                                var currentText = originalText
                                for (element in terms) {
                                    val m = db.wordRegex(element, matchCase, matchWord)
                                    val n = m.findAll(currentText).count()
                                    if (n > 0) {
                                        currentText =
                                            m.replace(currentText, "<search>$0</search>") // highlight replacement
                                        match = true
                                    }
                                    // For "Any of the words", the verse counts if any term hits,
                                    // and count sums the hits of every term.
                                    count += n
                                }
                                scripture = currentText
                            }
                            3 -> {   // the phrase is searched in the text without its markup
                                // Matches are counted in the text without markup but highlighted
                                // in the marked-up text. A phrase split by tags is therefore
                                // counted but not wrapped in <search>.
                                val currentText = db.stripHtmlTags(originalText)
                                val m = db.wordRegex(term, matchCase, matchWord)
                                val n = m.findAll(currentText).count()
                                if (n > 0) {
                                    match = true
                                    count = n
                                    scripture = m.replace(originalText, "<search>$0</search>") // highlight replacement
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
                        // In a do-while, continue jumps to the moveToNext() condition, so a
                        // rejected row ends the loop only at the last row.
                        if (!match) continue
                        val result = RecordDraft()
                        result.fileInfo = bible
                        // The title has the form "<bible name>.<book name>.<chapter>.<verse>".
                        result.setTitle(bible.name + "." + db.getBookName(thisBook) + "." + thisChapter + "." + thisVerse)
                        val summary = db.getBookTitle(thisBook) + " " + thisChapter + ":" + thisVerse + " (" + bible.name + ")"
                        result.setPath(summary)
                        result.summary = db.styleTags(scripture)
                        val values = ContentValues()
                        values.put("book", thisBook)
                        values.put("chapter", thisChapter)
                        values.put("verse", thisVerse)
                        result.values = values
                        db.settings.searchResults.add(result)
                        verses++
                        matches += count
                    } while (cursor.moveToNext())
                }
                cursor.close()
                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
                // On error both totals are reported as 0, whatever rows were already added.
                verses = 0;
                matches = 0;
            } catch (e: RuntimeException) {
                e.printStackTrace()
                verses = 0;
                matches = 0;
            }

            // The two numbers are the verses kept and the summed term hits. For example, 3 verses
            // holding 5 hits gives (3, 5).
            val result = db.context.getString(R.string._VERSES_FOUND_MATCHES, verses, matches)
            return result
        }

        fun buildPassageHtml(db: BibleDatabase, passage: String): String {
            val bible = db.settings.startVerse
            var html = db.buildEmptyPage()

            // A passage looks like "Gen.1.1", "Gen.1.1-5" or "Gen.1.31-2:3". Three to five
            // sections are accepted, but only the first three are read.
            val sections = passage.split(".")

            // A malformed passage returns the empty page.
            if (sections.size < 3 || sections.size > 5) return html

            val book = db.getBookNumber(sections[0])
            val chapter = sections[1].toInt()
            val verses = sections[2]
            val finishChapter: Int
            val startVerse: Int
            val finishVerse: Int

            // "1-5" gives verses 1 to 5 in the same chapter. "31-2:3" runs from verse 31 to
            // chapter 2, verse 3.
            val ranges = verses.split("-")
            if (ranges.size > 1) {
                startVerse = ranges[0].toInt()
                val bits2 = ranges[1].split(":")
                if (bits2.size > 1) {
                    finishChapter = bits2[0].toInt()
                    finishVerse = bits2[1].toInt()
                } else {
                    finishChapter = chapter
                    finishVerse = bits2[0].toInt()
                }
            } else {
                startVerse = verses.toInt()
                finishChapter = chapter
                finishVerse = verses.toInt()
            }
            try {
                val database = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                val command: String
                // A range over chapters is the union of the tail of the first chapter, the start
                // of the last, and every chapter between. ORDER BY rowid relies on rowids
                // following reading order. UNION also drops duplicate rows.
                if (chapter == finishChapter) { // all in one chapter
                    command = "SELECT * FROM [Bible] WHERE Book = " + book + " AND Chapter = " + chapter +
                            " AND Verse >= " + startVerse + " AND Verse <= " + finishVerse + " ORDER BY Verse"
                } else {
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
                        data += if (bible.hidden) "<p class=\"strong\">" else "<p class=\"bible\">"
                        // a new chapter after earlier verses is marked with its chapter number
                        if (thisVerse == 1 && data.length >= 20) {
                            data += "<span style=\"font-size:75%%; font-weight:bold; color:#238554;\">" + thisChapter + ":" + thisVerse + "</span>&nbsp;&nbsp;" + scripture + "</p>\n"
                        } else
                            data += "<span style=\"font-size:75%%; font-weight:bold; color:#238554;\">" + thisVerse + "</span>&nbsp;&nbsp;" + scripture + "</p>\n"
                    } while (cursor.moveToNext())
                } else
                    data += "<span dir=\"ltr\"><red>Not available in the " + bible.name + " Bible.</red></span>"

                html = db.settings.footer + "<body style=\"font-family:'" + db.settings.bodyFont + "'; font-size:" + db.settings.bodySize + "px;" +
                        " text-align:" + (if (cursor.count > 0 && bible.locked) "right" else "left") +
                        "; color:" + db.settings.textColor + "; background-color:" + db.settings.backgroundColor
                html += if (cursor.count > 0 && bible.locked) ";\" dir=\"rtl\" id=\"body\">\n" else ";\" id=\"body\">\n"
                // The link carries the book number, not its name. The visible title keeps the
                // verse text as given, such as "1-5".
                html += "<h2><a href=\"verseid:" + book + "." + chapter + "." + startVerse + "\" style=\"color:#238554; text-decoration:underline;\">" + db.getBookTitle(book) + " " + chapter + ":" + verses + "</a>&nbsp;&nbsp;&nbsp;(" + bible.name + ")</h2>\n"
                html += toHtml(db, data, true, true, false, 8)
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

        fun getDevotional(db: BibleDatabase, month: Int, day: Int): String {
            val dev = db.settings.endVerse
            // The empty page is returned when there is no entry for the date or the read fails.
            var html = db.buildEmptyPage()
            try {
                val database = SQLiteDatabase.openDatabase(dev.path, null, SQLiteDatabase.OPEN_READONLY)
                val cursor = database.rawQuery("SELECT rowid,* FROM [Devotional] WHERE Month = " + month + " AND Day = " + day, null)
                if (cursor.moveToFirst()) {
                    // The current year is used. withMonth clamps the day first, so for example Jan
                    // 31 moved to February stays valid before the requested day is set. Feb 29 in
                    // a non-leap year throws DateTimeException, which the RuntimeException handler
                    // catches.
                    val today = LocalDate.now().withMonth(month).withDayOfMonth(day)
                    // settings.today changes only when an entry exists for the date.
                    db.settings.today = today
                    var data = "<h1>" + today.format(DateTimeFormatter.ofPattern("MMMM d")) + "</h1>"
                    data += cursor.getString(cursor.getColumnIndexOrThrow("Devotion"))
                    html = db.settings.footer + "<body style=\"font-family:'" + db.settings.bodyFont + "'; font-size:" + db.settings.bodySize + "px;" +
                            " text-align:left; color:" + db.settings.textColor + "; background-color:" + db.settings.backgroundColor + ";\" id=\"body\">\n"
                    html += toHtml(db, data, false, false, false, 12)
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
    }
}
