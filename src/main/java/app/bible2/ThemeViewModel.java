package app.bible2;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

/**
 * [ThemeViewModel] applies the selected theme colors and font size.
 */
public final class ThemeViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utils;

    public ThemeViewModel()
    {
        super();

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
    }

    public void setTheme(String name)
    {
        globals.theme = name;
        // Only these four names change the colors. Any other name is still stored in theme but
        // keeps the previous colors, and a null name throws NullPointerException in the switch.
        switch(globals.theme) {
            case "lowlight":
                globals.backgroundColor = "#121212";
                globals.textColor = "#CFCFCF";
                break;
            case "daylight":
                globals.backgroundColor = "#FFFFFF";
                globals.textColor = "#292F33";
                break;
            case "lamplight":
                globals.backgroundColor = "#FBF0D9";
                globals.textColor = "#202638";
                break;
            case "dimlight":
                globals.backgroundColor = "#BDE7CF";
                globals.textColor = "#221808";
                break;
        }

        // Runs for every name, so the editor's text color always follows the current text color.
        globals.setEditorTextColor(globals.textColor);
    }

    public void setFontSize(int size)
    {
        // Body and editor share one size, and no range check is made.
        globals.bodySize = size;
        globals.editorFontSize = size;
    }
}
