/*
 * Fetches an XML module catalog, parses each module element into a ScheduleEntry, and stores the
 * list in one of six settings lists picked by downloadType. Any network, parse or number error is
 * caught by runCatching, leaving the target list as it was. Unlike the audio list download, no
 * event is posted.
 */
package app.bible

import modes.BibleModes
import kotlinx.coroutines.CoroutineScope
import app.model.ScheduleEntry
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Locale
import java.net.HttpURLConnection

/**
 * downloadType is mapped through BibleModes.ordinalOf; results 1 to 6 pick a settings list and any
 * other value drops the parsed list.
 */
suspend fun CoroutineScope.downloadResourcesList(
    url: URL,
    downloadType: Int,
    utilities: BibleDatabase,
) {
    // download failures are ignored; the previous list is kept
    runCatching {
        // HTTP as well as HTTPS: the catalog address is a setting, and a run may point it at a
        // server on this machine.
        val connection = (url.openConnection() as HttpURLConnection).apply {
            setRequestProperty("User-agent", "FenneLia/4.0 " + System.getProperty("http.agent"))
        }
        try {
            var eventType: Int
            var tagName: String?
            var tagText = ""
            val bibleFactory = XmlPullParserFactory.newInstance()
            bibleFactory.isNamespaceAware = true
            // Reading inputStream sends the request; HttpURLConnection throws for an error status,
            // which also ends up in runCatching.
            val xmlInputReader = BufferedReader(InputStreamReader(connection.inputStream))
            val parser = bibleFactory.newPullParser()
            parser.setInput(xmlInputReader)
            eventType = parser.eventType
            lateinit var currentScheduleEntry: ScheduleEntry
            val scheduleEntries = ArrayList<ScheduleEntry>()
            // hide_locked may close anywhere in the document but only blocks purchase tags that
            // close after it: with hide_locked true before the first module, every endTime keeps
            // its default.
            var hideLocked = false
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (tagName == "module")
                            currentScheduleEntry = ScheduleEntry()
                    }

                    // Each child field takes the last text seen, which tagText never clears. A
                    // date value not in yyyy-MM-dd form makes LocalDate.parse throw and drops the
                    // whole catalog.
                    XmlPullParser.END_TAG -> {
                        if (tagName == "module")
                            scheduleEntries.add(currentScheduleEntry)
                        else if (tagName == "abbreviation")
                            currentScheduleEntry.name = tagText
                        else if (tagName == "date")
                            // the date is parsed but not stored
                            LocalDate.parse(tagText, DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US))
                        else if (tagName == "free")
                            // parseBoolean yields true only for true in any letter case; any other
                            // text, empty included, gives false without throwing.
                            currentScheduleEntry.archived = java.lang.Boolean.parseBoolean(tagText)
                        else if (tagName == "password")
                            currentScheduleEntry.startTime = tagText
                        else if (tagName == "purchase" && !hideLocked)
                            currentScheduleEntry.endTime = tagText
                        else if (tagName == "recover")
                            currentScheduleEntry.location = tagText
                        else if (tagName == "size")
                            // parseLong throws on empty or non-integer text such as 1.5, which
                            // discards the whole catalog.
                            currentScheduleEntry.timestamp = java.lang.Long.parseLong(tagText)
                        else if (tagName == "title")
                            currentScheduleEntry.notes = tagText
                        else if (tagName == "url")
                            currentScheduleEntry.owner = tagText
                        else if (tagName == "vendor")
                            currentScheduleEntry.color = tagText
                        else if (tagName == "hide_locked")
                            hideLocked = java.lang.Boolean.parseBoolean(tagText)
                    }

                    XmlPullParser.TEXT ->
                        tagText = parser.text
                }
                eventType = parser.next()
            }
            val settings = utilities.settings
            when (BibleModes.ordinalOf(downloadType)) {
                1 -> settings.crossReferences = scheduleEntries
                2 -> settings.translations = scheduleEntries
                3 -> settings.translationOrder = scheduleEntries
                4 -> settings.noteTags = scheduleEntries
                5 -> settings.chapterList = scheduleEntries
                // The assignment happens only after the full document parsed, so a failure never
                // stores a partial list.
                6 -> settings.selectedTranslations = scheduleEntries
                else -> {
                }
            }
        } finally {
            // Disconnect runs whether parsing finished or threw.
            connection.disconnect()
        }
    }
}
