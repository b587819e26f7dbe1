package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

/**
 * [InitCheckViewModel] checks that the shared settings and database instances are initialized.
 */
public final class InitCheckViewModel extends ViewModel
{
    /**
     * Sets up InitCheckViewModel.
     */
    public InitCheckViewModel()
    {
        super();
        // Keeps no fields, so construction only fails fast. Settings are checked first, so their
        // message wins when both instances are missing.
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
