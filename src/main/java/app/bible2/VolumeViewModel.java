/*
 * Gives the volume picker the settings and a BibleData wrapper around the BibleDatabase singleton.
 * Its Position snapshot and hasTopic check let the picker tell which volumes cover the current
 * place. Settings come from the database rather than AppSettings.instance, so only
 * BibleDatabase.instance must be set.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.FileHeader;

/**
 * [VolumeViewModel] gives the volume picker the settings and the current position that decides
 * which volumes have something to show.
 */
public final class VolumeViewModel extends ViewModel
{
    public final AppSettings settings;
    public final BibleData bibleData;

    /**
     * The current book, chapter, verse, dictionary topic and Strong's number.
     */
    public static final class Position
    {
        public final int book;
        public final int chapter;
        public final int verse;
        public final String topic;
        public final String strongs;

        /**
         * The values are copied once at construction, so later navigation does not update this
         * snapshot.
         */
        Position(AppSettings settings)
        {
            book = settings.book;
            chapter = settings.chapter;
            verse = settings.verse;
            topic = settings.dictionaryTopic;
            strongs = settings.lexiconTopic;
        }
    }

    public static final class BibleData
    {
        public final Position current;
        private final BibleDatabase database;

        BibleData(BibleDatabase database)
        {
            this.database = database;
            current = new Position(database.settings);
        }

        /**
         * Delegates to hasTopicInDictionary, so the database itself stays private to BibleData.
         */
        public boolean hasTopic(String topic, FileHeader dictionary)
        {
            return database.hasTopicInDictionary(topic, dictionary);
        }
    }

    public VolumeViewModel()
    {
        BibleDatabase db = BibleDatabase.instance;
        if(db == null) {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        settings = db.settings;
        bibleData = new BibleData(db);
    }
}
