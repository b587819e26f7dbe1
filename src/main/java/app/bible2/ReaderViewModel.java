/*
 * Turns the shared position in AppSettings into Bible tab HTML through BibleDatabase and records
 * visited passages in the Bible history. setRecordTitle, setRef and setVerseId only change
 * globals.book, chapter and verse; the caller then renders with buildHtml. getPageHtml moves the
 * position, records it with addToHistory and renders it itself. state.mode is the layout in use,
 * and globals.layoutMode is the saved one that reset returns to.
 */
package app.bible2;

import android.content.ContentValues;

import androidx.lifecycle.ViewModel;

import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.FileHeader;
import app.model.RecordDraft;

/**
 * The Bible tab's page: the current Bible at the current book, chapter and verse (settings.book,
 * settings.chapter, settings.verse) in one of five layouts, 1 chapter, 2 verse, 3 parallel Bibles,
 * 4 verse compare and 5 the chapter's verse commentary. The layout is kept in layoutMode and saved
 * as "bibleMode".
 */
public final class ReaderViewModel extends ViewModel {
    public final AppSettings globals;
    public final BibleDatabase repository;
    public final ReaderState state = new ReaderState();

    public static final class ReaderState {
        public int mode;
    }

    public ReaderViewModel() {
        AppSettings settings = AppSettings.instance;
        if (settings == null) {
            throw new IllegalStateException("Globals must be initialized!");
        }
        globals = settings;
        BibleDatabase database = BibleDatabase.instance;
        if (database == null) {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        repository = database;
        state.mode = globals.layoutMode;
    }

    /** The page of the given layout, which becomes the current one. */
    public String buildHtml(int mode) {
        state.mode = mode;
        globals.setLayoutMode(mode);
        // Any value outside 2 to 5, including 1, renders the chapter layout, while state.mode
        // keeps the value as passed.
        switch (mode) {
            case 2:
                // The verse layout builds a one-verse reference in the Book.chapter.verse form
                // from the book name and the current position.
                return BibleDatabase.buildPassageHtml(repository, repository.getBookName(globals.book) + "." + globals.chapter + "." + globals.verse);
            case 3:
                return repository.parallelBibleHtml();
            case 4:
                return BibleDatabase.buildCompareHtml(repository);
            case 5:
                return BibleDatabase.buildCommentaryHtml(repository, globals.book, globals.chapter);
            default:
                return BibleDatabase.loadChapter(repository);
        }
    }

    /**
     * Turns the page: 2 goes back one chapter, any other value forward one, across book ends; the
     * current verse moves to the chapter's first verse.
     */
    public String getPageHtml(int move) {
        int book = globals.book;
        int chapter = globals.chapter;
        // Going back from book 2 chapter 1 lands on book 1 at its last chapter. At book 1 chapter
        // 1 nothing changes, but the page is still recorded and rebuilt.
        if (move == 2) {
            if (chapter > 1) {
                chapter--;
            } else if (book > 1) {
                book--;
                // Math.max keeps the chapter at 1 or more even if getChapterCount returns 0.
                chapter = Math.max(1, repository.getChapterCount(book));
            }
        } else if (chapter < repository.getChapterCount(book)) {
            chapter++;
        } else if (book < globals.bibleBooks.size()) {
            // Past the last chapter, the page moves to the next book's chapter 1, but only while
            // book is below bibleBooks.size(). Books are taken as numbered 1 to that size, so the
            // last book's last chapter stays put.
            book++;
            chapter = 1;
        }
        globals.book = book;
        globals.chapter = chapter;
        // Every turn lands on verse 1, and the history is recorded before the page is rebuilt.
        globals.verse = 1;
        addToHistory();
        return buildHtml(state.mode);
    }

    public String getBibleTitle() {
        return globals.currentBible.name;
    }

    /** The current Bible has an audio Bible, chosen for it from the audio list. */
    public boolean hasAudio() {
        // An empty path means no audio Bible is matched to the current Bible.
        return globals.audioBible.path.length() > 0;
    }

    /**
     * Records the shown passage at the front of the Bible history, as the other kinds record theirs:
     * path "John 3:16", title "KJV.Joh.3.16" (what setRecordTitle opens), values book, chapter, verse.
     */
    public void addToHistory() {
        ContentValues values = new ContentValues();
        values.put("book", globals.book);
        values.put("chapter", globals.chapter);
        values.put("verse", globals.verse);
        RecordDraft record = repository.addHistory(globals.bibleHistory, globals.currentBible,
                repository.getBookName2(globals.book) + " " + globals.chapter + ":" + globals.verse, values);
        // The record returned by addHistory gets a title in the four-part form that setRecordTitle
        // splits.
        record.setTitle(globals.currentBible.name + "." + repository.getBookName(globals.book) + "." + globals.chapter + "." + globals.verse);
    }

    /** Back to the saved layout after the Bible changed. */
    public void reset() {
        state.mode = globals.layoutMode;
    }

    /** Opens a record titled "Bible.Book.chapter.verse", such as "KJV.John.3.16". */
    public void setRecordTitle(String title) {
        String[] parts = title.split("\\.");
        // Titles must split into exactly four parts at dots; anything else returns without
        // changing the Bible or the position.
        if (parts.length != 4) return;
        FileHeader bible = repository.findBook(parts[0]);
        // A header of type 1 leaves the current Bible as it is, but the reference is still
        // applied.
        if (bible.type != 1) globals.setCurrentBible(bible);
        setRef(parts[1] + "." + parts[2] + "." + parts[3]);
    }

    /** Goes to a reference "Book.chapter.verse", such as "John.3.16" or "John.3.16-18". */
    public void setRef(String ref) {
        String[] parts = ref.split("\\.");
        if (parts.length < 3) return;
        // A book number below 1 returns without moving. Only the first verse of a range is kept,
        // so "John.3.16-18" becomes the book's number followed by ".3.16".
        int book = repository.getBookNumber(parts[0]);
        if (book < 1) return;
        setVerseId(book + "." + parts[1] + "." + parts[2].split("-")[0]);
    }

    /** Goes to a verse id "book.chapter.verse", such as "43.3.16". */
    public void setVerseId(String verseId) {
        String[] parts = verseId.split("\\.");
        if (parts.length != 3) return;
        // Parts are parsed in order with Integer.parseInt, so non-numeric text throws
        // NumberFormatException, possibly after book is already set. Nothing is rendered or
        // recorded here.
        globals.book = Integer.parseInt(parts[0]);
        globals.chapter = Integer.parseInt(parts[1]);
        globals.verse = Integer.parseInt(parts[2]);
    }
}
