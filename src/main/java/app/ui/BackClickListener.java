/*
 * Closes the screen holding a back, close or done button by popping the activity's back stack. For
 * kind 0 it also closes the END drawer.
 */
package app.ui;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import net.fennelia.fennelia.MainActivity;

/**
 * Back, close and done buttons that close what was pushed on the activity's back stack: kind 0 is
 * the book picker's button (the passage navigator closes with the END drawer), kind 2 the back
 * button of the chapter and verse pickers (the picker under it shows again), kind 7 the intro's
 * done (the intro closes and the main screen under it shows).
 */
public final class BackClickListener implements View.OnClickListener {
    public final int kind;
    public final Fragment owner;

    public BackClickListener(Fragment fragment, int i) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Every kind pops the top entry of the activity's back stack, which is the screen that
        // holds the button.
        owner.requireActivity().getSupportFragmentManager().popBackStack();
        // popBackStack only enqueues the pop, so the drawer closes at once while the pop completes
        // afterwards. Kinds other than 0 only pop.
        if (kind == 0) {
            ((MainActivity) owner.requireActivity()).drawerLayout.closeDrawer(GravityCompat.END);
        }
    }
}
