/*
 * Fetches an XML list of audio Bibles, turns each bible element into an AccountInfo and stores the
 * list in settings.audioBibles. It then selects the entry titled like the current Bible and posts
 * DownloadsChangedEvent. Selection and event run even after a failed download, using whatever list
 * settings already held. The one-argument overload launches the suspending version on the IO
 * dispatcher and returns its Job.
 */
package app.bible

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.model.AccountInfo
import org.greenrobot.eventbus.EventBus
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.util.ArrayList
import java.net.HttpURLConnection

suspend fun CoroutineScope.downloadAudioBiblesList(utilities: BibleDatabase, url: URL) {
    // download failures are ignored; the previous list is kept
    runCatching {
        val connection = (url.openConnection() as HttpURLConnection).apply {
            setRequestProperty("User-agent", "FenneLia/4.0 " + System.getProperty("http.agent"))
        }
        // The finally disconnects on success and on parse errors alike, before runCatching
        // swallows the error.
        try {
            val xmlInputReader = BufferedReader(InputStreamReader(connection.inputStream))
            var eventType: Int
            var tagName: String?
            var tagText = ""
            val parserFactory = XmlPullParserFactory.newInstance()
            parserFactory.isNamespaceAware = true
            val parser = parserFactory.newPullParser()
            parser.setInput(xmlInputReader)
            eventType = parser.eventType
            // A field end tag seen before any bible start tag throws here; runCatching catches it
            // and the old list stays.
            lateinit var audioBible: AccountInfo
            val audioBibles = ArrayList<AccountInfo>()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG ->
                        if (tagName == "bible") audioBible = AccountInfo()
                    // Fields are set on their closing tag from the last text seen, and the entry
                    // is added when bible closes: for <bible><title>A</title></bible>, title
                    // becomes A before the add. tagText is never cleared, so an empty element
                    // takes the previous text.
                    XmlPullParser.END_TAG ->
                        if (tagName == "bible") audioBibles.add(audioBible)
                        else if (tagName == "title") audioBible.title = tagText
                        else if (tagName == "copyright") audioBible.copyright = tagText
                        else if (tagName == "ot") audioBible.oldTestament = tagText
                        else if (tagName == "nt") audioBible.newTestament = tagText
                        else if (tagName == "path") audioBible.path = tagText

                    XmlPullParser.TEXT -> tagText = parser.text
                }
                eventType = parser.next()
            }
            // Stored only after the whole document parsed, so a partial list is never kept.
            utilities.settings.audioBibles = audioBibles
        } finally {
            connection.disconnect()
        }
    }
    // select the audio Bible whose title matches the saved one
    utilities.settings.audioBible = AccountInfo()
    // The reset above means that, with no title match, the selection is a new empty AccountInfo;
    // break keeps the first match.
    for (bible in utilities.settings.audioBibles) {
        if (bible.title.contentEquals(utilities.settings.currentBible.title)) {
            utilities.settings.audioBible = bible
            break
        }
    }
    EventBus.getDefault().post(DownloadsChangedEvent())
}

/**
 * Starts the audio list download (audiobibles.xml at settings.catalogAddress) on the IO
 * dispatcher and returns at once; DownloadsChangedEvent tells when the list is in.
 */
fun downloadAudioBiblesList(utilities: BibleDatabase): Job =
    CoroutineScope(Dispatchers.IO).launch { downloadAudioBiblesList(utilities, URL(utilities.settings.catalogAddress + "audiobibles.xml")) }
