/*
 * Holds the app's shared, mutable state for a Bible reader: reading position, database files,
 * display options, current and installed modules, bookmarks, history and search hits. Every field
 * is public, so other code reads and writes most of them directly. The accessors below only read
 * or assign a field, with no checks and no copies. The five database file fields start null, and
 * their getters throw until each is assigned, so those files must be set before any of those
 * getters is called. One object can be shared through the static instance field.
 */
package app.bible;

import app.model.AccountInfo;
import app.model.FileHeader;
import app.model.Record;
import app.model.RecordDraft;
import app.model.ScheduleEntry;

import java.io.File;
import java.text.Collator;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields are public, so any code holding the object can change a setting directly and bypass
 * the setters, which add no logic of their own.
 */
public final class AppSettings {
    /**
     * Never assigned in this class, so it stays null until some caller stores an object here;
     * readers must not assume it is set.
     */
    public static AppSettings instance;
    /**
     * These four ints have no initializer and start at 0, unlike book, chapter and verse below,
     * which carry their own defaults; nothing here keeps the two sets in step.
     */
    public int bookNumber;
    public int chapterNumber;
    public int verseNumber;
    public int scrollOffset;
    /**
     * All five database files start null; reading one through its getter throws until it is
     * assigned, while reading the field directly gives null.
     */
    public File customDatabase;
    public File bookmarksDatabase;
    public File markupDatabase;
    public File studyDatabase;
    public File verseDatabase;
    /**
     * Both start at 0 and are never range-checked here.
     */
    public int selectedTab;
    public int selectedIndex;
    /**
     * Starts empty and is separate from audioBible below, which starts as a fresh AccountInfo
     * rather than null.
     */
    public List<AccountInfo> audioBibles = new ArrayList<>();
    /**
     * Stored as a hex colour string such as #FFFFFF; nothing here checks the format before
     * getBackgroundColor returns it.
     */
    public String backgroundColor = "#FFFFFF";
    /**
     * Starts with the same value as theme further down, but the two are separate fields, and
     * changing one leaves the other as it was.
     */
    public String themeName = "daylight";
    public List<RecordDraft> currentDrafts = new ArrayList<>();
    /**
     * Collections.emptyList() is immutable, so add or remove on this default throws
     * UnsupportedOperationException; a new list must be assigned before records are added.
     */
    public List<Record> currentRecords = java.util.Collections.emptyList();
    public List<ScheduleEntry> currentEntries = new ArrayList<>();
    /**
     * A raw ArrayList with no element type, like the other ArrayList fields here, so any object
     * can be added and readers have to cast what they take out.
     */
    public ArrayList currentItems = new ArrayList<>();
    public ArrayList currentResults = new ArrayList<>();
    /**
     * Starts at 1, while searchMode starts at 3; their setters store any int without a range
     * check.
     */
    public int currentMode = 1;
    public ArrayList currentTags = new ArrayList<>();
    /**
     * Also an immutable empty list by default, so a new list must be assigned before languages are
     * added.
     */
    public List<String> bibleLanguages = java.util.Collections.emptyList();
    public List<RecordDraft> searchDrafts = new ArrayList<>();
    public List<ScheduleEntry> searchEntries = new ArrayList<>();
    public ArrayList searchItems = new ArrayList<>();
    public int searchMode = 3;
    public List<RecordDraft> commentaryBookmarks = new ArrayList<>();
    public ArrayList searchHistory = new ArrayList<>();
    public List<FileHeader> headerHistory = new ArrayList<>();
    public List<FileHeader> selectedHeaders = new ArrayList<>();
    public AccountInfo audioBible = new AccountInfo();
    public int pageWidth = 43;
    public int pageColumns = 3;
    /** The current position: book, chapter and verse. */
    public int book = 43;
    public int chapter = 3;
    public int verse = 16;
    /**
     * Every FileHeader field starts as a fresh object rather than null, so it can be read without
     * a null check until a setter stores null, which the setters accept.
     */
    public FileHeader startHeader = new FileHeader();
    public FileHeader endHeader = new FileHeader();
    /**
     * LocalDate.now() runs once, when the object is built, in the system default time zone, so
     * this date does not advance while the object lives; today below works the same way.
     */
    public LocalDate currentDate = LocalDate.now();
    public FileHeader currentHeader = new FileHeader();
    /**
     * Text fields such as this start empty rather than null.
     */
    public String searchText = "";
    public FileHeader previousHeader = new FileHeader();
    public FileHeader nextHeader = new FileHeader();
    public FileHeader selectedHeader = new FileHeader();
    public String filterText = "";
    public FileHeader lastHeader = new FileHeader();
    /**
     * Saved and recent drafts have setters that swap in a whole list; the other saved and recent
     * lists have no setters here and are changed through the fields.
     */
    public List<RecordDraft> savedDrafts = new ArrayList<>();
    public List<ScheduleEntry> savedEntries = new ArrayList<>();
    public ArrayList savedItems = new ArrayList<>();
    public ArrayList savedResults = new ArrayList<>();
    public ArrayList savedTags = new ArrayList<>();
    public List<RecordDraft> recentDrafts = new ArrayList<>();
    public List<ScheduleEntry> recentEntries = new ArrayList<>();
    public ArrayList recentItems = new ArrayList<>();
    public ArrayList recentResults = new ArrayList<>();
    public ArrayList recentTags = new ArrayList<>();
    public boolean showHeadings = true;
    public boolean showNumbers = true;
    public String editorFont = "Roboto Medium";
    /**
     * Title and text sizes start at 20 and are kept apart from bodySize and editorFontSize further
     * down, which also start at 20.
     */
    public int titleFontSize = 20;
    public String editorTextColor = "#292F33";
    public String textFont = "Roboto Medium";
    public int textFontSize = 20;
    public String fontPath = "";
    public List<RecordDraft> noteDrafts = new ArrayList<>();
    public List<ScheduleEntry> noteEntries = new ArrayList<>();
    public ArrayList noteItems = new ArrayList<>();
    public ArrayList noteResults = new ArrayList<>();
    public String noteText = "";
    /**
     * Unlike the other tag lists, which are raw ArrayLists, noteTags is typed to hold
     * ScheduleEntry objects.
     */
    public List<ScheduleEntry> noteTags = new ArrayList<>();
    public List<FileHeader> noteHeaders = new ArrayList<>();
    public ArrayList markedItems = new ArrayList<>();
    public boolean showMarkup = true;
    public List<RecordDraft> studyDrafts = new ArrayList<>();
    /**
     * Mutable from the start, unlike currentRecords, so study records can be added without first
     * assigning a list.
     */
    public List<Record> studyRecords = new ArrayList<>();
    public List<ScheduleEntry> studyEntries = new ArrayList<>();
    public ArrayList studyItems = new ArrayList<>();
    public ArrayList studyResults = new ArrayList<>();
    public ArrayList studyTags = new ArrayList<>();
    public String textColor = "#292F33";

