package app.bible

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.model.FileHeader

// Builds the harmony section HTML, commentary pages, and the verse and highlight markup for passages,
// and looks up books by abbreviation.
class BibleDatabase(val context: Context, settings: AppSettings)
{
	val settings: AppSettings

	// A reference is "Book chapter:verse", "Book chapter:verse-verse" or "Book chapter:verse-chapter:verse";
	// anything after a comma is resolved recursively against the same book.
	fun buildVersesHtml(reference: String): String
	{
		var output = ""

		// Parsing sits outside the try below, so a malformed reference throws a number format or
		// index exception to the caller.
		val references = reference.split(",")
		val remaining = if (references.size > 1) references[1] else ""

		var markups = references[0].split(" ")
		val book = markups[0]
		val bookNumber = getBookNumber(book)

		// The part after the space splits on ':' into two or three pieces. For "John 3:16-4:2" the
		// pieces are "3", "16-4", "2", so endVerse is 2. For "John 3:16-18" only two pieces come
		// back and endVerse stays 0.
		markups = markups[1].split(":")
		val startChapter = markups[0].toInt()
		var endVerse = if (markups.size == 3) markups[2].toInt() else 0

		markups = markups[1].split("-")
		val startVerse: Int
		var endChapter: Int

		// A '-' in the verse part means a range. "16-4" reads as verse 16 to chapter 4 when a
		// third ':' piece exists. Otherwise the number after '-' is the end verse in the same
		// chapter: "16-18" gives endVerse 18 and endChapter 3.
		if (markups.size > 1)
		{
			startVerse = markups[0].toInt()
			endChapter = markups[1].toInt()
			if (endVerse <= 0)
			{
				endVerse = endChapter
				endChapter = startChapter
			}
		}
		else
		{
			startVerse = markups[0].toInt()
			endVerse = startVerse
			endChapter = startChapter
		}

		try
		{
			val bible = SQLiteDatabase.openDatabase(settings.startVerse.path, null,
												   SQLiteDatabase.OPEN_READONLY)

			var query: String
			// A cross-chapter range is the tail of the start chapter, the head of the end chapter,
			// and every whole chapter between them. The final ORDER BY sorts the whole UNION by
			// rowid, so verses come out in stored row order.
			if (startChapter != endChapter)
			{
				query = "SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + startChapter + " " +
						"AND Verse >= " + startVerse + " " +
						"UNION " +
						"SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + endChapter + " " +
						"AND Verse <= " + endVerse + " " +
						"UNION " +
						"SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter > " + startChapter + " " +
						"AND Chapter < " + endChapter + " " +
						"ORDER BY rowid"
			}
			else
			{
				query = "SELECT * FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + startChapter + " " +
						"AND Verse >= " + startVerse + " " +
						"AND Verse <= " + endVerse + " " +
						"ORDER BY Verse"
			}

			val scripture = bible.rawQuery(query, null)

			while (scripture.moveToNext())
			{
				val chapter = scripture.getInt(scripture.getColumnIndexOrThrow("Chapter"))
				val verse = scripture.getInt(scripture.getColumnIndexOrThrow("Verse"))
				val verseText = scripture
					.getString(scripture.getColumnIndexOrThrow("Scripture"))

				if (settings.startVerse.hidden)
				{
					// The paragraph id and the highlight class use '_' separators, and the verse
					// link uses '.'. The highlight class must match the selector built in
					// buildHighlightCss.
					output += "<p class=\"strong\" id=\"" + bookNumber + "_" + chapter + "_" + verse + "\">"
				}
				else
				{
					output += "<p class=\"bible\" id=\"" + bookNumber + "_" + chapter + "_" + verse + "\">"
				}

				// The first verse of a chapter shows "chapter:verse" so the reader can see where a
				// new chapter starts inside a range.
				if (verse == 1)
				{
					output += "<a href=\"verseid:" + bookNumber + "." + chapter + "." + verse + "\" " +
							  "id=\"" + bookNumber + "." + chapter + "." + verse + "\" " +
							  "onclick=\"selectVerse(this);\"><span class=\"verse\">" + chapter + ":" + verse +
							  "</span>&nbsp;</a>"
				}

				else
				{
					output += "<a href=\"verseid:" + bookNumber + "." + chapter + "." + verse + "\" " +
							  "id=\"" + bookNumber + "." + chapter + "." + verse + "\" " +
							  "onclick=\"selectVerse(this);\"><span class=\"verse\">" + verse + "</span>&nbsp;</a>"
				}

				if (hasNote(bookNumber, chapter, verse))
				{
					output += "<a href=\"note:" + bookNumber + "." + chapter + "." + verse + "\">&nbsp;📝&nbsp;</a>"
				}

				if (hasTag(bookNumber, chapter, verse))
				{
					output += "<a href=\"tag:" + bookNumber + "." + chapter + "." + verse + "\">&nbsp;🏷&nbsp;</a>"
				}

				output += "&nbsp;" +
						  "<span class=\"highlight_" + bookNumber + "_" + chapter + "_" + verse + "\">" +
						  verseText +
						  "</span>" +
						  "</p>\n"
			}

			// This check runs per call, so each comma-separated piece of a reference gets its own
			// "not available" notice when it has no rows.
			if (output.length == 0)
			{
				output += "<span dir=\"ltr\"><red>Not available in the " + settings.startVerse.name + " Bible.</red></span>"
			}

			scripture.close()
			bible.close()
		}
		catch (sqle: SQLiteException)
		{
			sqle.printStackTrace()
		}
		catch (e: RuntimeException)
		{
			e.printStackTrace()
		}

		// If the remainder has a ':', it carries its own chapter. Otherwise it is read as verses
		// in the chapter where this piece ended. For example, "John 3:16,18" recurses on "John
		// 3:18".
		if (remaining.length > 0)
		{
			var verseRef = book

			if (remaining.split(":").size > 1)
			{
				verseRef += " "
			}
			else
			{
				verseRef += " " + endChapter + ":"
			}

			output += buildVersesHtml(verseRef+remaining)
		}

		return output
	}

