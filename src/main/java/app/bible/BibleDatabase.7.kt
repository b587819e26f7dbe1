package app.bible

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.util.ErrorPoster
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.text.substringAfterLast

/**
 * Holds the app's SQLite files and module imports, reading and writing file locations and
 * current-entry state through settings.
 */
class BibleDatabase(val context: Context, val settings: AppSettings) {

    companion object {
        var instance: BibleDatabase? = null
    }

    /**
     * Replaces every row of the Bible table with one row per current bookmark.
     */
    fun rebuildBibleDatabase() {
        try {
            val database = SQLiteDatabase.openDatabase(settings.bookmarksDatabase.path, null, SQLiteDatabase.OPEN_READWRITE)
            database.beginTransaction()
            try {
                database.delete("Bible", null, null)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            val bookmarksButton = settings.bookmarks
            for (bookmarks in bookmarksButton) {
                val values = ContentValues()
                // The bookmark keys are lowercase while the columns are capitalised. A missing key
                // gives null from getAsInteger, and that stores NULL.
                values.put("Book", bookmarks.values.getAsInteger("book"))
                values.put("Chapter", bookmarks.values.getAsInteger("chapter"))
                values.put("Verse", bookmarks.values.getAsInteger("verse"))
                values.put("Volume", bookmarks.fileInfo.volume)
                values.put("Title", bookmarks.path)
                values.put("Details", bookmarks.summary)
                // Each insert commits on its own, so rows already inserted stay in place if a
                // later insert throws.
                database.beginTransaction()
                try {
                    database.insert("Bible", null, values)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    fun resetPlanProgress() {
        try {
            val database = SQLiteDatabase.openDatabase(settings.lastVerse.path, null, SQLiteDatabase.OPEN_READWRITE)
            val values = ContentValues()
            values.put("Completed", 0)
            database.beginTransaction()
            try {
                // A null where clause updates every row, so all plans go back to not completed.
                database.update("Plan", values, null, null)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    fun copyUriToUserDirectory(uri: Uri) {
        val filePath = getFilePathFromUri(uri) ?: ""
        var fileName = if (filePath.isEmpty()) {
            uri.path.toString()
        } else {
            filePath
        }
        // With the path "/storage/Download/notes.txt" this gives "notes.txt". With no "/", the
        // whole string is kept. A null uri.path becomes the text "null".
        fileName = fileName.substringAfterLast("/")
        val file = File("${context.dataDir.absolutePath}/$fileName")
        // Copies on an IO coroutine, so this returns before the file is written.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val input = context.contentResolver.openInputStream(uri)
                if (input != null) {
                    val output = FileOutputStream(file.absolutePath)
                    val buffer = ByteArray(8192)
                    var count: Int
                    // read returns -1 at end of stream, and the loop also stops on a 0-byte read.
                    while (input.read(buffer).also { count = it } > 0) {
                        output.write(buffer, 0, count)
                    }
                    output.flush()
                    output.close()
                    input.close()
                }
            } catch (error: Throwable) {
                // Copy failures are ignored here
            }
        }
    }

    fun stripSlateStyles(html: String): String {
        // The leading space, semicolon, quote or brace is captured so "background-color" is never
        // hit here, since its "color" follows a hyphen. Matching ignores case, so lowercase hex is
        // stripped too.
        val pattern = Pattern.compile("([ ;\"{])color: ?#292F33[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher = pattern.matcher(html)
        // Keeps the captured delimiter and drops the declaration and its trailing semicolons and
        // spaces, e.g. style="color:#292F33; font-size:12px" becomes style="font-size:12px".
        var result = matcher.replaceAll("$1")
        val pattern2 = Pattern.compile("([ ;\"{])background-color: ?#FFFFFF[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher2 = pattern2.matcher(result)
        result = matcher2.replaceAll("$1")
        return result
    }

    fun stripBrownStyles(html: String): String {
        val pattern = Pattern.compile("([ ;\"{])color: ?#221808[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher = pattern.matcher(html)
        var result = matcher.replaceAll("$1")
        val pattern2 = Pattern.compile("([ ;\"{])background-color: ?#BDE7CF[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher2 = pattern2.matcher(result)
        result = matcher2.replaceAll("$1")
        return result
    }

    fun stripNavyStyles(html: String): String {
        val pattern = Pattern.compile("([ ;\"{])color: ?#202638[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher = pattern.matcher(html)
        var result = matcher.replaceAll("$1")
        val pattern2 = Pattern.compile("([ ;\"{])background-color: ?#FBF0D9[; ]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher2 = pattern2.matcher(result)
        result = matcher2.replaceAll("$1")
        return result
    }

    fun importUriToDataDirectory(uri: Uri) {
        val filePath = getFilePathFromUri(uri) ?: ""
        val fileName = if (filePath.isEmpty()) {
            uri.path.toString().substringAfterLast("/")
        } else {
            filePath.substringAfterLast("/")
        }
        // With no "." in the name, substringAfterLast returns the whole name, so a file named
        // "BBLI" is also treated as that module type.
        val fileExt = if (filePath.isEmpty()) {
            uri.path.toString().substringAfterLast(".")
        } else {
            filePath.substringAfterLast(".")
        }
        // Imports go to filesDir, while copyUriToUserDirectory writes to dataDir.
        val file = File("${context.filesDir.absolutePath}/$fileName")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val input = context.contentResolver.openInputStream(uri)
                if (input != null) {
                    val output = FileOutputStream(file.absolutePath)
                    val buffer = ByteArray(8192)
                    var count: Int
                    while (input.read(buffer).also { count = it } > 0) {
                        output.write(buffer, 0, count)
                    }
                    output.flush()
                    output.close()
                    input.close()
                    // Locale.ROOT keeps the match stable in every locale. Under a Turkish locale,
                    // for example, "i" would not uppercase to "I", and ".bbli" would load nothing.
                    // Unknown extensions are copied but not loaded.
                    when (fileExt.uppercase(Locale.ROOT)) {
                        "BBLI" -> {
                            loadFullModule(file.absolutePath)
                        }
                        "CMTI" -> {
                            loadBasicModule(file.absolutePath)
                        }
                        "DEVI" -> {
                            loadDictionaryModule(file.absolutePath)
                        }
                        "DCTI" -> {
                            loadDevotionalModule(file.absolutePath)
                        }
                        "LEXI" -> {
                            loadLexiconModule(file.absolutePath)
                        }
                        "REFI" -> {
                            loadMapModule(file.absolutePath)
                        }
                    }
                }
            } catch (error: Throwable) {
                // Failures from both the copy and the module load are reported on the main thread
                // through ErrorPoster.
                Handler(Looper.getMainLooper()).post(ErrorPoster(this@BibleDatabase, error, 7))
            }
        }
    }

    fun createVerseTagsDatabase() {
        val file = File("${context.dataDir.absolutePath}/verse.tagi")
        // The path is stored before the existence check, so settings point at the file even when
        // it already exists.
        settings.verseDatabase = file
        // An existing file is left untouched, so its tables are never altered here.
        if (settings.verseDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.verseDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            database.execSQL("CREATE TABLE Tags (Book INTEGER, Chapter INTEGER, Verse INTEGER, Tag NVARCHAR(50))")
            database.execSQL("CREATE INDEX BookChapterVerseIndex ON Tags (Book, Chapter, Verse)")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    /**
     * Removes everything from "<" to the next ">", so "<b>Hi</b>" gives "Hi". A "<" with no
     * closing ">" is kept.
     */
    fun stripHtmlTags(html: String): String {
        val pattern = Pattern.compile("<[^>]+>")
        val matcher = pattern.matcher(html)
        val result = matcher.replaceAll("")
        return result
    }

    fun loadLexiconEntry(lexiconIndex: Int): String {
        // Starts from the empty page, so a missing row or a database error returns that page.
        var finishedHtml = buildEmptyPage()
        // Cleared first so a failed lookup leaves no earlier topic behind.
        settings.searchFilter = ""
        try {
            val database = SQLiteDatabase.openDatabase(settings.pendingVerse.path, null, SQLiteDatabase.OPEN_READONLY)
            // lexiconIndex is an Int, so only a number can be placed in the query.
            val sqlQuery = "SELECT rowid,* FROM [Lexicon] WHERE rowid = $lexiconIndex"
            val cursorList = database.rawQuery(sqlQuery, null)
            if (cursorList.moveToFirst()) {
                settings.highlightStyle = cursorList.getInt(cursorList.getColumnIndexOrThrow("rowid"))
                settings.searchFilter = cursorList.getString(cursorList.getColumnIndexOrThrow("Topic"))
                var definition = cursorList.getString(cursorList.getColumnIndexOrThrow("Definition"))
                definition = "<h1>${settings.searchFilter}</h1>$definition"
                // For this volume, a count of 1 to 4 digits becomes a link that searches for the
                // topic. For "Total KJV occurrences: 52", the text stays the same and gains the
                // link.
                if (settings.pendingVerse.label == "Strong") {
                    val pattern = Pattern.compile("Total KJV occurrences: ([0-9]{1,4})")
                    // The escaped "\$1" reaches the regex as $1, which puts back the captured
                    // count.
                    val replacement = "<a href=\"biblesearch:KJV+.${settings.searchFilter}\" style=\"color:#0071EE; text-decoration:underline;\">Total KJV occurrences: \$1</a>"
                    definition = pattern.matcher(definition).replaceAll(replacement)
                }
                finishedHtml = "${settings.footer}<body style=\"font-family:'${settings.bodyFont}'; font-size:${settings.bodySize}px; text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n"
                finishedHtml += toHtml(definition, false)
                finishedHtml += "\n</body></html>"
            } else {
                // 0 marks that no lexicon row matched.
                settings.highlightStyle = 0
            }
            cursorList.close()
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
        return finishedHtml
    }

    fun loadDictionaryEntry(topicIndex: Int): String {
        var finishedHtml = buildEmptyPage()
        settings.searchQuery = ""
        try {
            val database = SQLiteDatabase.openDatabase(settings.selectedVerse.path, null, SQLiteDatabase.OPEN_READONLY)
            val sqlQuery = "SELECT rowid,* FROM [Dictionary] WHERE rowid = $topicIndex"
            val cursorList = database.rawQuery(sqlQuery, null)
            if (cursorList.moveToFirst()) {
                settings.maxHistorySize = cursorList.getInt(cursorList.getColumnIndexOrThrow("rowid"))
                settings.searchQuery = cursorList.getString(cursorList.getColumnIndexOrThrow("Topic"))
                var definition = cursorList.getString(cursorList.getColumnIndexOrThrow("Definition"))
                definition = "<h1>${settings.searchQuery}</h1>$definition"
                finishedHtml = "${settings.footer}<body style=\"font-family:'${settings.bodyFont}'; font-size:${settings.bodySize}px; text-align:left; color:${settings.textColor}; background-color:${settings.backgroundColor};\" id=\"body\">\n"
                finishedHtml += toHtml(definition, false)
                finishedHtml += "\n</body></html>"
            } else {
                // 0 marks that no dictionary row matched.
                settings.maxHistorySize = 0
            }
            cursorList.close()
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
        return finishedHtml
    }

    fun createCustomCategoriesDatabase() {
        val file = File("${context.dataDir.absolutePath}/custom.cati")
        settings.customDatabase = file
        if (settings.customDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.customDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            database.execSQL("CREATE TABLE Categories (Title NVARCHAR(50))")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    fun createMarkupDatabase() {
        val file = File("${context.dataDir.absolutePath}/markup.ovli")
        settings.markupDatabase = file
        if (settings.markupDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.markupDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            database.execSQL("CREATE TABLE Bible (Book INTEGER, Chapter INTEGER, Verse INTEGER, Markup NVARCHAR(10))")
            database.execSQL("CREATE TABLE Words (Book INTEGER, Chapter INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Commentary (Mode INTEGER, Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Dictionary (Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Lexicon (Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Devotional (Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE TABLE Reference (Record INTEGER, Volume NVARCHAR(50), Markup TEXT)")
            database.execSQL("CREATE INDEX BookChapterVerseIndex ON Bible (Book, Chapter, Verse)")
            database.execSQL("CREATE INDEX BookChapterIndex ON Words (Book, Chapter)")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    fun createBookmarksDatabase() {
        val file = File("${context.dataDir.absolutePath}/bookmarks.lsti")
        settings.bookmarksDatabase = file
        if (settings.bookmarksDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.bookmarksDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            // These columns match the values written by rebuildBibleDatabase.
            database.execSQL("CREATE TABLE Bible (Book INTEGER, Chapter INTEGER, Verse INTEGER, Volume NVARCHAR(50), Title NVARCHAR(100), Details TEXT)")
            database.execSQL("CREATE TABLE Commentary (Mode INTEGER, Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.execSQL("CREATE TABLE Dictionary (Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.execSQL("CREATE TABLE Lexicon (Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.execSQL("CREATE TABLE Devotional (Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.execSQL("CREATE TABLE Reference (Record INTEGER, Volume NVARCHAR(50), Title NVARCHAR(50), Details NVARCHAR(50))")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }

    fun createStudyNotesDatabase() {
        val file = File("${context.dataDir.absolutePath}/study.noti")
        settings.studyDatabase = file
        if (settings.studyDatabase.exists()) {
            return
        }
        try {
            val database = SQLiteDatabase.openDatabase(settings.studyDatabase.path, null, SQLiteDatabase.CREATE_IF_NECESSARY)
            database.execSQL("CREATE TABLE Notes (Book INTEGER, Chapter INTEGER, Verse INTEGER, Note TEXT)")
            database.execSQL("CREATE INDEX BookChapterVerseIndex ON Notes (Book, Chapter, Verse)")
            database.close()
        } catch (error: SQLiteException) {
            error.printStackTrace()
        } catch (error: RuntimeException) {
            error.printStackTrace()
        }
    }
}