    /** The current module of each kind. */
    public FileHeader currentBible = new FileHeader();
    public FileHeader currentCommentary = new FileHeader();
    public FileHeader currentDictionary = new FileHeader();
    public FileHeader currentLexicon = new FileHeader();
    public FileHeader currentReferenceBook = new FileHeader();
    public FileHeader currentDevotional = new FileHeader();
    public FileHeader currentReadingPlan = new FileHeader();
    /**
     * The installed modules of each kind: Bibles, commentaries, dictionaries, lexicons, reference
     * books, devotionals and reading plans.
     */
    public List<FileHeader> installedBibles = new ArrayList<>();
    public List<FileHeader> installedCommentaries = new ArrayList<>();
    public List<FileHeader> installedDictionaries = new ArrayList<>();
    public List<FileHeader> installedLexicons = new ArrayList<>();
    public List<FileHeader> installedReferenceBooks = new ArrayList<>();
    public List<FileHeader> installedDevotionals = new ArrayList<>();
    public List<FileHeader> installedReadingPlans = new ArrayList<>();
    /** The Bibles to compare, the parallel Bibles and the lexicons to compare, in their order. */
    public List<FileHeader> compareBibles = new ArrayList<>();
    public List<FileHeader> parallelBibles = new ArrayList<>();
    public List<FileHeader> compareLexicons = new ArrayList<>();
    /** The Bible's books (abbreviation, id number, title). */
    public List<Record> bibleBooks = new ArrayList<>();
    /** The chapters of the current reference book, and the current chapter's title. */
    public List<Record> referenceChapters = new ArrayList<>();
    public String referenceChapter = "";
    /**
     * Built once from the default locale when the object is created; it compares strings by that
     * locale's rules, and a later locale change does not rebuild it.
     */
    public Collator collator = Collator.getInstance();
    /** The head of every page: styles and scripts. */
    public String htmlHeader = "";
    /**
     * Shares its default with themeName; getThemeName reads themeName, not this field.
     */
    public String theme = "daylight";
    public String bodyFont = "Roboto Medium";
    public int bodySize = 20;
    public int editorFontSize = 20;
    /**
     * Starts at 1; setLayoutMode stores any int unchecked.
     */
    public int layoutMode = 1;
    /** Red letters, pericope headings and the navigation buttons. */
    public boolean redLetters = true;
    public boolean showPericopes = true;
    public boolean showNavigation = true;
    /**
     * The entry shown in the commentary (commentaryIndex, the entry's rowid; mode 1 book, 2 chapter,
     * 3 verse), dictionary and lexicon tabs, and the reading-plan day.
     */
    public int commentaryIndex;
    public int commentaryMode = 3;
    public int dictionaryIndex;
    public String dictionaryTopic = "";
    public int lexiconIndex;
    public String lexiconTopic = "";
    /**
     * Starts at 0 and is not range-checked against the current reading plan.
     */
    public int readingPlanDay;
    public LocalDate today = LocalDate.now();
    /** The download catalogs of Bibles, commentaries, dictionaries, (noteTags) lexicons, reference books, devotionals. */
    public List<ScheduleEntry> crossReferences = new ArrayList<>();
    public List<ScheduleEntry> translations = new ArrayList<>();
    public List<ScheduleEntry> translationOrder = new ArrayList<>();
    public List<ScheduleEntry> chapterList = new ArrayList<>();
    public List<ScheduleEntry> selectedTranslations = new ArrayList<>();
    /** Where the catalogs are fetched from (bibles.xml ... devotionals.xml), and whether downloads run unannounced. */
    public String catalogAddress = System.getProperty("fennelia.catalog", "https://downloads.example/android/");
    public boolean backgroundDownload;
    /** The bookmarks of Bibles, (commentaryBookmarks) commentaries, dictionaries, lexicons, reference books, devotionals. */
    public List<RecordDraft> bookmarks = new ArrayList<>();
    public List<RecordDraft> dictionaryBookmarks = new ArrayList<>();
    public List<RecordDraft> lexiconBookmarks = new ArrayList<>();
    public List<RecordDraft> referenceBookmarks = new ArrayList<>();
    public List<RecordDraft> devotionalBookmarks = new ArrayList<>();
    /** What was opened of each kind, the most recent first. */
    public List<RecordDraft> bibleHistory = new ArrayList<>();
    public List<RecordDraft> commentaryHistory = new ArrayList<>();
    public List<RecordDraft> dictionaryHistory = new ArrayList<>();
    public List<RecordDraft> lexiconHistory = new ArrayList<>();
    public List<RecordDraft> referenceBookHistory = new ArrayList<>();
    public List<RecordDraft> devotionalHistory = new ArrayList<>();
    /** The hits of the last search of each kind. */
    public List<RecordDraft> bibleResults = new ArrayList<>();
    public List<RecordDraft> commentaryResults = new ArrayList<>();
    public List<RecordDraft> dictionaryResults = new ArrayList<>();
    public List<RecordDraft> lexiconResults = new ArrayList<>();
    public List<RecordDraft> referenceResults = new ArrayList<>();
    public List<RecordDraft> devotionalResults = new ArrayList<>();

