package app.bible

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.model.FileHeader
import app.model.Layout
import app.util.ListUtils
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.util.regex.Pattern

class BibleDatabase(val context: Context, val settings: AppSettings) {

    fun extractBody(html: String): String {
        var result = html
        // If no "<body" tag is present, substringAfter returns the whole input.
        var start = result.substringAfter("<body")
        var tagEnd = start.indexOf('>')
        if (tagEnd != -1) {
            start = start.substring(tagEnd + 1)
        }
        val body = start.substringBefore("</body>")
        // An empty body keeps the original text instead of returning an empty string.
        if (body.isNotEmpty()) {
            result = body
        }
        return result
    }

    fun loadCommentary(id: Int): String {
        // This page is returned unchanged if the database cannot be opened or a column lookup
        // throws.
        var html = buildEmptyPage()
        try {
            val db = SQLiteDatabase.openDatabase(settings.currentVerse.path, null, 1) // 1 = SQLITE_OPEN_READONLY
            val query = "SELECT rowid,* FROM [VerseCommentary] WHERE rowid = $id"
            val cursor = db.rawQuery(query, null)
            // When there is no row for the id, the empty page is returned and
            // settings.fontSizeLevel is reset to 0. When the row exists, settings.fontSizeLevel
            // takes its rowid.
            if (cursor.moveToFirst()) {
                val pos = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"))
                settings.fontSizeLevel = pos
                val book = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                val chapterBegin = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterBegin"))
                val verseBegin = cursor.getInt(cursor.getColumnIndexOrThrow("VerseBegin"))
                val chapterEnd = cursor.getInt(cursor.getColumnIndexOrThrow("ChapterEnd"))
                val verseEnd = cursor.getInt(cursor.getColumnIndexOrThrow("VerseEnd"))

                // The header shows a range only where it differs. Chapters 3 to 4 give
                // "3:16&mdash;4:2", verses 16 to 18 in one chapter give "3:16-18", and a single
                // verse gives "3:16".
                val header = if (chapterBegin != chapterEnd) {
                    "<h1>" + getBookTitle(book) + " " + chapterBegin + ":" + verseBegin + "&mdash;" + chapterEnd + ":" + verseEnd + "</h1>"
                } else if (verseBegin != verseEnd) {
                    "<h1>" + getBookTitle(book) + " " + chapterBegin + ":" + verseBegin + "-" + verseEnd + "</h1>"
                } else {
                    "<h1>" + getBookTitle(book) + " " + chapterBegin + ":" + verseBegin + "</h1>"
                }

                val comment = cursor.getString(cursor.getColumnIndexOrThrow("Comments"))
                var combined = header + comment

                html = settings.footer
                html += "<body style=\"font-family:'" + settings.bodyFont + "'; font-size:" + settings.bodySize + "px; text-align:left; color:" + settings.textColor + "; background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
                html += toHtml(this, combined, false, false, false, 12)
                html += "\n</body></html>"
            } else {
                settings.fontSizeLevel = 0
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

    fun normalizeReference(reference: String): String {
        var reference = reference
        if (reference.isEmpty()) {
            return ""
        }
        // En and em dashes become hyphens so that ranges split on "-" below. Each run of two
        // spaces is replaced once per pass.
        reference = reference.replace("\u2013", "-").replace("\u2014", "-").replace("  ", " ").trim()
        if (reference.isEmpty()) {
            return ""
        }
        try {
            val refArray = reference.split(" ")
            // Book names of up to three words plus one chapter/verse token are accepted. Anything
            // longer is rejected.
            if (refArray.size > 4) {
                return ""
            }
            var book = ""
            var chapter = ""
            // A single token is either a whole book (the last character is not a digit) or a
            // chapter/verse with no book, such as "16" or "3:16", which is resolved against the
            // current book.
            if (refArray.size == 1) {
                val chP = Pattern.compile("[0-9]")
                val mC = chP.matcher(refArray[0].substring(refArray[0].length - 1))
                // A single word not ending in a digit names a whole book
                if (mC.replaceAll("").isNotEmpty()) {
                    // Dots are stripped so that abbreviations such as "Gen." match the same book
                    // number as "Gen".
                    book = refArray[0].replace(".", "")
                    val bookNumber = parseBookNumber(book)
                    val chapterCount = getChapterCount(bookNumber)
                    val lastVerse = getLastVerse(bookNumber, chapterCount, settings.startVerse)
                    // A one-chapter book drops the end chapter. With a last verse of 25 the range
                    // is "1:1-25", not "1:1-1:25".
                    chapter = if (chapterCount == 1) {
                        "1:1-$lastVerse"
                    } else {
                        "1:1-$chapterCount:$lastVerse"
                    }
                } else {
                    chapter = refArray[0]
                    book = ""
                }
            } else if (refArray.size == 4) {
                book = refArray[0] + " " + refArray[1] + " " + refArray[2]
                chapter = refArray[3]
            } else if (refArray.size == 3) {
                book = refArray[0] + " " + refArray[1]
                chapter = refArray[2]
            } else {
                var reference2 = refArray[0]
                chapter = refArray[1]
                val chP2 = Pattern.compile("[0-9]")
                val mC2 = chP2.matcher(chapter.substring(0, 1))
                // If the second word starts with a non-digit, both words form the book name and
                // the reference falls back to "1:1" with no range.
                if (mC2.replaceAll("").isNotEmpty()) {
                    book = refArray[0] + " " + refArray[1]
                    chapter = "1:1"
                } else {
                    book = reference2
                }
            }
            // Only the first two dash-separated parts are used. "1:1-21:25" becomes start "1:1"
            // and end "21:25", so a book-only reference such as "John" with 21 chapters whose last
            // verse is 25 comes out as "John 1:1-21:25".
            val cvArray = chapter.split("-")
            val chapterStart = cvArray[0]
            var chapterEnd = if (cvArray.size == 2) cvArray[1] else ""
            // Both ":" and "." separate chapter from verse, so "3.16" and "3:16" parse the same.
            val cArray = chapterStart.split(":", ".")
            val chapterNumber: Int
            val verseNumber: Int
            // With a book, "1 John 3" becomes chapter 3, verse 1 through the chapter's last verse,
            // for example "1 John 3:1-24". Without a book, "16" means verse 16 of the chapter held
            // in settings.dividerWidth.
            if (cArray.size == 1) {
                // A bare number is a whole chapter of the given book, else a verse of the current chapter
                if (book.isNotEmpty()) {
                    book = book.replace(".", "")
                    val bookNumber = parseBookNumber(book)
                    chapterNumber = cArray[0].toInt()
                    chapterEnd = getLastVerse(bookNumber, chapterNumber, settings.startVerse).toString()
                    verseNumber = 1
                } else {
                    book = getBookName(settings.pageMargin)
                    chapterNumber = settings.dividerWidth
                    verseNumber = cArray[0].toInt()
                }
            } else {
                if (book.isEmpty()) {
                    book = getBookName(settings.pageMargin)
                }
                chapterNumber = cArray[0].toInt()
                verseNumber = cArray[1].toInt()
            }
            val bookNumber = parseBookNumber(book.replace(".", ""))
            // An unrecognised book name yields an empty result rather than a partial reference.
            if (bookNumber == 0) {
                return ""
            }
            val bookName = getBookName(bookNumber)
            if (chapterEnd.isEmpty()) {
                return "$bookName $chapterNumber:$verseNumber"
            }
            // A two-part end gives a cross-chapter range such as "3:16-4:2". Otherwise only the
            // end's first part is used as the end verse.
            val endArray = chapterEnd.split(":", ".")
            if (endArray.size == 2) {
                return "$bookName $chapterNumber:$verseNumber-" + endArray[0] + ":" + endArray[1]
            }
            return "$bookName $chapterNumber:$verseNumber-" + endArray[0]
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return ""
        }
    }

    fun loadFullModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, 1) // READ_ONLY
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            // A module is registered only when its Details table has at least one row, and only
            // the first row is read.
            if (cursor.moveToFirst()) {
                val bible = FileHeader(file)
                val f = File(file)
                val d = Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val s = f.length()
                // getColumnIndexOrThrow throws on a missing column. That is caught below, so a
                // module lacking a required column is never added to recentNotes.
                bible.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                bible.readOnly = cursor.getInt(cursor.getColumnIndexOrThrow("Apocrypha")) != 0
                val i = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                val n = cursor.getInt(cursor.getColumnIndexOrThrow("NewTestament"))
                val o = cursor.getInt(cursor.getColumnIndexOrThrow("OldTestament"))
                bible.hidden = cursor.getInt(cursor.getColumnIndexOrThrow("Strongs")) != 0
                bible.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                // RightToLeft is read only when Details has exactly nine columns. Any other layout
                // leaves locked false.
                if (cursor.columnCount == 9) {
                    bible.locked = cursor.getInt(cursor.getColumnIndexOrThrow("RightToLeft")) != 0
                } else {
                    bible.locked = false
                }
                cursor.close()
                cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM [sqlite_master] WHERE tbl_name = 'Notes'", null)
                cursor.moveToFirst()
                settings.recentNotes.add(bible)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e3: RuntimeException) {
            e3.printStackTrace()
        }
    }

    fun loadBasicModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, 1) // READ_ONLY
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val bible = FileHeader(file)
                val f = File(file)
                val d = Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val s = f.length()
                bible.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val i = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                bible.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                // A Details table without the Abbreviation, Information or Title column throws
                // before this add, so the module is skipped.
                settings.translations.add(bible)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
    }

    fun loadDictionaryModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, 1) // READ_ONLY
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val bible = FileHeader(file)
                val f = File(file)
                val d = Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val s = f.length()
                bible.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val i = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                bible.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                settings.commentaries.add(bible)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
    }

    fun loadDevotionalModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, 1) // READ_ONLY
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val bible = FileHeader(file)
                val f = File(file)
                val d = Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val s = f.length()
                bible.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val i = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                bible.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                settings.sharedNotes.add(bible)
            }
            cursor.close()
            db.close()
        } catch (e1: SQLiteException) {
            e1.printStackTrace()
        } catch (e2: RuntimeException) {
            e2.printStackTrace()
        }
    }

    fun loadLexiconModule(file: String) {
        try {
            val db = SQLiteDatabase.openDatabase(file, null, 1) // READ_ONLY
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val bible = FileHeader(file)
                val f = File(file)
                val d = Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val s = f.length()
                bible.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val i = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                bible.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                settings.indexEntries.add(bible)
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
        try {
            val db = SQLiteDatabase.openDatabase(file, null, 1) // READ_ONLY
            var cursor = db.rawQuery("SELECT * FROM [Details]", null)
            if (cursor.moveToFirst()) {
                val bible = FileHeader(file)
                val f = File(file)
                val d = Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate()
                val s = f.length()
                bible.name = cursor.getString(cursor.getColumnIndexOrThrow("Abbreviation"))
                val i = cursor.getString(cursor.getColumnIndexOrThrow("Information"))
                bible.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
                // Graphics is read only when Details has exactly five columns. Otherwise temporary
                // keeps the value FileHeader gave it.
                if (cursor.columnCount == 5) {
                    bible.temporary = cursor.getInt(cursor.getColumnIndexOrThrow("Graphics")) != 0
                }
                settings.failedDownloads.add(bible)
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
        val entries = ArrayList<Layout>()
        try {
            val db = SQLiteDatabase.openDatabase("${context.filesDir.absolutePath}/pericope.dat", null, 1) // READ_ONLY
            var query = "SELECT * FROM [Headings] WHERE Book = $book ORDER BY Chapter,Verse"
            // A chapter of 0 selects every heading in the book, ordered by chapter and then verse.
            if (chapter != 0) {
                query = "SELECT * FROM [Headings] WHERE Book = $book AND Chapter = $chapter ORDER BY Verse"
            }
            val cursor = db.rawQuery(query, null)
            // Entries read before an exception stay in the returned list, so a failure can yield a
            // partial or empty list but never null.
            while (cursor.moveToNext()) {
                val entry = Layout()
                entry.width = cursor.getInt(cursor.getColumnIndexOrThrow("Book"))
                entry.height = cursor.getInt(cursor.getColumnIndexOrThrow("Chapter"))
                entry.depth = cursor.getInt(cursor.getColumnIndexOrThrow("Verse"))
                entry.caption = cursor.getString(cursor.getColumnIndexOrThrow("Title"))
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

    fun getBookName(book: Int): String {
        // Book numbers are 1-based indexes into settings.books. Out-of-range numbers give an empty
        // name.
        return if (book < 1 || book > settings.books.size) "" else settings.books[book - 1].name
    }

    fun getCategoryTitles(sort: Boolean): List<String> {
        val titles = ArrayList<String>()
        try {
            val db = SQLiteDatabase.openDatabase(settings.customDatabase.path, null, 1) // READ_ONLY
            // The query orders titles case-insensitively. When sort is set, ListUtils re-sorts
            // them using settings.locales.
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

        // Titles read before a failure are still sorted and returned.
        if (sort) {
            ListUtils.sort(titles, settings.locales)
        }
        return titles
    }

    companion object {
        @JvmField
        var instance: BibleDatabase? = null
    }
}
