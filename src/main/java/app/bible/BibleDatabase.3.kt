package app.bible

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

class BibleDatabase(val context: Context, val settings: AppSettings) {

    companion object {
        // key has the form book_chapter_verse_id
        fun buildNoteHtml(d: BibleDatabase, key: String): String {
            var bible = d.settings.getStartVerse()
            var html = d.buildEmptyPage()

            if(!key.isEmpty()) {
                val StrNum = key.split("_")
                // Anything other than exactly four parts gives the empty page. Since the key is
                // split on "_", the ID itself can't contain "_".
                if(StrNum.count() != 4)
                    return html

                // These conversions sit outside the try below, so a non-numeric book, chapter or
                // verse throws out of this method to the caller.
                val book: Int = StrNum[0].toInt()
                val chapter: Int = StrNum[1].toInt()
                val verse: Int = StrNum[2].toInt()
                val id: String = StrNum[3]

                var HTML: String = ""

                try {
                    val db0 = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                    // The ID is bound as a LIKE pattern, so "%" in it acts as a wildcard, and only
                    // the first matching row is shown.
                    val qry: String = "SELECT * FROM [Notes] WHERE Book = $book AND Chapter = $chapter AND Verse = $verse AND ID LIKE ?"

                    val cursor0: Cursor = db0.rawQuery(qry, arrayOf(id))
                    if (cursor0.moveToFirst()) {
                        HTML = cursor0.getString(cursor0.getColumnIndexOrThrow("Note"))
                        HTML = "<h2><not>$id</not>&nbsp;&nbsp;&nbsp;${d.buildBookName(book)} $chapter:$verse&nbsp;&nbsp;&nbsp;(${bible.name})</h2>${HTML}"
                    }
                    else
                        HTML = "<red>Not available in the ${bible.name} Bible.</red>"

                    html = d.settings.getHeader()
                    html += "<body style=\"font-family:'${d.settings.getBodyFont()}'; font-size:${d.settings.getBodySize()}px; text-align:left; color:${d.settings.getTextColor()}; background-color:${d.settings.getBackgroundColor()};\" id=\"body\">\n"
                    html += buildHtml(d, HTML, false,false,false,12)
                    html += "\n</body></html>"

                    cursor0.close()
                    db0.close()
                }
                catch (e: SQLiteException) { e.printStackTrace() }
                catch(ex: RuntimeException) { ex.printStackTrace() }
            }

            return html
        }

        fun buildCommentaryHtml(d: BibleDatabase, book: Int, chapter: Int): String {
            var bible = d.settings.getCurrentVerse()
            var html = d.buildEmptyPage()

            try {
                val db0 = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)
                // Three sets are joined: entries lying wholly in this chapter, entries starting
                // here and running into a later chapter, and entries ending here that began in an
                // earlier one. UNION drops rows matched twice, and rowid keeps the stored order.
                var qry = "SELECT rowid,* FROM [VerseCommentary] WHERE Book = $book AND ChapterBegin = $chapter AND ChapterEnd = $chapter "
                qry += "UNION SELECT rowid,* FROM [VerseCommentary] WHERE Book = $book AND ChapterBegin = $chapter AND ChapterBegin <> ChapterEnd "
                qry += "UNION SELECT rowid,* FROM [VerseCommentary] WHERE Book = $book AND ChapterEnd = $chapter AND ChapterBegin <> ChapterEnd "
                qry += "ORDER BY rowid"

                val cursor0: Cursor = db0.rawQuery(qry, null)

                if (cursor0.moveToFirst()) {
                    var HTML: String = ""
                    do {
                        val chapterBegin = cursor0.getInt(cursor0.getColumnIndexOrThrow("ChapterBegin"))
                        val verseBegin = cursor0.getInt(cursor0.getColumnIndexOrThrow("VerseBegin"))
                        val chapterEnd = cursor0.getInt(cursor0.getColumnIndexOrThrow("ChapterEnd"))
                        val verseEnd = cursor0.getInt(cursor0.getColumnIndexOrThrow("VerseEnd"))

                       // Headings come out as, for example, "3:16—4:2" across chapters, "3:16-18"
                       // within one chapter, or "3:16" for a single verse.
                       if(chapterBegin != chapterEnd)
                            HTML += "<h1>${d.buildBookName(book)} $chapterBegin:$verseBegin&mdash;$chapterEnd:$verseEnd</h1>"
                        else if(verseBegin != verseEnd)
                            HTML += "<h1>${d.buildBookName(book)} $chapterBegin:$verseBegin-$verseEnd</h1>"
                        else HTML += "<h1>${d.buildBookName(book)} $chapterBegin:$verseBegin</h1>"

                        HTML += cursor0.getString(cursor0.getColumnIndexOrThrow("Comments"))
                        HTML += "<hr />"
                    } while (cursor0.moveToNext())

                    // The page is only rebuilt when at least one row exists. Otherwise the empty
                    // page from the start is returned.
                    html = d.settings.getHeader()
                    html += "<body style=\"font-family:'${d.settings.getBodyFont()}'; font-size:${d.settings.getBodySize()}px; text-align:left; color:${d.settings.getTextColor()}; background-color:${d.settings.getBackgroundColor()};\" id=\"body\">\n"
                    html += buildHtml(d, HTML, false,false,false,12)
                    html += "\n</body></html>"
                }

                cursor0.close()
                db0.close()
            }
            catch (e: SQLiteException) { e.printStackTrace() }
            catch(ex: RuntimeException) { ex.printStackTrace() }
            return html
        }