    /**
     * Returns the stored object itself, not a copy, so changes made through it show up in these
     * settings.
     */
    public final FileHeader getCurrentBible() {
        return this.currentBible;
    }

    public final FileHeader getCurrentCommentary() {
        return this.currentCommentary;
    }

    public final String getBodyFont() {
        return this.bodyFont;
    }

    public final int getBodySize() {
        return this.bodySize;
    }

    /**
     * Stores the argument as given, null included; later reads of the field return exactly that
     * object.
     */
    public final void setCurrentBible(FileHeader currentBible) {
        this.currentBible = currentBible;
    }

    public final void setCurrentCommentary(FileHeader currentCommentary) {
        this.currentCommentary = currentCommentary;
    }

    public final void setCurrentDictionary(FileHeader currentDictionary) {
        this.currentDictionary = currentDictionary;
    }

    public final void setCurrentLexicon(FileHeader currentLexicon) {
        this.currentLexicon = currentLexicon;
    }

    public final void setCurrentReferenceBook(FileHeader currentReferenceBook) {
        this.currentReferenceBook = currentReferenceBook;
    }

    public final void setCurrentDevotional(FileHeader currentDevotional) {
        this.currentDevotional = currentDevotional;
    }

    public final void setCurrentReadingPlan(FileHeader currentReadingPlan) {
        this.currentReadingPlan = currentReadingPlan;
    }

