package app.bible

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

class BibleDatabase(val context: Context, val settings: AppSettings) {
    companion object {

        // A reference reads Book.Chapter.Verse, Book.Chapter.Verse.Verse or Book.Chapter.Verse.Chapter.Verse
        fun formatVerses(bible: BibleDatabase, dataStr: String, abbrev: Boolean, textual: Boolean, html: Boolean): String {
            val bibleInfo = bible.settings.startVerse
            val chunks: List<String> = dataStr.split(".")
            var verses = ""
            if (!(chunks.size < 3 || chunks.size > 5)) {
                val bookName = chunks[0]
                val book = bible.getBookNumber(bookName)
                // A chapter or verse that is not a number throws NumberFormatException here,
                // before the try below, so it reaches the caller instead of yielding an empty
                // string.
                val chapterFrom = chunks[1].toInt()
                var verseFrom = chunks[2].toInt()
                var chapterTo: Int
                var verseTo: Int
                // Four parts give a verse range inside one chapter, and five give a range into a
                // later chapter. With three parts the range is the single verse. For example,
                // "John.3.16.4.2" gives 3:16 to 4:2.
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
                val bookFullName = bible.getBookName2(book)
                try {
                    // Opened read-only on the path from settings for every call, and closed after
                    // the cursor is read.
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
                    // No matching rows leaves the result as an empty string.
                    val c: Cursor = mydatabase.rawQuery(query, null)
                    if (c.moveToFirst()) {
                        var head = ""
                        do {
                            val chapNum: Int = c.getInt(c.getColumnIndexOrThrow("Chapter"))
                            val verseNum: Int = c.getInt(c.getColumnIndexOrThrow("Verse"))
                            val verseText: String = c.getString(c.getColumnIndexOrThrow("Scripture"))
                            val textPlain: String = bible.stripHtmlTags(verseText)
                            // The first verse carries no number of its own, because the heading
                            // built below already names where the passage starts.
                            if (head.isEmpty()) {
                                head = if (html) {
                                    head + verseText
                                } else {
                                    head + textPlain
                                }
                            } else {
                                // Verse 1 after the first row means a new chapter has begun, so
                                // the marker gives chapter:verse rather than the verse alone.
                                head = if (verseNum == 1) {
                                    if (!html) {
                                        head + " [" + chapNum + ":" + verseNum + "] " + textPlain
                                    } else {
                                        StringBuilder(head)
                                                .append(" <span style=\"font-size:75%%; font-weight:bold; color:#238554;\">")
                                                .append(chapNum).append(':').append(verseNum).append("</span> ")
                                                .append(verseText).toString()
                                    }
                                } else {
                                    if (!html) {
                                        head + " [" + verseNum + "] " + textPlain
                                    } else {
                                        StringBuilder(head)
                                                .append(" <span style=\"font-size:75%%; font-weight:bold; color:#238554;\">")
                                                .append(verseNum).append("</span> ")
                                                .append(verseText).toString()
                                    }
                                }
                            }
                        } while (c.moveToNext());
                        // The heading is built only after the loop, so it is placed in front of
                        // the verse text that is already collected.
                        verses = if (html) {
                            "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%%; font-weight:bold; color:#238554;\">"
                        } else {
                            ""
                        }
                        // Examples: "John.3.16" gives "John 3:16", "John.3.16.18" gives "John
                        // 3:16-18", and "John.3.16.4.2" gives "John 3:16-4:2". When abbrev is true
                        // the book part stays exactly as the caller passed it.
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
                        // textual appends the translation name from settings after the reference.
                        if (textual) {
                            verses += if (html) {
                                "<span style=\"font-size:75%%; font-weight:bold;\"> (" + bibleInfo.name + ")</span>"
                            } else {
                                " (" + bibleInfo.name + ")"
                            }
                        }
                        verses += " "
                        // Plain output still ends with a "<br />" line break. HTML output passes
                        // the verse text through toHtml and closes the paragraph.
                        verses = if (!html) {
                            "$verses$head<br />"
                        } else {
                            verses + toHtml(bible, head, false, true, false, 10) + "</p>"
                        }
                    }
                    c.close()
                    mydatabase.close()
                } catch (e: SQLiteException) {
                    // Database and cursor errors are printed and swallowed. The caller then gets
                    // whatever the result held when the error was thrown.
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
            return verses
        }

        /**
         * This parses the same Book.Chapter.Verse forms as formatVerses, but it renders one
         * continuous quotation with no verse markers, followed by the reference in parentheses.
         */
        fun formatQuote(bible: BibleDatabase, dataStr: String, abbrev: Boolean, textual: Boolean, html: Boolean): String {
            val bibleInfo = bible.settings.startVerse
            // Fewer than three or more than five parts return an empty string without touching the
            // database.
            val chunks: List<String> = dataStr.split(".")
            var verses = ""
            if (!(chunks.size < 3 || chunks.size > 5)) {
                val bookName = chunks[0]
                val book = bible.getBookNumber(bookName)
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
                val bookFullName = bible.getBookName2(book)
                try {
                    val mydatabase: SQLiteDatabase = SQLiteDatabase.openDatabase(bibleInfo.path, null, SQLiteDatabase.OPEN_READONLY)
                    val query: String
                    // This uses the same row selection as formatVerses. Rows from several chapters
                    // are joined with UNION and put in rowid order, which also drops duplicate
                    // rows.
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
                    val c: Cursor = mydatabase.rawQuery(query, null)
                    if (c.moveToFirst()) {
                        var quote = ""
                        do {
                            val verseText: String = c.getString(c.getColumnIndexOrThrow("Scripture"))
                            val textPlain: String = bible.stripHtmlTags(verseText)
                            // The first verse is taken as it is, and each later verse follows
                            // after a single space.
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
                        } while (c.moveToNext());
                        // The curly quotes are written as HTML entities even when html is false.
                        verses = if (html) {
                            "<p style=\"margin:0; text-align:initial;\">&ldquo;" + toHtml(bible, quote, false, true, false, 10) + "&rdquo;"
                        } else {
                            "&ldquo;" + quote + "&rdquo;"
                        }
                        verses += if (html) {
                            " (<span style=\"font-size:75%%; font-weight:bold; color:#238554;\">"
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
                        // With textual set, the translation name follows the reference inside the
                        // same parentheses, for example "(John 3:16, Name)".
                        verses += if (textual) {
                            if (html) {
                                "<span style=\"font-size:75%%; font-weight:bold;\">, " + bibleInfo.name + "</span>"
                            } else {
                                ", " + bibleInfo.name
                            }
                        } else {
                            ""
                        }
                        // The closing parenthesis is added in both modes, so the parentheses
                        // opened above always balance.
                        verses += if (html) {
                            ")</p>"
                        } else {
                            ")<br />"
                        }
                    }
                    c.close()
                    mydatabase.close()
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                }
            }
            return verses
        }
    }

}