	// Accepts the same reference forms as buildVersesHtml.
	fun buildHighlightCss(reference: String): String
	{
		var output = ""

		val references = reference.split(",")
		val remaining = if (references.size > 1) references[1] else ""

		var markups = references[0].split(" ")
		val book = markups[0]
		val bookNumber = getBookNumber(book)

		markups = markups[1].split(":")
		val startChapter = markups[0].toInt()
		var endVerse = if (markups.size == 3) markups[2].toInt() else 0

		markups = markups[1].split("-")
		val startVerse: Int
		var endChapter: Int

		if (markups.size > 1)
		{
			startVerse = markups[0].toInt()
			endChapter = markups[1].toInt()
			if (endVerse <= 0)
			{
				endVerse = endChapter
				endChapter = startChapter
			}
		}
		else
		{
			startVerse = markups[0].toInt()
			endVerse = startVerse
			endChapter = startChapter
		}

		try
		{
			val bible = SQLiteDatabase.openDatabase(settings.markupDatabase.getPath(), null,
												   SQLiteDatabase.OPEN_READONLY)

			var query: String
			if (startChapter != endChapter)
			{
				query = "SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + startChapter + " " +
						"AND Verse >= " + startVerse + " " +
						"UNION " +
						"SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + endChapter + " " +
						"AND Verse <= " + endVerse + " " +
						"UNION " +
						"SELECT rowid,* FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter > " + startChapter + " " +
						"AND Chapter < " + endChapter + " " +
						"ORDER BY rowid"
			}
			else
			{
				query = "SELECT * FROM [Bible] " +
						"WHERE Book = " + bookNumber + " " +
						"AND Chapter = " + startChapter + " " +
						"AND Verse >= " + startVerse + " " +
						"AND Verse <= " + endVerse + " " +
						"ORDER BY Verse"
			}

			val scripture = bible.rawQuery(query, null)

			while (scripture.moveToNext())
			{
				val chapter = scripture.getInt(scripture.getColumnIndexOrThrow("Chapter"))
				val verse = scripture.getInt(scripture.getColumnIndexOrThrow("Verse"))
				var markup = scripture.getString(scripture.getColumnIndexOrThrow("Markup"))

				// The lowlight theme maps each known light highlight colour to a darker one.
				// Colours not listed pass through unchanged.
				if (settings.theme.contentEquals("lowlight"))
				{
					when (markup)
					{
						"#99CCFF" -> markup = "#003366"
						"#99FFCC" -> markup = "#006633"
						"#99FFFF" -> markup = "#006666"
						"#CC99FF" -> markup = "#330066"
						"#CCCCCC" -> markup = "#333333"
						"#CCFF99" -> markup = "#336600"
						"#FF9999" -> markup = "#660000"
						"#FF99FF" -> markup = "#660066"
						"#FFCC99" -> markup = "#663300"
						"#FFFF99" -> markup = "#666600"
					}
				}

				// CSS ignores the "<!--" and "-->" tokens, so these rules still apply once they
				// are put into the page's style placeholder.
				output = output +
						 "<!-- .highlight_" + bookNumber + "_" + chapter + "_" + verse + " {background-color:" + markup + ";}-->\n"
			}

			scripture.close()
			bible.close()
		}
		catch (sqle: SQLiteException)
		{
			sqle.printStackTrace()
		}
		catch (e: RuntimeException)
		{
			e.printStackTrace()
		}

		if (remaining.length > 0)
		{
			var verseRef = book

			if (remaining.split(":").size > 1)
			{
				verseRef += " "
			}
			else
			{
				verseRef += " " + endChapter + ":"
			}

			output += buildHighlightCss(verseRef+remaining)
		}

		return output
	}