    public final void setReferenceChapter(String referenceChapter) {
        this.referenceChapter = referenceChapter;
    }

    public final void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public final void setLastHeader(FileHeader lastHeader) {
        this.lastHeader = lastHeader;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list are seen here
     * too.
     */
    public final void setSavedDrafts(List<RecordDraft> savedDrafts) {
        this.savedDrafts = savedDrafts;
    }

    public final void setRecentDrafts(List<RecordDraft> recentDrafts) {
        this.recentDrafts = recentDrafts;
    }

    public final void setEditorFont(String editorFont) {
        this.editorFont = editorFont;
    }

    public final void setEditorTextColor(String editorTextColor) {
        this.editorTextColor = editorTextColor;
    }

    public final void setNoteDrafts(List<RecordDraft> noteDrafts) {
        this.noteDrafts = noteDrafts;
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final String getThemeName() {
        return this.themeName;
    }

    /**
     * If the field was never assigned, this throws UninitializedPropertyAccessException with the
     * field name, and the throw null after it is never reached. Callers must assign the database file first.
     */
    public final File getBookmarksDatabase() {
        File file = this.bookmarksDatabase;
        if (file != null) {
            return file;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("bookmarksDatabase");
        throw null;
    }

    public final List<RecordDraft> getCommentaryBookmarks() {
        return this.commentaryBookmarks;
    }

    public final FileHeader getStartHeader() {
        return this.startHeader;
    }

    public final FileHeader getEndHeader() {
        return this.endHeader;
    }

    /**
     * Same check as getBookmarksDatabase: returns the file once it is assigned, and otherwise
     * throws naming customDatabase.
     */
    public final File getCustomDatabase() {
        File file = this.customDatabase;
        if (file != null) {
            return file;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("customDatabase");
        throw null;
    }

    public final String getTextFont() {
        return this.textFont;
    }

    public final int getTextFontSize() {
        return this.textFontSize;
    }

    public final String getFontPath() {
        return this.fontPath;
    }

    /**
     * Throws naming markupDatabase while the field is null.
     */
    public final File getMarkupDatabase() {
        File file = this.markupDatabase;
        if (file != null) {
            return file;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("markupDatabase");
        throw null;
    }

    /**
     * Throws naming studyDatabase while the field is null.
     */
    public final File getStudyDatabase() {
        File file = this.studyDatabase;
        if (file != null) {
            return file;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("studyDatabase");
        throw null;
    }

    public final String getTextColor() {
        return this.textColor;
    }

    /**
     * Throws naming verseDatabase while the field is null.
     */
    public final File getVerseDatabase() {
        File file = this.verseDatabase;
        if (file != null) {
            return file;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("verseDatabase");
        throw null;
    }

    /**
     * Replaces the list reference; code holding the old list keeps working on it, detached from
     * these settings.
     */
    public final void setCurrentDrafts(List<RecordDraft> currentDrafts) {
        this.currentDrafts = currentDrafts;
    }

    /**
     * No range check: any int is stored as given.
     */
    public final void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public final void setSearchDrafts(List<RecordDraft> searchDrafts) {
        this.searchDrafts = searchDrafts;
    }

    public final void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public final void setStartHeader(FileHeader startHeader) {
        this.startHeader = startHeader;
    }

    public final void setEndHeader(FileHeader endHeader) {
        this.endHeader = endHeader;
    }

    public final void setCurrentHeader(FileHeader currentHeader) {
        this.currentHeader = currentHeader;
    }

    public final void setPreviousHeader(FileHeader previousHeader) {
        this.previousHeader = previousHeader;
    }

    /**
     * Null is stored as given, so readers of noteText cannot rely on its empty default after this
     * call.
     */
    public final void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public final void setNextHeader(FileHeader nextHeader) {
        this.nextHeader = nextHeader;
    }

    public final void setSelectedHeader(FileHeader selectedHeader) {
        this.selectedHeader = selectedHeader;
    }

    public final void setFilterText(String filterText) {
        this.filterText = filterText;
    }
}
