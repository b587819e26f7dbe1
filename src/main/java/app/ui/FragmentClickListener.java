/*
 * Serves the search icon and the next button of the dictionary, reference-book and devotional
 * tabs. It branches first on kind and then on the owner's class. Search registers a
 * SEARCH_RESULT_KEY listener on the activity's fragment manager, bound to the owner's lifecycle,
 * then opens SearchFragment with a type and the tab's current settings. When the hit returns, the
 * listener stores the returned settings on the tab, builds a highlight script from them and shows
 * the hit. Next moves the dictionary one index forward or the reference book to the following
 * chapter.
 */
package app.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.List;

import app.model.Record;
import app.model.RecordDraft;
import net.fennelia.fennelia.MainActivity;

/**
 * The search icon (kind 0) and the next button (kind 1) of the dictionary, reference-book and
 * devotional tabs. The search opens the search screen for the tab's kind; a hit comes back under
 * SEARCH_RESULT_KEY {record, settings} and is shown with its terms highlighted.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final Fragment owner;
    public final int kind;

    public FragmentClickListener(Fragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Every kind other than 0 is the next button. For it the owner must be a
        // DictionaryFragment or a ReferenceFragment, because the last branch casts to
        // ReferenceFragment.
        if (kind == 0) {
            openSearch();
        } else if (owner instanceof DictionaryFragment) {
            DictionaryFragment fragment = (DictionaryFragment) owner;
            // The next entry is the one at dictionaryIndex + 1; for example, index 41 loads entry
            // 42.
            fragment.showEntry(fragment.viewModel.utils.loadDictionaryEntry(fragment.viewModel.globals.dictionaryIndex + 1));
        } else {
            ReferenceFragment fragment = (ReferenceFragment) owner;
            List<Record> chapters = fragment.viewModel.globals.referenceChapters;
            // The loop stops one short of the end, so on the last chapter nothing happens. For
            // example, with chapters A, B, C and C current, i only runs over 0 and 1.
            for (int i = 0; i < chapters.size() - 1; i++) {
                if (chapters.get(i).title.equals(fragment.viewModel.globals.referenceChapter)) {
                    fragment.showChapter(chapters.get(i + 1).title);
                    return;
                }
            }
        }
    }

    /**
     * Picks the search type from the owner's class and takes that tab's current settings: 3 for
     * the dictionary, 5 for the reference book, 6 for the devotional.
     */
    private void openSearch() {
        int type;
        ContentValues settings;
        if (owner instanceof DictionaryFragment) {
            type = 3;
            settings = ((DictionaryFragment) owner).contentValues;
        } else if (owner instanceof ReferenceFragment) {
            type = 5;
            settings = ((ReferenceFragment) owner).pageExtras;
        } else {
            type = 6;
            settings = ((DevotionalFragment) owner).contentValues;
        }
        FragmentManager manager = owner.requireActivity().getSupportFragmentManager();
        // The listener is set before the search screen opens and is keyed to the owner, so the hit
        // reaches the tab that started the search. Setting it again replaces the earlier listener
        // for this key.
        manager.setFragmentResultListener("SEARCH_RESULT_KEY", owner, (key, result) -> {
            RecordDraft record = result.getParcelable("record");
            ContentValues values = result.getParcelable("settings");
            // The returned record carries its row id in values and its location (a chapter title
            // or a day) in path.
            int rowid = record.values.getAsInteger("rowid");
            if (owner instanceof DictionaryFragment) {
                DictionaryFragment fragment = (DictionaryFragment) owner;
                fragment.contentValues = values;
                fragment.pendingScript = fragment.viewModel.utils.buildSearchScript(values, "");
                // An empty script means there is nothing to highlight, so the flag stays false and
                // nothing runs after loading.
                fragment.hasPendingScript = fragment.pendingScript.length() > 0;
                fragment.showEntry(fragment.viewModel.utils.loadDictionaryEntry(rowid));
            } else if (owner instanceof ReferenceFragment) {
                ReferenceFragment fragment = (ReferenceFragment) owner;
                fragment.pageExtras = values;
                fragment.searchScript = fragment.viewModel.utilities.buildSearchScript(values, "");
                // The scroll to the first match is requested only when there is a script to run.
                fragment.pendingSearchScroll = fragment.searchScript.length() > 0;
                fragment.showChapter(record.path);
            } else {
                DevotionalFragment fragment = (DevotionalFragment) owner;
                fragment.contentValues = values;
                fragment.pendingScript = fragment.viewModel.utils.buildSearchScript(values, "");
                // The path holds a full month name and a day number. It is parsed with the pattern
                // MMMM d in the default locale, then given the year of globals.today to make a
                // full date.
                fragment.showDay(MonthDay.parse(record.path, DateTimeFormatter.ofPattern("MMMM d")).atYear(fragment.viewModel.globals.today.getYear()));
            }
        });
        Bundle arguments = new Bundle();
        // The type and the tab's settings reach SearchFragment as arguments under TYPE and
        // SETTINGS.
        arguments.putSerializable("TYPE", type);
        arguments.putParcelable("SETTINGS", settings);
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(arguments);
        MainActivity.showScreen(manager, searchFragment);
    }
}