    /**
     * The name comparison is case-sensitive and the first match wins. With no match, an empty
     * FileHeader is returned rather than null.
     */
    fun findBook(abbreviation: String): FileHeader
    {
        var match = FileHeader()
        for (entry in settings.recentNotes)
        {
            if (entry.name.contentEquals(abbreviation))
            {
                match = entry
                break
            }
        }
        return match
    }

	fun getCommentaryHtml(bookNumber: Int): String
	{
		// The page starts out empty, so an open or query failure still returns a usable page.
		var output = buildEmptyPage()

		try
		{
			val database = SQLiteDatabase.openDatabase(settings.currentVerse.path, null, SQLiteDatabase.OPEN_READONLY)
			val query = "SELECT rowid,* FROM [BookCommentary] WHERE rowid = $bookNumber"
			val commentary: Cursor = database.rawQuery(query, null)

			if (commentary.moveToFirst())
			{
				// fontSizeLevel is set from the commentary row that was found, and reset to 0 when
				// there is none. Callers read it as a side effect.
				settings.fontSizeLevel = commentary.getInt(commentary.getColumnIndexOrThrow("rowid"))

				var contents = "<h1>" + getBookName2(commentary.getInt(commentary.getColumnIndexOrThrow("Book"))) + "</h1>"
				contents += commentary.getString(commentary.getColumnIndexOrThrow("Comments"))

				output = settings.footer
				output += "<body style=\"font-family:'" + settings.bodyFont + "'; " +
						  "font-size:" + settings.bodySize + "px; " +
						  "text-align:left; " +
						  "color:" + settings.textColor + "; " +
						  "background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
				output += toHtml(this, contents, false, false, false, 12)
				output += "\n</body></html>"
			}
			else
			{
				settings.fontSizeLevel = 0
			}

			commentary.close()
			database.close()
		}
		catch (sqle: SQLiteException)
		{
			sqle.printStackTrace()
		}
		catch (e: RuntimeException)
		{
			e.printStackTrace()
		}

		return output
	}

