/*
 * Exposes the shared AppSettings instance to a view; the constructor throws IllegalStateException
 * when that instance is not yet set, so no view model exists without it.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;

/**
 * [GlobalsViewModel] gives access to the shared global settings.
 */
public final class GlobalsViewModel extends ViewModel
{
    public final AppSettings globals;

    public GlobalsViewModel()
    {
        super();

        AppSettings settings = AppSettings.instance;
        if(settings != null) {
            globals = settings;
        }
        else {
            throw new IllegalStateException("Globals must be initialized!");
        }
    }
}
