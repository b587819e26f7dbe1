package app.bible

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import enums.BibleModes
import app.model.RecordDraft
import net.fennelia.fennelia.R

class BibleDatabase(val context: Context, val settings: AppSettings) {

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
        var terms = terms
        // Doubled spaces are collapsed before trimming, so that the split below gives words rather
        // than empty entries, and leading or trailing spaces add no empty word.
        terms = terms.replace("  ", " ").trim()

        // Blank input returns an empty message before the database is opened and before the
        // favorites list is cleared.
        if (terms.isEmpty()) return ""

        // Each word gets its own SQL condition and its own regex count below. Search mode 2
        // instead matches the whole trimmed phrase.
        val words = terms.split(" ").toTypedArray()

        // Results are written into settings.favorites, which is emptied first. Its earlier
        // contents are replaced even if no row matches or a query fails.
        val records = settings.favorites
        records.clear()
        var rows = 0
        var matches = 0
        var cur: Cursor
        try {
            var searchstring: String
            settings.currentVerse
                    .filePath
                    .let {
                        // Opened read-only because this method only runs SELECT queries.
                        SQLiteDatabase.openDatabase(it, null, SQLiteDatabase.OPEN_READONLY)
                    }
                    .let {
                        // range of books covered by the chosen scope
                        var bk: Int
                        var bkEnd: Int
                        val scopeIndex = BibleModes.ordinal(scope)
                        // The scope ordinal picks an inclusive Book range. 3 is the single given
                        // book, 2 is 40..66, 1 is 1..39 and 0 is 1..78. Any other value gives
                        // 0..0, so only rows with Book 0 can match.
                        if (scopeIndex == 3) {
                            bk = book
                            bkEnd = book
                        } else if (scopeIndex == 2) {
                            bk = 40
                            bkEnd = 66
                        } else if (scopeIndex == 1) {
                            bk = 1
                            bkEnd = 39
                        } else if (scopeIndex == 0) {
                            bk = 1
                            bkEnd = 78
                        } else {
                            bk = 0
                            bkEnd = 0
                        }
                        // The SQL condition is only a coarse substring filter on Comments. Match
                        // counts, whole-word matching and the final match decision come from the
                        // regex checks on each returned row. In SQLite, GLOB is case-sensitive and
                        // LIKE ignores ASCII case, which is why casesensitive picks between them.
                        searchstring =
                                "SELECT rowid,* FROM [BookCommentary] WHERE ((Book BETWEEN $bk AND $bkEnd) AND ("
                        for (i in words.indices) {
                            // places against sql injection attack
                            val word = words[i].replace("'", "''")
                            searchstring +=
                                    if (i == 0) {
                                        if (casesensitive)
                                                "(Comments GLOB '*" + word + "*')"
                                        else "(Comments LIKE '%%" + word + "%%')"
                                    } else if (casesensitive) {
                                        // When type is 2, later words are ORed, so a row with any
                                        // word passes. Otherwise every word must appear in the
                                        // row.
                                        if (type == 2)
                                                " OR (Comments GLOB '*" + word + "*')"
                                        else " AND (Comments GLOB '*" + word + "*')"
                                    } else {
                                        if (type == 2)
                                                " OR (Comments LIKE '%%" + word + "%%')"
                                        else " AND (Comments LIKE '%%" + word + "%%')"
                                    }
                        }
                        // Closes the two parentheses opened after WHERE, around the book range and
                        // the word conditions.
                        searchstring += ")) ORDER BY Book"

                        // No bind arguments are passed because the book range and the words are
                        // already written into the SQL text.
                        cur = it.rawQuery(searchstring, null)

                        // moveToFirst returns false on an empty result, which skips the loop.
                        if (cur.moveToFirst()) {
                            do {
                                val rowid = cur.getInt(cur.getColumnIndexOrThrow("rowid"))
                                val book = cur.getInt(cur.getColumnIndexOrThrow("Book"))
                                val commentary = cur.getString(cur.getColumnIndexOrThrow("Comments"))

                                val comment = commentary

                                var matched = false
                                // search
                                var found = 0
                                val searchMode = BibleModes.ordinal(type)
                                // Mode 0 needs every word to occur at least once. found is the sum
                                // of the counts, so for words "a b" with counts 2 and 3, found is
                                // 5. If any word counts 0, found resets to 0 and the row is not
                                // added.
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
                                    // Mode 2 matches the whole phrase against the text with HTML
                                    // tags stripped. Modes 0 and 1 count matches in the raw text,
                                    // markup included.
                                    val uncommentary = stripHtmlTags(commentary)
                                    found =
                                            wordRegex(terms, casesensitive, wholeword)
                                                    .findAll(uncommentary)
                                                    .count()
                                    if (found > 0) matched = true
                                }

                                if (matched) {
                                    val record = RecordDraft()
                                    record.fileInfo = settings.currentVerse
                                    record.path = getBookName2(book)
                                    // Chooses the singular string for exactly one match and the
                                    // plural string for any other count.
                                    if (found == 1)
                                            record.summary =
                                                    context.getString(R.string._MATCH, found)
                                    else
                                            record.summary =
                                                    context.getString(R.string._MATCHES, found)
                                    val values = ContentValues()
                                    // The argument 1, 2 or 3 differs for each of the three tables.
                                    // A record therefore carries which table its rowid belongs to.
                                    values.put("mode", androidx.activity.b_2.b(1))
                                    values.put("rowid", rowid)
                                    values.put("matches", found)
                                    record.values = values
                                    records.add(record)
                                    // rows counts the records added, and matches adds up their
                                    // found values, for the summary line at the end.
                                    ++rows
                                    matches += found
                                }
                            } while (cur.moveToNext())
                        }
                        // Each cursor is closed before cur is reassigned to the next table's
                        // query.
                        cur.close()

                        // Chapter commentary uses the same book range and word conditions. Results
                        // are ordered by book, then chapter.
                        searchstring =
                                "SELECT rowid,* FROM [ChapterCommentary] WHERE ((Book BETWEEN $bk AND $bkEnd) AND ("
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
                                    record.fileInfo = settings.currentVerse
                                    record.path = getBookName2(book)
                                    // A chapter record's path is the book name followed by the
                                    // chapter, with no verse.
                                    record.path = "${record.path} $chapter"
                                    if (found == 1)
                                            record.summary =
                                                    context.getString(R.string._MATCH, found)
                                    else
                                            record.summary =
                                                    context.getString(R.string._MATCHES, found)
                                    val values = ContentValues()
                                    values.put("mode", androidx.activity.b_2.b(2))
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

                        // Verse commentary uses the same conditions. Results are ordered by book,
                        // then the first chapter and verse of each entry.
                        searchstring =
                                "SELECT rowid,* FROM [VerseCommentary] WHERE ((Book BETWEEN $bk AND $bkEnd) AND ("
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
                                    record.fileInfo = settings.currentVerse
                                    record.path = getBookName2(book)
                                    // The path shows the verse range in its shortest form.
                                    // Chapters 3:16 to 4:2 give "3:16-4:2", verses 16 to 18 in
                                    // chapter 3 give "3:16-18", and a single verse gives "3:16".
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
                                    values.put("mode", androidx.activity.b_2.b(3))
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

                        // Closed only after all three tables have been read.
                        it.close()
                    }
        } catch (ex: SQLiteException) {
            ex.printStackTrace()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        }

        // The summary reports the record count and the total match count. For example, two records
        // with 1 and 4 matches give rows 2 and matches 5.
        return context.getString(R.string._COMMENTS_FOUND_MATCHES, rows, matches)
    }
}