        // ref has the form abbreviation.chapter.verse[.chapter2].verse2
        fun buildPassageHtml(d: BibleDatabase, ref: String, bold:Boolean, flag: Boolean, note:Boolean): String {
            val bible = d.settings.getStartVerse()
            val refs = ref.split(".")
            var html: String = ""

            val nCount = refs.count()
            // Three parts mean one verse ("Gen.1.1"), four a verse range in one chapter
            // ("Gen.1.1.5"), and five a range across chapters ("Gen.1.31.2.3"). Any other count
            // returns "", not an empty page.
            if(nCount !in 3..5)
                return html

            val bk = refs[0]
            val book = d.getBookNumber(bk)
            val chap1: Int = refs[1].toInt()
            val verse1: Int = refs[2].toInt()

            var chap2: Int = chap1
            var verse2: Int = verse1


            if(nCount == 4)
                verse2 = refs[3].toInt()
            else if(nCount == 5) {
                chap2 = refs[3].toInt()
                verse2 = refs[4].toInt()
            }

            val bkName = d.buildBookName(book)
            var HTML = ""


            // get passage
            try {
                val db0 = SQLiteDatabase.openDatabase(bible.path, null, SQLiteDatabase.OPEN_READONLY)

                var qry = ""
                // Across chapters, this takes the tail of the first chapter, the head of the last
                // and every chapter between them. Reading order then depends on rowid order.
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


                val cursor0: Cursor = db0.rawQuery(qry, null)

                if (cursor0.moveToFirst()) {
                    do {
                        val chapter = cursor0.getInt(cursor0.getColumnIndexOrThrow("Chapter"))
                        val verse = cursor0.getInt(cursor0.getColumnIndexOrThrow("Verse"))
                        val scripture = cursor0.getString(cursor0.getColumnIndexOrThrow("Scripture"))
                        val scriptureNotes = d.stripHtmlTags(scripture)

                        // A chapter number is added only when a new chapter begins after the first
                        // verse. The first verse shows just its number, because the heading
                        // already gives the chapter.
                        if (HTML.isNotEmpty() && verse == 1)
                            // With note set, the scripture keeps its markup inside a paragraph.
                            // Otherwise the tags are stripped and the lines are joined with <br
                            // />.
                            HTML += if(note) "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%%; font-weight:bold; color:#238554;\">$chapter:$verse</span> $scripture</p>" else "$chapter:$verse $scriptureNotes<br />"
                        else
                            HTML += if(note) "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%%; font-weight:bold; color:#238554;\">$verse</span> $scripture</p>" else "$verse $scriptureNotes<br />"
                    } while (cursor0.moveToNext())


                    // The heading is written only when rows were found, so an empty result returns
                    // "".
                    html += if(note) "<p style=\"margin:0; text-align:initial;\"><span style=\"font-size:75%%; font-weight:bold; color:#238554;\">" else ""
                    // When bold is set, the heading shows the abbreviation exactly as it was
                    // passed in, rather than the built book name.
                    html += if(bold) bk else bkName
                    html += " $chap1:$verse1"
                    if(chap1 != chap2)
                        html += "-$chap2:$verse2"
                    else if(verse1 != verse2)
                        html += "-$verse2"

                    html += if(note) "</span>" else ""
                    if(flag)
                        html += if(note) "<span style=\"font-size:75%%; font-weight:bold;\"> (${bible.name})</span>" else " (${bible.name})"

                    html += if(note) "</p>" else "<br />"
                    html += buildHtml(d, HTML, false, true, false,10)
                }

                cursor0.close()
                db0.close()
            }
            catch (e: SQLiteException) { e.printStackTrace() }
            catch(ex: RuntimeException) { ex.printStackTrace() }
            return html
        }
    }
}
