package app.bible

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.model.FileHeader

class BibleDatabase(
    val context: Context,
    val settings: AppSettings,
) {

    // Companion helpers that build HTML for verse ranges, passages, commentary and whole chapters
    // from the Bible module databases.
    companion object {
        var instance: BibleDatabase? = null

        fun loadVerseRange(
            context: BibleDatabase,
            verseReference: String,
            isVerse: Boolean,
            isTranslation: Boolean,
            isPopup: Boolean,
        ): String {
            // The Bible module file is taken from settings.startVerse. Its name is also what gets
            // shown for translations.
            val fileHeader: FileHeader = context.settings.startVerse
            // "Book.Chapter.Verse", optionally followed by ".EndVerse" or ".EndChapter.EndVerse"
            val parts: List<String> = verseReference.split(".")
            var verseHtml = ""

            // A reference with fewer than 3 or more than 5 dot-separated parts yields an empty
            // string without touching the database.
            if (parts.size < 3 || parts.size > 5) {
                return verseHtml
            }
            val bookNumber = context.getBookNumber(parts[0])
            // The number parses sit outside the try, so a non-numeric part throws
            // NumberFormatException to the caller instead of returning an empty string.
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
            val bookName: String = context.getBookName2(bookNumber)
            try {
                val openDatabase =
                    SQLiteDatabase.openDatabase(fileHeader.path, null, 1)
                val sb = StringBuilder()
                if (chapterNumber != chapterNumber2) {
                    // A range that crosses chapters is the union of three sets: the tail of the
                    // first chapter from verseNumber, the head of the last chapter up to endVerse,
                    // and every whole chapter strictly between them. For example, 3.16 to 5.2
                    // reads chapter 3 from verse 16, chapter 5 up to verse 2, and all of chapter
                    // 4. Sorting by rowid relies on rowid following reading order, since Verse
                    // alone would interleave chapters.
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
                val rawQuery = openDatabase.rawQuery(sb.toString(), null as Array<String?>?)
                // When no rows match, verseHtml stays empty and the caller receives an empty
                // string.
                if (rawQuery.moveToFirst()) {
                    var passageHtml = ""
                    while (true) {
                        val chapter = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("Chapter"))
                        val verse = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("Verse"))
                        val string =
                            rawQuery.getString(rawQuery.getColumnIndexOrThrow("Scripture"))
                        val readerView: String = context.stripHtmlTags(string)
                        if (passageHtml.length == 0) {
                            // Popup output keeps the Scripture markup, while the reader output
                            // uses the tag-stripped text with bracketed verse numbers.
                            passageHtml = if (isPopup) {
                                "$passageHtml<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%%; font-weight:bold; color:#238554;\">" +
                                        "$verse</span> $string"
                            } else {
                                "$passageHtml[$verse] $readerView"
                            }
                        } else if (verse == 1) {
                            passageHtml = if (isPopup) {
                                "$passageHtml <span style=\"font-size:75%%; font-weight:bold; color:#238554;\">" +
                                        "$chapter:$verse</span> $string"
                            } else {
                                "$passageHtml [$chapter:$verse] $readerView"
                            }
                        } else {
                            passageHtml = if (isPopup) {
                                "$passageHtml <span style=\"font-size:75%%; font-weight:bold; color:#238554;\">" +
                                        "$verse</span> $string"
                            } else {
                                "$passageHtml [$verse] $readerView"
                            }
                        }
                        if (!rawQuery.moveToNext()) break
                    }
                    val label = (if (isPopup) "<p style=\"margin:0; text-align:initial;\">" +
                            "<span style=\"font-size:75%%; font-weight:bold; color:#238554;\">" else "") +
                            (if (isVerse) parts[0] else bookName) + " $chapterNumber" +
                            ":$verseNumber"
                    // The label reads 3:16-4:2 when the range crosses chapters, 3:16-18 for
                    // several verses in one chapter, and 3:16 for a single verse.
                    val rangeLabel =
                        if (chapterNumber != chapterNumber2) {
                            "$label-$chapterNumber2:$endVerse"
                        } else if (verseNumber != endVerse) {
                            "$label-$endVerse"
                        } else {
                            label
                        }
                    val labelClose = if (isPopup) "$rangeLabel</span>" else rangeLabel
                    verseHtml = if (isTranslation) {
                        if (isPopup) "$labelClose<span style=\"font-size:75%%; font-weight:bold;\"> " +
                                "(${fileHeader.name})</span>" else "$labelClose (${fileHeader.name})"
                    } else {
                        labelClose
                    }
                    // In a popup, the opening paragraph tag comes from the label, and the passage
                    // is passed through toHtml before the paragraph is closed.
                    if (isPopup) {
                        verseHtml += "<br />"
                        verseHtml = "$verseHtml${toHtml(
                            context,
                            passageHtml,
                            false,
                            true,
                            false,
                            10
                        )}</p>"
                    } else {
                        verseHtml = "$verseHtml<br />$passageHtml<br />"
                    }
                }
                rawQuery.close()
                openDatabase.close()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return verseHtml
        }


        fun loadPassageText(
            context: BibleDatabase,
            verseText: String,
            isPopup: Boolean,
            ): String {
            val fileHeader: FileHeader = context.settings.startVerse
            // "Book.Chapter.Verse", optionally followed by ".EndVerse" or ".EndChapter.EndVerse"
            val parts: List<String> = verseText.split(".")
            var passageHtml = ""
            if (parts.size < 3 || parts.size > 5) {
                return passageHtml
            }
            val bookNumber = context.getBookNumber(parts[0])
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
                val openDatabase =
                    SQLiteDatabase.openDatabase(fileHeader.path, null, 1)
                val rawQuery = openDatabase.rawQuery(
                    if (chapterNumber != chapterNumber2) {
                        "SELECT rowid,* FROM [Bible] WHERE Book = $bookNumber AND Chapter = " +
                        "$chapterNumber AND Verse >= $verseNumber UNION SELECT rowid,* FROM [Bible] WHERE " +
                        "Book = $bookNumber AND Chapter = $chapterNumber2 AND Verse <= $endVerse " +
                        "UNION SELECT rowid,* FROM [Bible] WHERE Book = $bookNumber AND Chapter > $chapterNumber" +
                        " AND Chapter < $chapterNumber2 ORDER BY rowid"
                    } else {
                        "SELECT * FROM [Bible] WHERE Book = $bookNumber AND Chapter = $chapterNumber " +
                        "AND Verse >= $verseNumber AND Verse <= $endVerse ORDER BY Verse"
                    }, null as Array<String?>?
                )
                if (rawQuery.moveToFirst()) {
                    var passageRaw = ""
                    while (true) {
                        val string =
                            rawQuery.getString(rawQuery.getColumnIndexOrThrow("Scripture"))
                        val readerView: String = context.stripHtmlTags(string)
                        if (passageRaw.length == 0) {
                            // Verses are joined with single spaces and carry no numbers or labels,
                            // unlike loadVerseRange.
                            passageRaw = if (isPopup) "$passageRaw$string" else "$passageRaw$readerView"
                        } else {
                            passageRaw = if (isPopup) "$passageRaw $string" else "$passageRaw $readerView"
                        }
                        if (!rawQuery.moveToNext()) break
                    }
                    if (isPopup) {
                        passageHtml = "<p style=\"margin:0; text-align:initial;\">"
                        passageHtml = "$passageHtml${toHtml(
                            context,
                            passageRaw,
                            false,
                            true,
                            false,
                            10
                        )}</p>"
                    } else {
                        passageHtml = "$passageRaw<br />"
                    }
                }
                rawQuery.close()
                openDatabase.close()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return passageHtml
        }

        fun getVerseCount(context: BibleDatabase, book: Int, chapter: Int): Int {
            // The verse count comes from the module currently held in settings.startVerse.
            return context.getLastVerse(book, chapter, context.settings.startVerse)
        }

        fun highlightStyles(context: BibleDatabase): String {
            // pageMargin and dividerWidth serve as the current book and chapter, the same way
            // loadChapter uses them.
            val book = context.settings.pageMargin
            val chapter = context.settings.dividerWidth
            return context.getHighlightStyles(book, chapter, chapter)
        }

        fun loadCommentary(context: BibleDatabase): String {
            val book = context.settings.pageMargin
            val verseReference: FileHeader = context.settings.currentVerse
            // When there is no commentary row or the query fails, the page from buildEmptyPage is
            // returned unchanged.
            var verseHtml: String = context.buildEmptyPage()
            try {
                val openDatabase =
                    SQLiteDatabase.openDatabase(verseReference.path, null, 1)
                val rawQuery: Cursor = openDatabase.rawQuery(
                    "SELECT rowid,* FROM [BookCommentary] WHERE Book = " + book + " LIMIT 1",
                    null as Array<String?>?
                )
                if (rawQuery.moveToFirst()) {
                    // fontSizeLevel receives the rowid of the matched commentary row, or 0 when
                    // the book has none.
                    context.settings.fontSizeLevel =
                        rawQuery.getInt(rawQuery.getColumnIndexOrThrow("rowid"))
                    val bookName: String = context.getBookName2(book)
                    val commentHtml = "<h1>$bookName</h1>" + rawQuery.getString(
                        rawQuery.getColumnIndexOrThrow(
                            "Comments"
                        )
                    )
                    verseHtml =
                        "${context.settings.footer}<body style=\"font-family:'${context.settings.bodyFont}'; " +
                                "font-size:${context.settings.bodySize}px; text-align:left; " +
                                "color:${context.settings.textColor}; " +
                                "background-color:${context.settings.backgroundColor};\" id=\"body\">\n"
                    verseHtml += toHtml(
                        context,
                        commentHtml,
                        false,
                        false,
                        false,
                        12
                    )
                    verseHtml += "\n</body></html>"
                } else {
                    context.settings.fontSizeLevel = 0
                }
                rawQuery.close()
                openDatabase.close()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return verseHtml
        }

        fun loadChapter(context: BibleDatabase): String {
            val book = context.settings.pageMargin
            val chapter = context.settings.dividerWidth
            val verseReference: FileHeader = context.settings.startVerse
            var verseHtml: String = context.buildEmptyPage()
            val headings = context.getHeadings(book, chapter)
            try {
                val openDatabase =
                    SQLiteDatabase.openDatabase(verseReference.path, null, 1)
                val rawQuery: Cursor = openDatabase.rawQuery(
                    "SELECT * FROM [Bible] WHERE Book = $book AND Chapter = $chapter ORDER BY Verse",
                    null as Array<String?>?
                )
                if (rawQuery.moveToFirst()) {
                    val bookName: String = context.getBookName(book)
                    var bodyHtml = ""
                    while (true) {
                        val verse = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("Verse"))
                        val scripture =
                            rawQuery.getString(rawQuery.getColumnIndexOrThrow("Scripture"))
                        // Section headings are inserted only when keepScreenOn is set. A heading
                        // is placed before the verse whose number equals its depth, and only the
                        // first matching heading is used.
                        if (context.settings.keepScreenOn) {
                            headings.firstOrNull { verse == it.depth }
                                ?.let { bodyHtml += "<h2>${it.caption}</h2>\n" }
                        }
                        // The hidden flag of the module switches the paragraph class from bible to
                        // strong. Each verse gets an element id of book_chapter_verse and a
                        // verseid: link that selectVerse handles.
                        bodyHtml = if (verseReference.hidden)
                            "$bodyHtml<p class=\"strong\" id=\"${book}_${chapter}_$verse\">" +
                                    "<a href=\"verseid:$book.$chapter.$verse\" " +
                                    "id=\"$book.$chapter.$verse\" onclick=\"selectVerse(this);\">" +
                                    "<span class=\"verse\">$bookName $chapter:$verse</span>&nbsp;</a>"
                        else
                            "$bodyHtml<p class=\"bible\" id=\"${book}_${chapter}_$verse\">" +
                                    "<a href=\"verseid:$book.$chapter.$verse\" " +
                                    "id=\"$book.$chapter.$verse\" onclick=\"selectVerse(this);\">" +
                                    "<span class=\"verse\">$bookName $chapter:$verse</span>&nbsp;</a>"
                        // Note and tag markers are links whose schemes, note: and tag:, carry the
                        // same book.chapter.verse key as the verse link.
                        if (context.hasNote(book, chapter, verse)) {
                            bodyHtml += "<a href=\"note:$book.$chapter.$verse\">&nbsp;\ud83d\udcdd&nbsp;</a>"
                        }
                        if (context.hasTag(book, chapter, verse)) {
                            bodyHtml += "<a href=\"tag:$book.$chapter.$verse\">&nbsp;\ud83c\udff7&nbsp;</a>"
                        }
                        // The highlight_book_chapter_verse class on each verse is what the
                        // generated highlight styles target.
                        bodyHtml =
                            "$bodyHtml&nbsp;<span class=\"highlight_${book}_${chapter}_$verse\">$scripture</span></p>\n"
                        if (!rawQuery.moveToNext()) break
                    }
                    // A locked module is laid out right-to-left with right-aligned text.
                    verseHtml = if (verseReference.locked)
                        "${context.settings.footer}<body style=\"font-family:'${context.settings.bodyFont}'; " +
                                "font-size:${context.settings.bodySize}px; text-align:right; " +
                                "color:${context.settings.textColor}; " +
                                "background-color:${context.settings.backgroundColor};\" " +
                                "dir=\"rtl\" id=\"body\">\n"
                    else
                        "${context.settings.footer}<body style=\"font-family:'${context.settings.bodyFont}'; " +
                                "font-size:${context.settings.bodySize}px; text-align:left; " +
                                "color:${context.settings.textColor}; " +
                                "background-color:${context.settings.backgroundColor};\" " +
                                "id=\"body\">\n"
                    verseHtml += toHtml(context, bodyHtml, false, false, false, 14)
                    verseHtml += "\n</body></html>"
                    val highlightStyles: String = highlightStyles(context)
                    if (highlightStyles.isNotEmpty()) {
                        // The styles replace a literal, case-sensitive placeholder comment. If the
                        // page prefix from settings.footer lacks that exact text, no styles are
                        // applied.
                        verseHtml =
                            verseHtml.replace("/* highlight styles */", highlightStyles, false)
                    }
                } else {
                    // An empty chapter in this module gets a message page instead of a blank one,
                    // forced left-to-right even inside RTL text.
                    val msg = "<h1><span dir=\"ltr\">" +
                            "<red>Not available in the ${verseReference.name} Bible.</red>" +
                            "</span></h1>"
                    verseHtml =
                        "${context.settings.footer}<body style=\"font-family:'${context.settings.bodyFont}'; " +
                                "font-size:${context.settings.bodySize}px; text-align:left; " +
                                "color:${context.settings.textColor}; " +
                                "background-color:${context.settings.backgroundColor};\" " +
                                "id=\"body\">\n"
                    verseHtml += toHtml(context, msg, false, false, false, 14)
                    verseHtml += "\n</body></html>"
                }
                rawQuery.close()
                openDatabase.close()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            return verseHtml
        }
    }
}
