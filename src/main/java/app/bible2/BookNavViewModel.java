/*
 * Hands the book picker the app-wide AppSettings singleton. Creating the view model before
 * AppSettings.instance is set throws IllegalStateException instead of leaving globals null.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;

/**
 * [BookNavViewModel] gives the book picker the shared settings: the Bible's books and the current
 * Bible.
 */
public final class BookNavViewModel extends ViewModel
{
    public final AppSettings globals;

    public BookNavViewModel()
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
