/*
 * Keeps the compare and parallel settings screen's three volume lists and its highlighted row
 * across configuration changes. It holds the AppSettings singleton and throws
 * IllegalStateException if that was not set first.
 */
package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.model.FileHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * [CompareViewModel] holds the volumes listed by the compare and parallel settings screen, the
 * saved choices and the highlighted row.
 */
public final class CompareViewModel extends ViewModel
{
    public final AppSettings settings;
    public List<FileHeader> availableVolumes = new ArrayList<>();
    public List<FileHeader> compareVolumes = new ArrayList<>();
    public List<FileHeader> parallelVolumes = new ArrayList<>();
    /**
     * -1 means no row is highlighted, as in the other list view models.
     */
    public int selectedIndex = -1;

    public CompareViewModel()
    {
        super();

        AppSettings globals = AppSettings.instance;
        if(globals != null) {
            settings = globals;
        }
        else {
            throw new IllegalStateException("Globals must be initialized!");
        }
    }
}
