package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Back and done buttons that close what was pushed on the activity's back stack: kind 2 is the back
 * button of a picker in the END drawer (the picker under it shows again), kind 7 the intro's done
 * (the intro closes and the main screen under it shows).
 */
public final class CustomDeleteClickListener implements View.OnClickListener {
    public final int kind;
    public final Fragment owner;

    public CustomDeleteClickListener(Fragment fragment, int i) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Both kinds pop the top entry of the activity's back stack, which is the screen that holds
        // the button.
        owner.requireActivity().getSupportFragmentManager().popBackStack();
    }
}
