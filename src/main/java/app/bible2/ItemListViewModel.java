/*
 * Backs a list of installed modules grouped by type. It returns the AppSettings list for a chosen
 * type, drops a module from every list it belongs to, and deletes the selected module's file. When
 * the removed module was current for its type, the first remaining one becomes current, and a new
 * reference book also reloads its chapters. Each removal resets selection and pendingIndex, so
 * deleteSelection must read selection before it calls removeItem. Construction needs the
 * AppSettings and BibleDatabase singletons.
 */
package app.bible2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.FileHeader;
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
     * Set to -1 at construction and again after every removeItem call.
     */
    public int        pendingIndex;
    /**
     * Starts as an empty FileHeader and is replaced by a new empty one after each removal;
     * deleteSelection acts on it.
     */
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
        // The cases follow BibleModes ordinals. Ordinal 0, ordinal 7 (reading plans) or any other
        // value removes nothing, yet selection and pendingIndex are still reset below.
        switch (BibleModes.ordinal(item.type))
        {
            // The item is dropped from all three lists, but only installedBibles supplies the
            // replacement current Bible.
            case 1:
            {
                globals.installedBibles.remove(item);
                globals.compareBibles.remove(item);
                globals.parallelBibles.remove(item);

                // A replacement needs a non-empty list: when the last item of a type is removed,
                // the current item of that type is left as it was.
                if (item.equals(globals.currentBible)
                    && globals.installedBibles.size() > 0)
                {
                    globals.setCurrentBible(globals.installedBibles.get(0));
                }
                break;
            }
            case 2:
            {
                globals.installedCommentaries.remove(item);

                if (item.equals(globals.currentCommentary)
                    && globals.installedCommentaries.size() > 0)
                {
                    globals.setCurrentCommentary(globals.installedCommentaries.get(0));
                }
                break;
            }
            case 3:
            {
                globals.installedDictionaries.remove(item);

                if (item.equals(globals.currentDictionary)
                    && globals.installedDictionaries.size() > 0)
                {
                    globals.setCurrentDictionary(globals.installedDictionaries.get(0));
                }
                break;
            }
            case 4:
            {
                globals.installedLexicons.remove(item);
                // Lexicons are also dropped from the comparison list. Commentaries, dictionaries,
                // reference books and devotionals each live in only one list.
                globals.compareLexicons.remove(item);
                
                if (item.equals(globals.currentLexicon)
                    && globals.installedLexicons.size() > 0)
                {
                    globals.setCurrentLexicon(globals.installedLexicons.get(0));
                }
                break;
            }
            case 5:
            {
                globals.installedReferenceBooks.remove(item);

                if (item.equals(globals.currentReferenceBook)
                    && globals.installedReferenceBooks.size() > 0)
                {
                    // Chapters are reloaded for the new reference book before the first chapter's
                    // title becomes the reference chapter. Keep this order.
                    globals.setCurrentReferenceBook(globals.installedReferenceBooks.get(0));

                    utilities.loadReferenceChapters(globals.currentReferenceBook);

                    // An empty chapter list leaves referenceChapter unchanged.
                    if (globals.referenceChapters.size() > 0)
                    {
                        globals.setReferenceChapter(globals.referenceChapters.get(0).title);
                    }
                }

                break;
            }
            case 6:
            {
                globals.installedDevotionals.remove(item);

                if (item.equals(globals.currentDevotional)
                    && globals.installedDevotionals.size() > 0)
                {
                    globals.setCurrentDevotional(globals.installedDevotionals.get(0));
                }
                break;
            }
            default:
            {
                break;
            }
        }

        // A fresh FileHeader replaces the selection, so the selection no longer refers to the
        // removed item.
        selection = new FileHeader();

        pendingIndex = -1;
    }

    // Removes the selected module from its lists and its file from the disk.
    public final void deleteSelection()
    {
        // The item is captured first because removeItem replaces selection; reading selection
        // afterwards would return the new empty header.
        FileHeader item = selection;
        removeItem(item);
        // The file is removed only after the lists are updated, and it is found through the path
        // of the captured item.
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
                // Ordinal 0 has no modules and gets an immutable empty list.
                return Collections.emptyList();
            }
            case 1:
            {
                // This case and the later ones return the list object that globals holds, so
                // changes made through the result also change globals.
                return globals.installedBibles;
            }
            case 2:
            {
                return globals.installedCommentaries;
            }
            case 3:
            {
                return globals.installedDictionaries;
            }
            case 4:
            {
                return globals.installedLexicons;
            }
            case 5:
            {
                return globals.installedReferenceBooks;
            }
            case 6:
            {
                return globals.installedDevotionals;
            }
            case 7:
            {
                return globals.installedReadingPlans;
            }
            default:
            {
                throw new NoWhenBranchMatchedException();
            }
        }
    }
}
