/*
 * Hands the chapter list the AppSettings singleton. Creating the view model before
 * AppSettings.instance is set throws IllegalStateException instead of leaving globals null.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;

/**
 * [ChapterViewModel] gives the chapter list the current reference book's chapters (referenceChapters)
 * and the current chapter (referenceChapter).
 */
public final class ChapterViewModel extends ViewModel
{
    public final AppSettings globals;

    public ChapterViewModel()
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
