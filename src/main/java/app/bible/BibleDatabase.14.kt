package app.bible

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import java.nio.charset.Charset
import java.util.ArrayList
import n5.l_2
import net.fennelia.fennelia.R
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class BibleDatabase(val context: Context, val settings: AppSettings) {

    /*
        Get a list of verses that have the specified highlighter color

        @param  color         the color to retrieve verses for, or empty for all colors
        @return               the HTML page listing the verses
    */
    fun renderHighlightedVerses(color: String): String {
        // This empty page is what callers get back when no verse matches or the query fails before
        // any rows are read.
        var html = buildEmptyPage()

        try {
            var redHighlighted = 0
            var orangeHighlighted = 0
            var yellowHighlighted = 0
            var chartreuseHighlighted = 0
            var greenHighlighted = 0
            var aquaHighlighted = 0
            var blueHighlighted = 0
            var purpleHighlighted = 0
            var fuchsiaHighlighted = 0
            var grayHighlighted = 0
            var verses = ""
            var count = 0

            // Open the database and extract the verse text
            val db = SQLiteDatabase.openDatabase(settings.markupDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            // An empty color selects every marked verse with no WHERE clause; otherwise the color
            // is bound as a parameter and must equal the stored Markup text exactly, e.g.
            // "#FFFF99".
            val cur = db.rawQuery(if (color.isEmpty()) "SELECT * FROM [Bible] ORDER BY Book," +
                    "Chapter,Verse" else "SELECT * FROM [Bible] WHERE Markup = ?" +
                    " ORDER BY Book,Chapter,Verse", if (color.isEmpty()) null else arrayOf(color))
            // Returns false on an empty result, so the loop body never runs and count stays 0.
            var first = cur.moveToFirst()

            while(first) {

                // Build the HTML
                val book = cur.getInt(cur.getColumnIndexOrThrow("Book"))
                val chapter = cur.getInt(cur.getColumnIndexOrThrow("Chapter"))
                val verse = cur.getInt(cur.getColumnIndexOrThrow("Verse"))
                val mk = cur.getString(cur.getColumnIndexOrThrow("Markup"))
                var markup = ""

                // A Markup value outside these ten, including null, leaves markup empty, giving
                // the bare class "highlight_" and no counter change, so the per-color totals can
                // add up to less than count.
                when(mk) {
                    "#FF9999" ->          { redHighlighted++;         markup = "red" }
                    "#FFCC99" ->       { orangeHighlighted++;      markup = "orange" }
                    "#FFFF99" ->      { yellowHighlighted++;      markup = "yellow" }
                    "#CCFF99" -> { chartreuseHighlighted++;     markup = "chartreuse" }
                    "#99FFCC" ->        { greenHighlighted++;       markup = "green" }
                    "#99FFFF" ->         { aquaHighlighted++;        markup = "aqua" }
                    "#99CCFF" ->         { blueHighlighted++;        markup = "blue" }
                    "#CC99FF" ->       { purpleHighlighted++;      markup = "purple" }
                    "#FF99FF" ->      { fuchsiaHighlighted++;     markup = "fucshia" }
                    "#CCCCCC" ->         { grayHighlighted++;        markup = "gray" }
                }

                // The verse text
                val bookName = getBookName(book)
                val vc = getVerseText(this, getBookName(book) + " " + chapter + ":" + verse)

                // Paragraph class follows whether the start verse's Bible has Strong's numbers,
                // not the verse being listed.
                if (!settings.startVerse.hasStrongs()) {
                    verses += "<p class=\"bible\">"
                } else {
                    verses += "<p class=\"strong\">"
                }

                // The "lowlight" theme uses the alternate highlight classes
                val highlightClass = if (!settings.theme.contentEquals("lowlight")) "highlight_" else "highlight_alt_"

                verses += "<a href=\"verseid:" + book + "." + chapter + "." + verse + "\" class=\"verse\">" + bookName +
                        " " + chapter + ":" + verse + "</a>" +
                        "&nbsp;&nbsp;<span class=\"" + highlightClass + markup + "\">" + vc + "</span></p>\n"

                // Move to the next verse
                count++
                first = cur.moveToNext()
            }

            // With no rows nothing is appended, so the returned page has no body or heading at
            // all.
            if (count > 0) {
                // Create the summary
                if (color.isEmpty()) {
                    // The summary table is only built for the all-colors listing; a single-color
                    // listing shows just the count heading.
                    val lang = this.context.getString(R.string.VERSE_S)

                    // The id "summary" pairs with the top heading's jumpToElement('summary') link,
                    // and this heading links back to id "top".
                    verses += "<h2 id=\"summary\"><a onclick=\"jumpToElement('top');\"" +
                            " style=\"color:" + settings.textColor + "; text-decoration:underline;\">" +
                            count + " " + this.context.getString(R.string.VERSES_FOUND) +
                            "</a></h2>\n"

                    // Rows run orange through fuchsia, then red, then gray, an order independent
                    // of the match order above.
                    verses += "<table>"
                    verses += "<tr><td style=\"background-color:#FFCC99; text-align:center;\">" +
                            this.context.getString(R.string.ORANGE) + "</td>" +
                            "<td style=\"text-align:center;\">" + orangeHighlighted + " " + lang + "</td></tr>"
                    verses += "<tr><td style=\"background-color:#FFFF99; text-align:center;\">" +
                            this.context.getString(R.string.YELLOW) + "</td>" +
                            "<td style=\"text-align:center;\">" + yellowHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#CCFF99; text-align:center;\">" +
                            this.context.getString(R.string.CHARTREUSE) + "</td>" +
                            "<td style=\"text-align:center;\">" + chartreuseHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#99FFCC; text-align:center;\">" +
                            this.context.getString(R.string.GREEN) + "</td>" +
                            "<td style=\"text-align:center;\">" + greenHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#99FFFF; text-align:center;\">" +
                            this.context.getString(R.string.AQUA) + "</td>" +
                            "<td style=\"text-align:center;\">" + aquaHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#99CCFF; text-align:center;\">" +
                            this.context.getString(R.string.BLUE) + "</td>" +
                            "<td style=\"text-align:center;\">" + blueHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#CC99FF; text-align:center;\">" +
                            this.context.getString(R.string.PURPLE) + "</td>" +
                            "<td style=\"text-align:center;\">" + purpleHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#FF99FF; text-align:center;\">" +
                            this.context.getString(R.string.FUCSHIA) + "</td>" +
                            "<td style=\"text-align:center;\">" + fuchsiaHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#FF9999; text-align:center;\">" +
                            this.context.getString(R.string.RED) + "</td>" +
                            "<td style=\"text-align:center;\">" + redHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "<tr><td style=\"background-color:#CCCCCC; text-align:center;\">" +
                            this.context.getString(R.string.GRAY) + "</td>" +
                            "<td style=\"text-align:center;\">" + grayHighlighted + " " + lang +
                            "</td></tr>"
                    verses += "</table>"
                }

                // Set the CSS styles
                val rtl = settings.startVerse.isRightToLeft()
                // The footer setting is written before the <body> tag.
                html += settings.footer
                val align = if (rtl) "right" else "left"
                // Right-to-left Bibles get both right alignment and dir="rtl" on the body.
                html += "<body style=\"font-family:'" + settings.bodyFont + "'" +
                        "; font-size:" + settings.bodySize + "px; text-align:" + align +
                        "; color:" + settings.textColor + "; background-color:" + settings.backgroundColor +
                        if (rtl) ";\" dir=\"rtl\" id=\"body\">\n" else ";\" id=\"body\">\n"

                // Add the verse count heading
                if (color.isEmpty())
                    html += "<h2 id=\"top\"><a onclick=\"jumpToElement('summary');\"" +
                            " style=\"color:" + settings.textColor + "; text-decoration:underline;\">" +
                            count + " " + this.context.getString(R.string.VERSES_FOUND) +
                            "</a></h2>\n"
                else
                    html += "<h2>" + count + " " + this.context.getString(R.string.VERSES_FOUND) + "</h2>\n"

                html += toHtml(this, verses, false, true, false, 10)
                html += "\n</body></html>"

                // Darken the highlight colors for the "lowlight" theme
                if (settings.theme.contentEquals("lowlight")) {
                    html = l_2.D(html, "#99FFFF", "#006666")
                    html = l_2.D(html, "#99CCFF", "#003366")
                    html = l_2.D(html, "#CCFF99", "#336600")
                    html = l_2.D(html, "#FF99FF", "#660066")
                    html = l_2.D(html, "#CCCCCC", "#333333")
                    html = l_2.D(html, "#99FFCC", "#006633")
                    html = l_2.D(html, "#FFCC99", "#663300")
                    html = l_2.D(html, "#CC99FF", "#330066")
                    html = l_2.D(html, "#FF9999", "#660000")
                    html = l_2.D(html, "#FFFF99", "#666600")
                }
            }
            cur.close()
            db.close()

        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        // Return the verse text
        return html
    }

    /*
        Get the file path from the Android URIs

        @param  uri           the URI to get the path from
        @return               the file path, or null if none was found
    */
    fun getPathFromUri(uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        // Only the "_data" column of the first matching row is read.
        val projection = arrayOf(
                "_data"
        )
        // A null URI returns null without querying the content resolver.
        if (uri == null) { return null }

        var cursor: Cursor? = null
        try {
            cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"))
                }
            }

        } finally {
            // Runs after the return inside the try too, so the cursor is closed on every path.
            if (cursor != null) { cursor.close() }
        }
        return null
    }

    /*
        Get the content from the categories result XMl file

        @return                the categories list
    */
    fun loadCategories(): List<String> {
        var categories: MutableList<String> = ArrayList()
        var text = ""

        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.setNamespaceAware(true)
            val xpp = factory.newPullParser()
            val inputStream = this.context.getResources().openRawResource(R.raw.categories)
            // A null encoding leaves the parser to detect the encoding itself.
            xpp.setInput(inputStream, null)

            // Parse the XML
            var eventType = xpp.getEventType()

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = xpp.getName()
                when (eventType) {
                    // Every TEXT event overwrites this, including whitespace between tags, so a
                    // category is recorded from the most recent text; an empty category element
                    // adds the previous text, not an empty string.
                    XmlPullParser.TEXT ->      { text = xpp.getText() }
                    XmlPullParser.END_TAG ->   { if (l_2.A(name, "category")) categories.add(text) }
                }
                eventType = xpp.next()
            }

        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        // Return the results
        return categories
    }

    /*
        Does the verse have a note?

        @param  book          the book number
        @param  chapter       the chapter number
        @param  verse         the verse number
        @return               the note status
    */
    fun hasNote(book: Int, chapter: Int, verse: Int): Boolean {
        // Stays false when the database cannot be opened or queried, so an error reads the same as
        // "no note".
        var result = false

        // Try to get the note
        try {
            val db = SQLiteDatabase.openDatabase(settings.studyDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            val cur = db.rawQuery("SELECT rowid FROM [Notes] WHERE Book = " + book +
                    " AND Chapter = " + chapter + " AND Verse = " + verse, null)
            // True when at least one note row exists for the verse; how many there are is not
            // checked.
            result = cur.moveToFirst()
            cur.close()
            db.close()

        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return result
    }

    /*
        Test the input string for ASCII text

        @param  text          the string to test
        @return               the boolean indicating if it is ASCII text or not
    */
    fun isAsciiString(text:String):Boolean {
        // Characters with no ASCII mapping are replaced during encoding, so the round trip differs
        // from the input, e.g. "é" does not survive. An empty string returns true.
        val b0 = text.toByteArray(Charset.forName("US-ASCII"))
        val str = String(b0, Charset.forName("US-ASCII"))
        return text == str
    }
}
