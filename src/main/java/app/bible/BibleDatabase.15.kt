package app.bible

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.model.RecordDraft
import app.util.FileNameComparator
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Arrays

/**
 * Each method opens its own handle to the verse or study database, using the paths in settings,
 * and closes it before returning.
 */
class BibleDatabase(val context: Context, val settings: AppSettings) {
    companion object {
        /**
         * Shared slot for one instance. It is nullable, so callers must check it before use.
         */
        var instance: BibleDatabase? = null
    }

    /**
     * Returns false both when no tag row exists and when the database cannot be opened or queried,
     * so false does not tell absence apart from failure.
     */
    fun hasTag(book: Int, chapter: Int, verse: Int): Boolean {
        var result = false
        try {
            val db = SQLiteDatabase.openDatabase(settings.verseDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            val cursor = db.rawQuery("SELECT rowid FROM [Tags] WHERE Book = $book AND Chapter = $chapter AND Verse = $verse", null)
            // moveToFirst is true when at least one row matches, so duplicate tags for a verse
            // still give true.
            result = cursor.moveToFirst()
            cursor.close()
            db.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return result
    }

    // Reads the saved entries of each module table from the study database
    fun importAll() {
        // A missing table or column (getColumnIndexOrThrow throws IllegalArgumentException) stops
        // every later table from loading. Lists already assigned to settings keep their new
        // values.
        try {
            val studyDb = SQLiteDatabase.openDatabase(settings.studyDatabase.path, null, SQLiteDatabase.OPEN_READONLY)
            var bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Bible] ORDER BY rowid", null)
            // An empty table leaves the matching settings list unchanged rather than clearing it.
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findBook(bookmarkCursor.getString(colIdx))
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Book")
                    val book = bookmarkCursor.getInt(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Chapter")
                    val chapter = bookmarkCursor.getInt(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Verse")
                    val verse = bookmarkCursor.getInt(colIdx)
                    val values = ContentValues()
                    values.put("book", book)
                    values.put("chapter", chapter)
                    values.put("verse", verse)
                    note.values = values
                    val bookName = getBookName(book)
                    // The title joins the volume name, book name, chapter and verse with dots.
                    // Volume "ABC", book name "Gen", chapter 3 and verse 16 give "ABC.Gen.3.16".
                    note.title = note.fileInfo.name + "." + bookName + "." + chapter + "." + verse
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.bookmarks = notes
            }
            bookmarkCursor.close()

            // Commentary rows carry a mode and a record number instead of a book, chapter and
            // verse.
            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Commentary] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findBook(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Mode")
                    values.put("mode", bookmarkCursor.getInt(colIdx))
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.searchResults = notes
            }
            bookmarkCursor.close()

            // The Devotional, Dictionary, Lexicon and Reference rows keep only a record number in
            // values.
            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Devotional] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findBook(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.selectedBookmarks = notes
            }
            bookmarkCursor.close()

            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Dictionary] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findBook(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.recentSearches = notes
            }
            bookmarkCursor.close()

            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Lexicon] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findBook(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.favoriteNotes = notes
            }
            bookmarkCursor.close()

            bookmarkCursor = studyDb.rawQuery("SELECT rowid,* FROM [Reference] ORDER BY rowid", null)
            if (bookmarkCursor.moveToFirst()) {
                val notes = ArrayList<RecordDraft>()
                do {
                    val note = RecordDraft()
                    var colIdx = bookmarkCursor.getColumnIndexOrThrow("Details")
                    note.summary = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Title")
                    note.path = bookmarkCursor.getString(colIdx)
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Volume")
                    note.fileInfo = findBook(bookmarkCursor.getString(colIdx))
                    val values = ContentValues()
                    colIdx = bookmarkCursor.getColumnIndexOrThrow("Record")
                    values.put("record", bookmarkCursor.getInt(colIdx))
                    note.values = values
                    notes.add(note)
                } while (bookmarkCursor.moveToNext())
                settings.favoriteNotes = notes
            }
            bookmarkCursor.close()

            studyDb.close()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns an empty string if the raw resource cannot be read.
     */
    fun readHtmlHeader(): String {
        var result = ""
        try {
            val ins: InputStream = context.resources.openRawResource(net.fennelia.fennelia.R.raw.htmlheader)
            val data = ins.readBytes()
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            result = String(data)
            ins.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        return result
    }

    // Loads every module index file in the files directory, chosen by its extension
    fun importFiles() {
        // list() returns null if the directory cannot be read. The !! then throws a
        // NullPointerException, which this method does not catch.
        val files = context.getFilesDir().list()!!
        // Sorting makes modules load in FileNameComparator order instead of whatever order the
        // file system lists them in.
        Arrays.sort<String>(files, FileNameComparator.ORDER)
        for (file in files) {
            // uppercase() uses the root locale, so the match does not depend on the device
            // language. For example, "x.bbli" and "X.BBLI" both reach loadFullModule. Files with
            // any other extension, or none, are skipped.
            val extension = File(file).extension.uppercase()
            when (extension) {
                "BBLI" -> loadFullModule(context.filesDir.absolutePath + "/" + file)
                "CMTI" -> loadBasicModule(context.filesDir.absolutePath + "/" + file)
                "DCTI" -> loadDictionaryModule(context.filesDir.absolutePath + "/" + file)
                "DEVI" -> loadDevotionalModule(context.filesDir.absolutePath + "/" + file)
                "LEXI" -> loadLexiconModule(context.filesDir.absolutePath + "/" + file)
                "REFI" -> loadMapModule(context.filesDir.absolutePath + "/" + file)
            }
        }
    }

}
