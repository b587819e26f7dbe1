/*
 * Handles the volume, previous and chapter buttons of the dictionary and reference-book tabs. The
 * volume and chapter buttons first register a listener on the activity's fragment manager, bound
 * to the owner's lifecycle, and then open their picker through MainActivity.showScreen. The
 * listener applies the picked item to the tab when the picker returns its result. The previous
 * button works without a picker: it moves the dictionary down one index, or the reference book to
 * the chapter before the current one in the loaded chapter list.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.model.FileHeader;
import app.model.Record;
import net.fennelia.fennelia.MainActivity;

/**
 * The volume button (kind 0), the previous button (kind 1) and, on the reference-book tab, the
 * chapter button (kind 9) of the dictionary and reference-book tabs. A picked volume comes back
 * under VOLUME_RESULT_KEY {abbreviation}, a picked chapter under CHAPTER_RESULT_KEY {title}.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final Fragment owner;
    public final int kind;

    public NavigationClickListener(Fragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        FragmentManager manager = owner.requireActivity().getSupportFragmentManager();
        // Kind 9 requires a ReferenceFragment owner, which the cast enforces. Registering the
        // listener again replaces the earlier one for CHAPTER_RESULT_KEY.
        if (kind == 9) {
            ReferenceFragment fragment = (ReferenceFragment) owner;
            manager.setFragmentResultListener("CHAPTER_RESULT_KEY", owner, (key, result) ->
                    fragment.showChapter(result.getString("title", "")));
            open(manager, new ChapterFragment(), null);
        } else if (kind == 0) {
            manager.setFragmentResultListener("VOLUME_RESULT_KEY", owner, (key, result) -> {
                // A result without an abbreviation yields an empty string, which is passed on to
                // the lookup as it is.
                String abbreviation = result.getString("abbreviation", "");
                if (owner instanceof DictionaryFragment) {
                    DictionaryFragment fragment = (DictionaryFragment) owner;
                    FileHeader dictionary = fragment.viewModel.utils.findDictionary(abbreviation);
                    // A header whose type is 1 leaves the tab as it was: nothing is set,
                    // relabelled or reloaded.
                    if (dictionary.type == 1) return;
                    // The dictionary becomes current before the lookup, so dictionaryTopic is
                    // looked up in the new dictionary.
                    fragment.viewModel.globals.setCurrentDictionary(dictionary);
                    fragment.dictionaryButton.setText(dictionary.name);
                    fragment.showEntry(fragment.viewModel.lookupDictionary(fragment.viewModel.globals.dictionaryTopic));
                } else {
                    ReferenceFragment fragment = (ReferenceFragment) owner;
                    FileHeader reference = fragment.viewModel.utilities.findReference(abbreviation);
                    if (reference.type == 1) return;
                    fragment.viewModel.globals.setCurrentReferenceBook(reference);
                    // The new book's chapters are loaded before showChapter runs, and the previous
                    // and next buttons walk globals.referenceChapters.
                    fragment.viewModel.utilities.loadReferenceChapters(reference);
                    fragment.referenceButton.setText(reference.name);
                    fragment.showChapter("");
                }
            });
            Bundle arguments = new Bundle();
            // TYPE tells the picker which kind of module to list: 3 for dictionaries, 5 for
            // reference books.
            arguments.putSerializable("TYPE", owner instanceof DictionaryFragment ? 3 : 5);
            open(manager, new VolumeFragment(), arguments);
        } else if (owner instanceof DictionaryFragment) {
            DictionaryFragment fragment = (DictionaryFragment) owner;
            // The previous entry is at dictionaryIndex - 1; for example, index 7 loads entry 6.
            fragment.showEntry(fragment.viewModel.utils.loadDictionaryEntry(fragment.viewModel.globals.dictionaryIndex - 1));
        } else {
            ReferenceFragment fragment = (ReferenceFragment) owner;
            List<Record> chapters = fragment.viewModel.globals.referenceChapters;
            // Starting at 1 gives the first chapter no predecessor, so nothing happens there. For
            // example, with chapters A, B, C and B current, A is shown.
            for (int i = 1; i < chapters.size(); i++) {
                if (chapters.get(i).title.equals(fragment.viewModel.globals.referenceChapter)) {
                    fragment.showChapter(chapters.get(i - 1).title);
                    return;
                }
            }
        }
    }

    /**
     * The arguments may be null, as they are for the chapter picker.
     */
    private void open(FragmentManager manager, Fragment screen, Bundle arguments) {
        screen.setArguments(arguments);
        MainActivity.showScreen(manager, screen);
    }
}
