package app.bible

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import app.model.FileHeader
import app.model.Record
import java.io.File

class BibleDatabase(val context: Context, val settings: AppSettings) {
    /**
     * Resolution order matters: record labels and the fixed three-letter table run first (through
     * getBookNumber), then exact and then case-insensitive tags, then space-free prefixes of tags
     * and then of labels, and finally the two-letter codes. Returns 0 for empty or unmatched
     * input.
     */
    fun parseBookNumber(arg: String): Int {
        if (arg.isEmpty())
            return 0
        var result: Int = getBookNumber(arg)
        if (result == 0 && arg.length > 0) {
            for (file: Record in settings.commentaries) {
                if (file.tag.contentEquals(arg)) {
                    result = file.count
                    break
                }
            }
            if (result == 0)
                for (file: Record in settings.commentaries) {
                    if (file.tag.equals(arg, ignoreCase = true)) {
                        result = file.count
                        break
                    }
                }
        }
        if (result == 0) {
            val test: String = arg.replace(" ", "", false).uppercase()
            for (file: Record in settings.commentaries) {
                val tag: String = file.tag.replace(" ", "", false).uppercase()
                // This is a prefix match with spaces removed, and the first record in list order
                // wins. For example, "1 sa" becomes "1SA", which matches the tag "1 Samuel"
                // (reduced to "1SAMUEL"). A single letter such as "J" takes whichever tag starting
                // with J comes first.
                if (tag.length >= test.length && tag.substring(0, test.length).uppercase().contentEquals(test)) {
                    result = file.count
                    break
                }
            }
        }
        if (result == 0) {
            val test: String = arg.replace(" ", "", false).uppercase()
            for (file: Record in settings.commentaries) {
                val tag: String = file.label.replace(" ", "", false).uppercase()
                if (tag.length >= test.length && tag.substring(0, test.length).uppercase().contentEquals(test)) {
                    result = file.count
                    break
                }
            }
        }
        if (result == 0 && arg.length >= 2) {
            // Only the first two characters are checked, so "MTX" also gives 40. These codes are
            // reached only after every record-based match has failed.
            when (arg.substring(0, 2).uppercase()) {
                "GN" -> result = 1    // Genesis
                "LV" -> result = 3    // Leviticus
                "NM" -> result = 4    // Numbers
                "DT" -> result = 5    // Deuteronomy
                "JG" -> result = 7    // Judges
                "1S" -> result = 9    // 1 Samuel
                "2S" -> result = 10    // 2 Samuel
                "1K" -> result = 11    // 1 Kings
                "2K" -> result = 12    // 2 Kings
                "JB" -> result = 18    // Job
                "SG" -> result = 22    // Song
                "JR" -> result = 24    // Jeremiah
                "DN" -> result = 27    // Daniel
                "JL" -> result = 29    // Joel
                "HB" -> result = 35    // Habakkuk
                "ZP" -> result = 36    // Zephaniah
                "HG" -> result = 37    // Haggai
                "ZC" -> result = 38    // Zechariah
                "ML" -> result = 39    // Malachi
                "MT" -> result = 40    // Matthew
                "MR" -> result = 41    // Mark
                "MK" -> result = 41    // Mark
                "LK" -> result = 42    // Luke
                "JN" -> result = 43    // John
                "RM" -> result = 44    // Acts
                "JM" -> result = 59    // James
                "1P" -> result = 60    // 1 Peter
                "2P" -> result = 61    // 2 Peter
                "AP" -> result = 66    // Apocalypse
                "RV" -> result = 66    // Revelation
            }
        }
        return result
    }
    fun getBookNumber(abbreviation: String): Int {
        var result = 0
        if (abbreviation.isEmpty())
            return result
        for (book: Record in settings.commentaries) {
            if (book.label.contentEquals(abbreviation)) {
                result = book.count
                break
            }
        }
        if (result == 0)
            for (book: Record in settings.commentaries) {
                if (book.label.equals(abbreviation, ignoreCase = true)) {
                    result = book.count
                    break
                }
            }
        if (result == 0) {
            // This table is case-sensitive. An input such as "gen" resolves only through the
            // case-insensitive label match above, when a record has that label.
            result = when (abbreviation) {
                "Gen" -> 1
                "Exo" -> 2
                "Lev" -> 3
                "Num" -> 4
                "Deu" -> 5
                "Jos" -> 6
                "Jdg" -> 7
                "Rth" -> 8
                "1Sa" -> 9
                "2Sa" -> 10
                "1Ki" -> 11
                "2Ki" -> 12
                "1Ch" -> 13
                "2Ch" -> 14
                "Ezr" -> 15
                "Neh" -> 16
                "Est" -> 17
                "Job" -> 18
                "Psa" -> 19
                "Pro" -> 20
                "Ecc" -> 21
                "Son" -> 22
                "Isa" -> 23
                "Jer" -> 24
                "Lam" -> 25
                "Eze" -> 26
                "Dan" -> 27
                "Hos" -> 28
                "Joe" -> 29
                "Amo" -> 30
                "Oba" -> 31
                "Jon" -> 32
                "Mic" -> 33
                "Nah" -> 34
                "Hab" -> 35
                "Zep" -> 36
                "Hag" -> 37
                "Zec" -> 38
                "Mal" -> 39
                "Mat" -> 40
                "Mar" -> 41
                "Luk" -> 42
                "Joh" -> 43
                "Act" -> 44
                "Rom" -> 45
                "1Co" -> 46
                "2Co" -> 47
                "Gal" -> 48
                "Eph" -> 49
                "Php" -> 50
                "Col" -> 51
                "1Th" -> 52
                "2Th" -> 53
                "1Ti" -> 54
                "2Ti" -> 55
                "Tit" -> 56
                "Phm" -> 57
                "Heb" -> 58
                "Jas" -> 59
                "1Pe" -> 60
                "2Pe" -> 61
                "1Jn" -> 62
                "2Jn" -> 63
                "3Jn" -> 64
                "Jud" -> 65
                "Rev" -> 66
                "Tob" -> 67
                "Jdt" -> 68
                "Wis" -> 69
                "Sir" -> 70
                "Bar" -> 71
                "1Ma" -> 72
                "2Ma" -> 73
                "1Es" -> 74
                "2Es" -> 75
                "3Ma" -> 76
                "4Ma" -> 77
                "Man" -> 78
                else -> 0
            }
        }
        return result
    }
    fun getChapterCount(book: Int): Int {
        var result = 0
        // Book numbers outside 1 to commentaries.size return 0 without opening the database.
        if (book >= 1 && book <= settings.commentaries.size) {
            try {
                // Chapters are counted from the startVerse database, not from a Bible passed by
                // the caller.
                val filePath: String? = settings.startVerse.path
                val myDatabase = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY)
                val where = "SELECT Count(DISTINCT Chapter) AS Chapters FROM [Bible] WHERE Book = " + book
                val myCursor: Cursor = myDatabase.rawQuery(where, null)
                if (myCursor.moveToFirst()) {
                    result = myCursor.getInt(myCursor.getColumnIndexOrThrow("Chapters"))
                }
                myCursor.close()
                myDatabase.close()
            } catch (se: SQLiteException) {
                se.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            }
            // This adjustment runs even when the query failed, so a read-only source can return 1
            // for Psalms or 2 for Daniel with no rows counted.
            if (settings.startVerse.readOnly) {
                when (book) {
                    19 -> result++  // Psalms
                    27 -> result += 2  // Daniel
                }
            }
        }
        return result
    }
    fun getHighlightStyles(book: Int, fromChapter: Int, toChapter: Int): String {
        var result = ""
        try {
            val filePath: String? = settings.markupDatabase.path
            val myDatabase = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY)
            val where: String
            // BETWEEN includes both ends, so the range form covers fromChapter through toChapter,
            // ordered by chapter and then verse.
            if (fromChapter != toChapter)
                where = "SELECT * FROM [Bible] WHERE Book = $book AND (Chapter BETWEEN $fromChapter AND $toChapter) ORDER BY Chapter,Verse"
            else
                where = "SELECT * FROM [Bible] WHERE Book = $book AND Chapter = $fromChapter ORDER BY Verse"
            val myCursor: Cursor = myDatabase.rawQuery(where, null)
            if (myCursor.moveToFirst()) {
                do {
                    val book = myCursor.getInt(myCursor.getColumnIndexOrThrow("Book"))
                    val chapter = myCursor.getInt(myCursor.getColumnIndexOrThrow("Chapter"))
                    val verse = myCursor.getInt(myCursor.getColumnIndexOrThrow("Verse"))
                    var markup: String = myCursor.getString(myCursor.getColumnIndexOrThrow("Markup"))
                    if (settings.theme.contentEquals("lowlight")) {
                        // In the lowlight theme, each light pastel maps to a dark counterpart. Any
                        // other value passes through unchanged.
                        when (markup) {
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
                    // Each verse row adds one rule wrapped in HTML comment markers. For example,
                    // book 1, chapter 2, verse 3 gives "<!-- .highlight_1_2_3
                    // {background-color:#FFFF99;}-->".
                    result += "<!-- .highlight_" + book + "_" + chapter + "_" + verse + " {background-color:" + markup + ";}-->\n"
                } while (myCursor.moveToNext())
            }
            myCursor.close()
            myDatabase.close()
        } catch (se: SQLiteException) {
            se.printStackTrace()
        } catch (re: RuntimeException) {
            re.printStackTrace()
        }
        // The result is empty when there are no rows or when an error is caught.
        return result
    }
    fun getFilePathFromUri(uri: Uri): String? {
        var result: String? = null;
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                // DownloadsProvider
                // MediaProvider
                if ("com.android.externalstorage.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").toTypedArray()
                    val type = split[0]
                    // "primary:Download/a.db" maps under the app's external files directory as
                    // ".../Download/a.db". Any other volume, such as "sd:dir/f", becomes the
                    // relative path "storage/sd/dir/f", with no leading slash.
                    if ("primary".equals(type, ignoreCase = true))
                        result = context.getExternalFilesDir(null)?.absolutePath + "/" + (if (split.size > 1) split[1] else "")
                    else
                        result = "storage/" + docId.replace(":", "/", false)
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    var cursor: Cursor? = null;
                    val column = "_display_name";
                    val projection = arrayOf(column);
                    try {
                        // The display name is tried first. The raw path and the numeric download
                        // id are tried only if this gives no name.
                        cursor = context.contentResolver.query(uri, projection, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            val column_index: Int? = cursor.getColumnIndexOrThrow(column)
                            val fileName: String? = cursor.getString(column_index!!)
                            if (fileName != null) {
                                result = context.getExternalFilesDir(null)?.absolutePath + "/Download/" + fileName
                            }
                        }
                    } finally {
                        cursor?.close()
                    }
                    if (result == null) {
                        var id = DocumentsContract.getDocumentId(uri)
                        // A "raw:" id already holds a filesystem path, and it is used only when
                        // that file exists.
                        if (id.startsWith("raw:", false)) {
                            id = id.replaceFirst("raw:".toRegex(), "")
                            val file = File(id)
                            if (file.exists()) {
                                result = id
                            }
                        }
                        if (result == null) {
                            // A non-numeric id makes Long.valueOf throw NumberFormatException. The
                            // outer catch handles it, and the method returns null.
                            val contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                            )
                            result = getPathFromUri(contentUri, null, null)
                        }
                    }
                } else if ("com.android.providers.media.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":").toTypedArray()
                    val type = split[0]
                    var contentUri: Uri? = null
                    // Types other than image, video or audio leave contentUri null.
                    when (type) {
                        "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    val selection = "_id=?"
                    // A document id without a colon makes split[1] throw. The outer catch handles
                    // this, and the method returns null.
                    val selectionArgs = arrayOf(split[1])
                    result = getPathFromUri(contentUri, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // MediaStore (and general)
                if ("com.google.android.apps.photos.content" == uri.authority)
                    // Only the last path segment is returned here, not a filesystem path.
                    result = uri.lastPathSegment
                else
                    result = getPathFromUri(uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                result = uri.path
            }
        } catch (re: RuntimeException) {
            re.printStackTrace()
        }
        // Returns null for schemes other than content and file, for unknown document authorities,
        // and after any caught failure.
        return result;
    }
    fun getLastVerse(book: Int, chapter: Int, bible: FileHeader): Int {
        var result = 0
        if (book >= 1 && book <= settings.commentaries.size) {
            try {
                val filePath: String? = bible.path
                val myDatabase = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY)
                // Sorting descending puts the highest verse number in the first row.
                val where = "SELECT Verse FROM [Bible] WHERE Book = " + book + " AND Chapter = " + chapter + " ORDER BY Verse DESC"
                val myCursor: Cursor = myDatabase.rawQuery(where, null)
                if (myCursor.moveToFirst()) {
                    result = myCursor.getInt(myCursor.getColumnIndexOrThrow("Verse"))
                }
                myCursor.close()
                myDatabase.close()
            } catch (se: SQLiteException) {
                se.printStackTrace()
            } catch (re: RuntimeException) {
                re.printStackTrace()
            }
        }
        // Returns 0 when the book is out of range, the chapter has no rows, or the query fails.
        return result
    }
}
