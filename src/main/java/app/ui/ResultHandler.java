/*
 * Turns one passage picker's result in the END drawer into the next picker: a picked book opens
 * the chapter picker, and a picked chapter opens the verse picker. The new picker is added to
 * activity_bible_navigation and the fragment already there is hidden, in one transaction on the
 * NavStack back stack. Popping that entry reverses both the add and the hide.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import net.fennelia.fennelia.R;

/**
 * Chains the passage pickers in the END drawer (activity_bible_navigation). Kind 7 hears
 * BOOKNAV_RESULT_KEY {bookId} and opens ChapterNavFragment for that book; kind 6 hears
 * CHAPTERNAV_RESULT_KEY {bookId, chapter} and opens VerseNavFragment for that chapter. Each picker
 * goes over the one shown, on the back stack "NavStack", so its back button shows the one before.
 */
public final class ResultHandler implements FragmentResultListener {
    public final int kind;
    public final Fragment owner;
    public final FragmentManager fragmentManager;

    public ResultHandler(Fragment fragment, FragmentManager fragmentManager, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        Bundle arguments = new Bundle();
        Fragment picker;
        // Any kind other than 7 is handled as a chapter result.
        if (kind == 7) {
            // getInt returns 0 for a missing key, so the book id then becomes 0.
            arguments.putSerializable("BOOKID", result.getInt("bookId"));
            picker = new ChapterNavFragment();
        } else {
            arguments.putSerializable("BOOKID", result.getInt("bookId"));
            arguments.putSerializable("CHAPTER", result.getInt("chapter"));
            picker = new VerseNavFragment();
        }
        picker.setArguments(arguments);
        // The fragment in the container before the add is the one hidden; an empty container has
        // nothing to hide.
        Fragment shown = fragmentManager.findFragmentById(R.id.activity_bible_navigation);
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.add(R.id.activity_bible_navigation, picker, null);
        if (shown != null) {
            transaction.hide(shown);
        }
        // All pickers share the name NavStack, so a single pop removes only the latest step.
        transaction.addToBackStack("NavStack");
        transaction.commit();
    }
}
