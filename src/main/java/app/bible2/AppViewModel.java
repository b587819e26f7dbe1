/*
 * ViewModel that hands its users the AppSettings and BibleDatabase singletons. Both must be set
 * before it is constructed, or the constructor throws IllegalStateException.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

public final class AppViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utilities;

    public AppViewModel()
    {
        AppSettings settings = AppSettings.instance;
        if (settings == null)
        {
            throw new IllegalStateException("Globals must be initialized!");
        }
        // The fields keep the instances present at construction; if a singleton is replaced later,
        // this object does not see it.
        globals = settings;

        BibleDatabase database = BibleDatabase.instance;
        if (database == null)
        {
            throw new IllegalStateException("Utilities must be initialized!");
        }
        utilities = database;
    }
}
