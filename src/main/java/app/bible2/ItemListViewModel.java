package app.bible2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.FileHeader;
import app.model.Record;
import modes.BibleModes;
import kotlin.NoWhenBranchMatchedException;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class ItemListViewModel extends ViewModel
{
    public final AppSettings                    globals;
    public final BibleDatabase utilities;

    /**
     * -1 means no pending index. Removal resets it to -1 together with the selection.
     */
    public int        pendingIndex;
    public FileHeader selection;

    public ItemListViewModel()
    {
        super();

        AppSettings settings = AppSettings.instance;
        if (settings == null)
        {
            throw new IllegalStateException("Globals must be initialized!");
        }
        globals = settings;

        BibleDatabase database = BibleDatabase.instance;
        if (database == null)
        {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        utilities = database;

        selection = new FileHeader();
        pendingIndex = -1;
    }

    // Removes the item from the lists of its type and, if it was the current one,
    // selects the first remaining item instead.
    public final void removeItem(@NonNull FileHeader item)
    {
        // Types with no case here, including 0 and 7, change no list. They only reset the
        // selection. In every case, if the removed item was the current one and its list is now
        // empty, the current value is left as it was.
        switch (BibleModes.ordinal(item.type))
        {
            // The item is dropped from all three lists, but only recentNotes supplies the
            // replacement start verse.
            case 1:
            {
                globals.recentNotes.remove(item);
                globals.verseRanges.remove(item);
                globals.verseHistory.remove(item);

                if (item.equals(globals.startVerse)
                    && globals.recentNotes.size() > 0)
                {
                    globals.setStartVerse(globals.recentNotes.get(0));
                }
                break;
            }
            case 2:
            {
                globals.sharedNotes.remove(item);

                if (item.equals(globals.currentVerse)
                    && globals.sharedNotes.size() > 0)
                {
                    globals.setCurrentVerse(globals.sharedNotes.get(0));
                }
                break;
            }
            case 3:
            {
                globals.tagList.remove(item);

                if (item.equals(globals.selectedVerse)
                    && globals.tagList.size() > 0)
                {
                    globals.setSelectedVerse(globals.tagList.get(0));
                }
                break;
            }
            case 4:
            {
                globals.indexEntries.remove(item);
                globals.verseSelections.remove(item);
                
                if (item.equals(globals.pendingVerse)
                    && globals.indexEntries.size() > 0)
                {
                    globals.setPendingVerse(globals.indexEntries.get(0));
                }
                break;
            }
            case 5:
            {
                globals.failedDownloads.remove(item);

                if (item.equals(globals.focusVerse)
                    && globals.failedDownloads.size() > 0)
                {
                    // Chapters are reloaded for the new focus verse before the first related
                    // item's tag becomes the last search. Keep this order.
                    globals.setFocusVerse(globals.failedDownloads.get(0));

                    utilities.loadReferenceChapters(globals.focusVerse);

                    if (globals.relatedItems.size() > 0)
                    {
                        Record item1 = globals.relatedItems.get(0);
                        globals.setLastSearch(item1.title);
                    }
                }

                break;
            }
            case 6:
            {
                globals.undoStack.remove(item);

                if (item.equals(globals.endVerse)
                    && globals.undoStack.size() > 0)
                {
                    globals.setEndVerse(globals.undoStack.get(0));
                }
                break;
            }
            default:
            {
                break;
            }
        }

        // Runs for every type, so an old selection never points at a removed item.
        selection = new FileHeader();

        pendingIndex = -1;
    }

    // Removes the selected module from its lists and its file from the disk.
    public final void deleteSelection()
    {
        FileHeader item = selection;
        removeItem(item);
        new File(item.path).delete();
    }

    @NonNull
    public final List<FileHeader> getItemsByType(int spinnerIndex)
    {
        // spinnerIndex must be a valid index into the array from BibleModes.values(8), or an
        // ArrayIndexOutOfBoundsException is thrown. Any ordinal outside 0..7 throws
        // NoWhenBranchMatchedException.
        switch (BibleModes.ordinal(BibleModes.values(8)[spinnerIndex]))
        {
            case 0:
            {
                // Only this branch gives an immutable list. The others return the shared lists in
                // globals themselves, so changes to them change the app state.
                return Collections.emptyList();
            }
            case 1:
            {
                return globals.recentNotes;
            }
            case 2:
            {
                return globals.sharedNotes;
            }
            case 3:
            {
                return globals.tagList;
            }
            case 4:
            {
                return globals.indexEntries;
            }
            case 5:
            {
                return globals.failedDownloads;
            }
            case 6:
            {
                return globals.undoStack;
            }
            case 7:
            {
                return globals.bookmarkHistory;
            }
            default:
            {
                throw new NoWhenBranchMatchedException();
            }
        }
    }
}