    fun getSectionHtml(section: Int): String
    {
        var highlightCSS = ""
        var output = buildEmptyPage()
        var html: String
        val partList = ArrayList<ContentValues>()

        try
        {
            val databasePath = context.filesDir.getAbsolutePath() + "/harmony.dat"
            val database: SQLiteDatabase = SQLiteDatabase.openDatabase(databasePath, null,
                                                                      SQLiteDatabase.OPEN_READONLY)

            val query = "SELECT * FROM [Parts] WHERE Section = $section ORDER BY Part"
            val parts: Cursor = database.rawQuery(query, null)

            while (parts.moveToNext())
            {
                val reference = parts.getString(parts.getColumnIndexOrThrow("Reference"))
                val part = parts.getInt(parts.getColumnIndexOrThrow("Part"))

                val map = ContentValues()
                map.put("reference", reference)
                map.put("part", part)
                partList.add(map)
            }

            parts.close()
            database.close()
        }
        catch (sqle: SQLiteException)
        {
            sqle.printStackTrace()
        }
        catch (e: RuntimeException)
        {
            e.printStackTrace()
        }

        // With no parts there is nothing to lay out, so the title lookup is skipped and the empty
        // page is returned.
        if (partList.size == 0)
        {
            return output
        }

        var title = ""

        try
        {
            val databasePath = context.filesDir.getAbsolutePath() + "/harmony.dat"
            val database: SQLiteDatabase = SQLiteDatabase.openDatabase(databasePath, null,
                                                                       SQLiteDatabase.OPEN_READONLY)

            val query = "SELECT * FROM [Sections] WHERE ID = $section"
            val part: Cursor = database.rawQuery(query, null)

            // If the section row is missing, the heading shows only the section number.
            if (part.moveToFirst())
            {
                title = part.getString(part.getColumnIndexOrThrow("Title"))
            }

            part.close()
            database.close()
        }
        catch (sqle: SQLiteException)
        {
            sqle.printStackTrace()
        }
        catch (e: RuntimeException)
        {
            e.printStackTrace()
        }

        html = "<h1>" + section + ". " + title + "</h1>\n"
        // This depends on "ORDER BY Part" in the first query, which puts the highest part number
        // last.
        val maximumPart: Int = partList[partList.size - 1].getAsInteger("part")

        // Each part number gets one table: a header row of references, then a row of their verses
        // side by side. A part number with no rows still produces an empty table.
        for (k in 1..maximumPart)
        {
            html += "<table><tr>"
            for (p in partList.indices)
            {
                val part = partList[p]
                val currentPart = part.getAsInteger("part")
                if (currentPart != null && currentPart == k)
                {
                    val reference = part.getAsString("reference")
                    html += "<th><b>" + reference + "</b></th>"
                }
            }
            html += "</tr><tr>"

            for (p in partList.indices)
            {
                val part = partList[p]
                val currentPart = part.getAsInteger("part")
                if (currentPart != null && currentPart == k)
                {
                    val reference = part.getAsString("reference")
                    var verses = buildVersesHtml(reference)
                    // Locked texts are laid out right-to-left and right-aligned.
                    if (settings.startVerse.locked)
                    {
                        html += "<td><div style=\"text-align:right;\" dir=\"rtl\">$verses</div></td>"
                    }
                    else
                    {
                        html += "<td><div>$verses</div></td>"
                    }

                    verses = part.getAsString("reference")
                    highlightCSS += buildHighlightCss(verses)
                }
            }
            html += "</tr></table>"
        }

        output = settings.footer
        output += "<body style=\"font-family:'" + settings.bodyFont + "'; " +
                "font-size:" + settings.bodySize + "px; " +
                "text-align:left; " +
                "color:" + settings.textColor + "; " +
                "background-color:" + settings.backgroundColor + ";\" id=\"body\">\n"
        output += toHtml(this, html, false, false, false, 14)
        output += "\n</body></html>"

        // Highlight rules are injected last, into the placeholder in the assembled page. If the
        // placeholder is absent, the highlights are silently dropped.
        output = output.replace("/* highlight styles */", highlightCSS)
        return output
    }

	fun getBookName2(book: Int): String?
	{
		// Book numbers are 1-based, and anything out of range yields an empty name.
		if (book < 1 || book > settings.commentaries.size) return ""
		return settings.commentaries[book - 1].title
	}

	init
	{
		this.settings = settings
	}
}
