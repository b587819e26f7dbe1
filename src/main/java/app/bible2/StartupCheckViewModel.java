package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

/**
 * [StartupCheckViewModel] checks that the shared settings and database instances are initialized.
 */
public final class StartupCheckViewModel extends ViewModel
{
    /**
     * Sets up StartupCheckViewModel.
     */
    public StartupCheckViewModel()
    {
        super();
        // Holds no state and only guards construction. With both instances missing, the settings
        // check throws first and names Globals.
        AppSettings settings = AppSettings.instance;
        if(settings == null) {
            throw new IllegalStateException("Globals must be initialized!");
        }
        BibleDatabase database = BibleDatabase.instance;
        if(database == null) {
            throw new IllegalStateException("Utilities must be initialized!");
        }
    }
}
