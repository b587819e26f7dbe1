/*
 * Checks whether a module abbreviation names an installed module of a given mode, and keeps list
 * and selection state for a caller. The constructor binds the shared AppSettings and BibleDatabase
 * instances, so both must be set before this view model is created. matchesAbbreviation maps the
 * mode index to a mode. It then either asks BibleDatabase or scans one of the installed-module
 * lists on its settings.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.FileHeader;
import app.model.ScheduleEntry;
import modes.BibleModes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/**
 * [BookFilterViewModel] holds entry and selection state and checks module abbreviations.
 */
public final class BookFilterViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utils;

    /**
     * Starts as an empty list, and entry as a new ScheduleEntry, so neither is null after
     * construction.
     */
    public List<ScheduleEntry> entries;
    public ScheduleEntry entry;
    /**
     * Starts at -1, below any list index; matchIndex keeps the int default of 0.
     */
    public int selected;
    public int matchIndex;

    public BookFilterViewModel()
    {
        super();

        // Both shared instances are read once here, and a null one throws IllegalStateException,
        // so the view model never exists without them.
        AppSettings settings = AppSettings.instance;
        if(settings != null) {
            globals = settings;
        }
        else {
            throw new IllegalStateException("Globals must be initialized!");
        }

        BibleDatabase db = BibleDatabase.instance;
        if(db != null) {
            utils = db;
        }
        else {
            throw new IllegalStateException("Utilities must be initialized!");
        }

        entries = new ArrayList<>();
        entry = new ScheduleEntry();
        selected = -1;
    }

    /**
     * Checks whether the abbreviation is known for the given mode.
     *
     * @param mode mode index
     * @param abbreviation module abbreviation
     * @return true when the abbreviation is found
     */
    public boolean matchesAbbreviation(int mode,String abbreviation)
    {
        // mode must index BibleModes.values(8), or ArrayIndexOutOfBoundsException is thrown.
        // The ordinal picks the lookup, and an ordinal outside 0–7 throws
        // NoWhenBranchMatchedException.
        switch(BibleModes.ordinal(BibleModes.values(8)[mode])) {
            // Modes 0 and 7 never match, whatever the abbreviation is.
            case 0:
                return false;
            case 1:
                // Modes 1 to 3 leave the test entirely to BibleDatabase.
                return utils.hasBible(abbreviation);
            case 2:
                return utils.hasCommentary(abbreviation);
            case 3:
                return utils.hasDictionary(abbreviation);
            case 4: {
                // An empty abbreviation is rejected before the list is scanned.
                if(abbreviation.isEmpty()) {
                    return false;
                }
                Iterator<FileHeader> iterator = utils.settings.installedLexicons.iterator();
                while(iterator.hasNext()) {
                    // contentEquals compares exactly, with case: a lexicon named Strong matches
                    // "Strong" but not "strong", and the scan stops at the first hit.
                    if(iterator.next().name.contentEquals(abbreviation)) {
                        return true;
                    }
                }
                return false;
            }
            case 5: {
                if(abbreviation.isEmpty()) {
                    return false;
                }
                // The same scan as the lexicon case, over the installed reference books.
                Iterator<FileHeader> iterator = utils.settings.installedReferenceBooks.iterator();
                while(iterator.hasNext()) {
                    if(iterator.next().name.contentEquals(abbreviation)) {
                        return true;
                    }
                }
                return false;
            }
            case 6: {
                if(abbreviation.isEmpty()) {
                    return false;
                }
                // The same scan again, over the installed devotionals.
                Iterator<FileHeader> iterator = utils.settings.installedDevotionals.iterator();
                while(iterator.hasNext()) {
                    if(iterator.next().name.contentEquals(abbreviation)) {
                        return true;
                    }
                }
                return false;
            }
            case 7:
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
