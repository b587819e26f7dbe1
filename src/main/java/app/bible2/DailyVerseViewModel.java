/*
 * Builds the devotional page for today's date and records the visit in the devotional history
 * before returning the page.
 */
package app.bible2;

import android.content.ContentValues;

import androidx.lifecycle.ViewModel;
import app.bible.AppSettings;
import app.bible.BibleDatabase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * [DailyVerseViewModel] provides the entry for the current day.
 */
public final class DailyVerseViewModel extends ViewModel
{
    public final AppSettings globals;
    public final BibleDatabase utils;

    public DailyVerseViewModel()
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

    public String getTodayHtml()
    {
        // The date is read once, so the history label and the devotional lookup use the same month
        // and day, even across midnight.
        LocalDate today = LocalDate.now();
        ContentValues values = new ContentValues();
        values.put("month", today.getMonthValue());
        values.put("day", today.getDayOfMonth());
        // The history label is the month name and day, such as "March 5" in an English locale, and
        // values holds the numeric month and day for the entry.
        utils.addHistory(globals.devotionalHistory, globals.currentDevotional, today.format(DateTimeFormatter.ofPattern("MMMM d")), values);
        return BibleDatabase.getDevotional(utils, today.getMonthValue(), today.getDayOfMonth());
    }
}
